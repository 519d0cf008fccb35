/*
 * Declares the @tables macro annotation, whose HList type argument and arguments
 * TablesMacroImpl.impl reads.
 */
package no.obderex.kvarg.db

import scala.annotation.StaticAnnotation
import scala.language.experimental.macros

class tables[T <: shapeless.HList](upperCaseFields: Boolean = false, patch: Boolean = false) extends StaticAnnotation {
  def macroTransform(annottees: Any*): Any = macro TablesMacroImpl.impl
}
