package no.obderex.kvarg.db

import scala.annotation.{Annotation, StaticAnnotation}
import scala.language.experimental.macros

//@TODO: Annotations should determine SQL generation wrt any of:
// - Name converter function for all fields
// - Distribution instruction
// - Partitioning instruction

// Specify how to create new id instances
// Specify a function to call to get a new id instance

@scala.annotation.compileTimeOnly("enable macro paradise to expand macro annotations")
class table[T](tableName: String = "", upperCaseFields: Boolean = false, patch: Boolean = false) extends StaticAnnotation {
  /**
   * Expansion is delegated to TableMacroImpl.impl; without macro paradise, compileTimeOnly turns
   * any use into a compile error.
   */
  def macroTransform(annottees: Any*): Any = macro TableMacroImpl.impl
}
