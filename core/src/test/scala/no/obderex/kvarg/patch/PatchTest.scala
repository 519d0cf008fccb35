package no.obderex.kvarg.patch

import org.junit.Assert._
import org.junit._

class PatchTest {

  @Test
  def patchFromCaseClass: Unit = {
    import no.obderex.kvarg.model.Gob

    val gob = Gob("snabby", 422L)

    // the patcher for Gob is derived implicitly
    val p = Patch.of(gob)

    // Comparing as Lists checks the key order as well as the keys.
    assertTrue(p.poptions.keys.toList == List('snab, 'bub))
    assertTrue(p.poptions.values.toList == List(Pvalue("snabby"), Pvalue(422L)))
  }

}
