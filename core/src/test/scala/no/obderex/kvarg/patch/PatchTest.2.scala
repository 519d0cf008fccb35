/*
 * JUnit test that maps the keys of Duck's Patcher defaults through a helper, then maps Pond's keys
 * using defaults drawn from those.
 */
package no.obderex.kvarg.patch

import no.obderex.kvarg.model._
import no.obderex.kvarg.patch.Patcher._

import org.junit.Test

class PatchTest {

  @Test
  def testDefaults() {
    val duckDefaults = Patcher[Duck].defaults
    duckDefaults.patcher.keys
      .map { k => anonfunTestDefaults6(duckDefaults, k) }

    val pondPatcher = Patcher[Pond]
    // Only the fifth field of the Ppatch becomes the Pond defaults.
    val pondDefaults = duckDefaults.poptions(site434) match {
      case Ppatch(_, _, _, _, pp) => pp
    }
    pondPatcher.keys.map { k => anonfunTestDefaults9(pondDefaults, k) }
  }
}
