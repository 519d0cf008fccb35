/*
 * Mix-in requiring a Slick JDBC database config; its table list and name-keyed table map default
 * to empty until an implementer overrides them.
 */
package no.obderex.kvarg.util

import slick.basic.DatabaseConfig
import slick.jdbc.JdbcProfile
import slick.lifted.TableQuery
import slick.relational.RelationalTableComponent

trait Db extends DateImplicits {
  val dbCfg: DatabaseConfig[JdbcProfile]
  def tableQuerys: List[TableQuery[_ <: RelationalTableComponent#Table[_]]] = Nil
  def tables: Map[String, TableQuery[_ <: RelationalTableComponent#Table[_]]] = Map.empty
}
