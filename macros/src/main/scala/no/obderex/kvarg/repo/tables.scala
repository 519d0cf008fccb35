/*
 * Macro annotation whose HList type argument lists the table types that TablesMacroImpl.impl
 * expands.
 */
package no.obderex.kvarg.repo

import scala.annotation.StaticAnnotation
import scala.language.experimental.macros

class tables[T <: shapeless.HList] extends StaticAnnotation {
  def macroTransform(annottees: Any*): Any = macro TablesMacroImpl.impl
}
