package no.obderex.kvarg.patch

import no.obderex.kvarg.model._
import org.junit.Assert._
import org.junit.Test

class PatchTest {

  @Test
  def testPatchWrongType() {
    val gobPatch = Patch.of[Gob]('snab -> "asdf", 'bub -> 123.3)
    // The Double given for 'bub must leave that field Pnone.
    assertEquals(Pnone, gobPatch.poptions('bub))
  }
}
