/*
 * Declares the @mkRouter[T] macro annotation, whose expansion is handled by mkRouterImpl.impl.
 */
package no.obderex.kvarg.http

import scala.annotation.StaticAnnotation
import scala.language.experimental.macros

class mkRouter[T] extends StaticAnnotation {

  def macroTransform(annottees: Any*): Any = macro mkRouterImpl.impl
}
