package no.obderex.kvarg.patch

import no.obderex.kvarg.model.Gob
import org.junit.Test

class PatchTest {

  @Test
  def stringsPromoteToRealTypeWhenPatchIsBuilt(): Unit = {
    val pp = Patch.of[Gob](
      'snab -> Pstring("hey"),
      'bub -> Pstring(Long.MaxValue.toString)
    )
    // A None from build throws MatchError, failing this test.
    val Some(p) = pp.build
  }

}
