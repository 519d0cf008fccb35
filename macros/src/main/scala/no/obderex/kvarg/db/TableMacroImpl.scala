/*
 * Expands the table annotation: it accepts exactly one class definition, derives the table
 * settings from the macro application with extractTableInfo, and returns the tree that genCode
 * builds, aborting compilation otherwise.
 */
package no.obderex.kvarg.db

import no.obderex.kvarg.util.Common

import scala.reflect.macros.blackbox

class TableMacroImpl(c0: blackbox.Context) extends Common(c0) {

  import c.universe._

  def impl(annottees: c.Expr[Any]*): c.Expr[Any] = {
    val result = {
      annottees.map(_.tree) match {
        // A single class definition without companion is expected
        case (classDecl: ClassDef) :: Nil =>
          val tableInfo = extractTableInfo(c.macroApplication) match {
            case Right(ti) => ti
            // A Left carries an error message, and c.abort stops compilation at the annotation, so
            // genCode never runs.
            case Left(err) => c.abort(c.enclosingPosition, err)
          }
          genCode(classDecl, tableInfo)
        case _ => c.abort(c.enclosingPosition, "Underlying class must not be top-level and without companion")
      }
    }
    c.Expr(result)
  }

}
