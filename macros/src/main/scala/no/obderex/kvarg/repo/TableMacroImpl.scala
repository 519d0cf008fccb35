/*
 * Expands a class annotated with table: table settings read from the annotation call go with the
 * class to genCode, and settings that cannot be read abort compilation with their message.
 */
package no.obderex.kvarg.repo

import no.obderex.kvarg.util.Common

import scala.reflect.macros.blackbox.Context

class TableMacroImpl(c0: Context) extends Common(c0) {

  import c.universe._

  def impl(annottees: c.Expr[Any]*): c.Expr[Any] = annottees.map(_.tree) match {
    case (classDecl: ClassDef) :: Nil =>
      extractTableInfo(c.macroApplication) match {
        case Right(info) =>
          c.Expr(
            genCode(
              classDecl,
              info
            )
          )
        case Left(err) =>
          c.abort(c.enclosingPosition, err)
      }
    // Reached unless exactly one class is passed, e.g. a class with its companion object.
    case _ =>
      c.abort(c.enclosingPosition, "Underlying class must not be top-level and without companion")
  }
}
