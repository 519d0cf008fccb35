/*
 * Provides Slick column mappings that store LocalDate and LocalDateTime as SQL Timestamps read in
 * UTC; the mixing class must supply dbCfg, whose profile provides the mapping API.
 */
package no.obderex.kvarg.util

import java.sql.Timestamp
import java.time.{Instant, LocalDate, LocalDateTime, ZoneOffset}

import slick.basic.DatabaseConfig
import slick.jdbc.JdbcProfile

trait DateImplicits {
  val dbCfg: DatabaseConfig[JdbcProfile]
  import dbCfg.profile.api._

  /**
   * A date is written as midnight UTC and read back as its UTC calendar date, with null passing
   * through both ways.
   */
  implicit def localDateColumnType: BaseColumnType[LocalDate] = MappedColumnType.base[LocalDate, Timestamp](
    ld => if (ld == null) null else new Timestamp(ld.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli),
    timestamp =>
      if (timestamp == null) null
      else LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp.getTime), ZoneOffset.UTC).toLocalDate)
  /**
   * Fields are treated as UTC wall-clock time, so values round-trip unchanged whatever the JVM's
   * zone.
   */
  implicit def localDateTimeColumnType: BaseColumnType[LocalDateTime] = MappedColumnType.base[LocalDateTime, Timestamp](
    ldt => if (ldt == null) null else new Timestamp(ldt.toInstant(ZoneOffset.UTC).toEpochMilli),
    timestamp =>
      if (timestamp == null) null
      else LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp.getTime), ZoneOffset.UTC))
}
