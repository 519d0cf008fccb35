package no.obderex.kvarg.patch

import no.obderex.kvarg.model._
import org.junit.Assert.assertEquals
import org.junit.Test

class PatchTest {

  @Test
  def incompletePlistAndLongerPvalueListsBecomeIncompleteTogheter(): Unit = {
    val gob = new Gob("snabb", 123L)
    val listPatchy0 = Patch.of[ListPatchy](
      'iggy -> 32,
      'pifs -> List(
        Patch.of[Pif]('sluff -> 22, 'xoff -> gob)
      )
    )
    val pif0 = new Pif(551, "baffydaff", gob)
    val pif1 = new Pif(552, "baffydaff2", gob)
    Patch.of(pif0)
    val listPatchy1 = Patch.of[ListPatchy]('pifs -> List(pif0, pif1))
    // Lists merge per element: index 0 keeps sluff 22 over pif0's 551 and gains baf from pif0.
    // Index 1 has no counterpart in the first list, so pif1 arrives whole as a patch.
    val listPatchy2 = listPatchy0.merge(listPatchy1)

    // The merged patch keeps the values of the first patch and takes the missing ones from the second
    val listPatchy3 = Patch.of[ListPatchy](
      'iggy -> 32,
      'pifs -> List(
        Patch.of[Pif]('sluff -> 22, 'baf -> "baffydaff", 'xoff -> gob),
        Patch.of[Pif]('sluff -> 552, 'baf -> "baffydaff2", 'xoff -> gob)
      )
    )

    assertEquals(listPatchy3, listPatchy2)
  }

  @Test
  def noPatcherForPrimitives(): Unit = {
  }
}
