package no.obderex.kvarg.patch

import no.obderex.kvarg.model.{Gob, ListPatchy, Pif}
import org.junit.{Assert, Test}

class PatchTest {

  @Test
  def incompletePlistsWithEqualLengthsBecomeCompleteTogether() = {

    val gob = Gob("snabb", 123)

    val listPatchy0 = Patch.of[ListPatchy]('iggy -> 32, 'pifs -> List(Patch.of[Pif]('sluff -> 22, 'xoff -> gob)))
    val listPatchy1 = Patch.of[ListPatchy]('pifs -> List(Patch.of[Pif]('baf -> "buffly")))
    // Both pifs lists hold one element, so the two Pif patches merge into one complete Pif.
    val listPatchy2 = listPatchy1 merge listPatchy0
    val listPatchy3 = Patch.of[ListPatchy]('iggy -> 32, 'pifs -> List(Patch.of[Pif]('sluff -> 22, 'baf -> "buffly", 'xoff -> gob)))

    Assert.assertEquals(listPatchy3, listPatchy2)

    // Any other build result throws a MatchError, which fails the test.
    listPatchy2.build match {
      case Some(ListPatchy(32, List(Pif(22, "buffly", Gob("snabb", 123L))))) ⇒
    }
  }
}
