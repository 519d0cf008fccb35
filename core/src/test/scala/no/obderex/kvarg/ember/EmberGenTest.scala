/*
 * Runs EmberGen for Pond as a standalone program and prints the result of apply.
 */
package no.obderex.kvarg.ember

import no.obderex.kvarg.model.Pond

object EmberGenTest extends App {
  val x = EmberGen[Pond].apply
  println(x)
}
