package no.obderex.kvarg.patch

import no.obderex.kvarg.model.{Gob, ListPatchy, Pif}
import org.junit.Assert.assertEquals
import org.junit.Test

class PatchTest {
  @Test
  def incompletePlistsWithInequalLengthsBecomeCompleteTogether() {
    val gob = new Gob("snabb", 123)
    // This pifs list holds one entry, one fewer than listPatchy1's.
    val listPatchy0 = Patch.of[ListPatchy](
      'iggy -> 32,
      'pifs -> List(
        Patch.of[Pif](
          'sluff -> 22,
          'xoff -> gob
        )
      )
    )

    val pif = Pif(551, "baffydaff", gob)
    val pifPatch = Patch.of(pif)
    val listPatchy1 = Patch.of[ListPatchy]('pifs -> List(
      Patch.of[Pif](
        'baf -> "buffly"
      ),
      pifPatch
    ))
    // Lists merge element by element: the two first Pif patches combine, while pifPatch, present
    // only in the longer list, is kept unchanged.
    val listPatchy2 = listPatchy1.merge(listPatchy0)

    val listPatchy3 = Patch.of[ListPatchy](
      'iggy -> 32,
      'pifs -> List(
        Patch.of[Pif](
          'sluff -> 22,
          'baf -> "buffly",
          'xoff -> gob
        ),
        pifPatch
      )
    )

    assertEquals(listPatchy3, listPatchy2)
  }
}
