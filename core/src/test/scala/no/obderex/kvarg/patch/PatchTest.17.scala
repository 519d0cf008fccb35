package no.obderex.kvarg.patch

import org.junit.Assert._
import org.junit.Test
import no.obderex.kvarg.model._

class PatchTest {

  @Test
  def incompletePmapAndPvalueMapsBecomeIncompleteTogheter(): Unit = {
    val gob = Gob("snabb", 123L)
    val k0 = 35L
    val k1 = 102L
    val k2 = 66L

    val mapPatchy0 = Patch.of[MapPatchy]('iggy -> 32, 'pifs -> Map(
      k0 -> Patch.of[Pif]('sluff -> 35, 'xoff -> gob),
      k2 -> Patch.of[Pif]('sluff -> 66, 'xoff -> gob)))
    val pif0 = Pif(551, "baffydaff", gob)
    val pif1 = Pif(552, "baffydaff2", gob)
    Patch.of(pif0)
    val mapPatchy1 = Patch.of[MapPatchy]('pifs -> Map(k0 -> pif0, k1 -> pif1))
    val mapPatchy2 = mapPatchy0 merge mapPatchy1
    // Expected result: for k0, mapPatchy0's sluff 35 wins over pif0's 551, but k0 still gains baf
    // from pif0. k1 comes entirely from pif1, and k2 stays unchanged.
    val mapPatchy3 = Patch.of[MapPatchy]('iggy -> 32, 'pifs -> Map(
      k0 -> Patch.of[Pif]('sluff -> 35, 'baf -> "baffydaff", 'xoff -> gob),
      k1 -> Patch.of[Pif]('sluff -> 552, 'baf -> "baffydaff2", 'xoff -> gob),
      k2 -> Patch.of[Pif]('sluff -> 66, 'xoff -> gob)))
    assertEquals(mapPatchy3, mapPatchy2)
  }

}
