/*
 * Declares the codecs macro annotation, whose macroTransform expansion is handed to
 * CodecsMacroImpl.impl and needs macro paradise enabled.
 */
package no.obderex.kvarg.json

import scala.annotation.StaticAnnotation
import scala.language.experimental.macros

@scala.annotation.compileTimeOnly("enable macro paradise to expand macro annotations")
class codecs[T] extends StaticAnnotation {
  def macroTransform(annottees: Any*) = macro CodecsMacroImpl.impl
}
