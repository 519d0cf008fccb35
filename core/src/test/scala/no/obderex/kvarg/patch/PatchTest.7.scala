package no.obderex.kvarg.patch

import org.junit.Assert._
import org.junit._

class PatchTest {
  // A field patched with a patch of an unrelated type gets no option
  @Test
  def testPatchOfWrongPatchType() {
    import no.obderex.kvarg.model._

    val pp = Patch.of[Gob]('snab -> Patch.of[Guf]())
    // Construction must not throw; the mismatched inner patch simply yields Pnone.
    assertEquals(Pnone, pp.poptions('snab))
  }

}
