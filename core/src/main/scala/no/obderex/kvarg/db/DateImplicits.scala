/*
 * Maps `LocalDate` and `LocalDateTime` to SQL `Timestamp` columns for Slick, reading local values
 * in the zone returned by `timezone`, which is the system default unless overridden. Null passes
 * through unchanged in both directions.
 */
package no.obderex.kvarg.db

import java.sql.Timestamp
import java.time.{Instant, LocalDate, LocalDateTime, ZoneId}

import slick.basic.DatabaseConfig
import slick.jdbc.{JdbcProfile, JdbcType}

trait DateImplicits {
  val dbCfg: DatabaseConfig[JdbcProfile]
  import dbCfg.profile.api.timestampColumnType

  def timezone: ZoneId = ZoneId.systemDefault()

  implicit def localDateColumnType: JdbcType[LocalDate] = dbCfg.profile.api.MappedColumnType.base[LocalDate, Timestamp](
    ld => if (ld == null) null else {
      // A date is stored as midnight in `timezone`. Reading converts the instant back in the same
      // zone, so the date round-trips only while `timezone` stays the same.
      val ldt = ld.atStartOfDay
      new Timestamp(ldt.toInstant(timezone.getRules.getOffset(ldt)).toEpochMilli)
    },
    ts => if (ts == null) null else LocalDateTime.ofInstant(Instant.ofEpochMilli(ts.getTime), timezone).toLocalDate)

  implicit def localDateTimeColumnType: JdbcType[LocalDateTime] = dbCfg.profile.api.MappedColumnType.base[LocalDateTime, Timestamp](
    ldt =>
      if (ldt == null) null
      else new Timestamp(ldt.toInstant(timezone.getRules.getOffset(ldt)).toEpochMilli),
    timestamp =>
      if (timestamp == null) null
      else LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp.getTime), timezone))
}
