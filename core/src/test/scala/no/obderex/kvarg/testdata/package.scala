/*
 * Shared sample model instances for tests; optional fields are built with cats' `some` syntax.
 */
package no.obderex.kvarg

import cats.syntax.option._
import no.obderex.kvarg.model.{Pirate, PirateHunter, Pond}

package object testdata {
  val pirateHunter = new PirateHunter("Sonny", 23L, 4L.some, 1L.some)
  val pirate       = new Pirate("Yaaaarghw", 23L.some)
  val pond         = new Pond("Deep Green Sea", 532, 0.51232, 4L.some)
}
