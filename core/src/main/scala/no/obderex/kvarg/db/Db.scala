/*
 * Declares an abstract Slick database config, plus table-query collections typed by that config's
 * profile, which stay empty unless an implementer overrides them.
 */
package no.obderex.kvarg.db

import slick.basic.DatabaseConfig
import slick.jdbc.JdbcProfile
import slick.relational.RelationalTableComponent

trait Db {
  /**
   * Both table members take their types from this value's profile, so implementers must supply it
   * as a stable val.
   */
  val dbCfg: DatabaseConfig[JdbcProfile]

  /**
   * Empty unless overridden.
   */
  def tableQuerys: List[dbCfg.profile.api.TableQuery[_ <: slick.relational.RelationalProfile#Table[_]]] = Nil

  /**
   * Keyed by name; empty unless overridden.
   */
  def tables: Map[String, dbCfg.profile.api.TableQuery[_ <: RelationalTableComponent#Table[_]]] = Map.empty
}
