/*
 * Macro annotation, expanded by TableMacroImpl.impl, taking a type, a table name and an
 * upper-case-fields flag.
 */
package no.obderex.kvarg.repo

import scala.annotation.StaticAnnotation
import scala.language.experimental.macros

class table[T](tableName: String = "", upperCaseFields: Boolean = false) extends StaticAnnotation {
  def macroTransform(annottees: Any*): Any = macro TableMacroImpl.impl
}
