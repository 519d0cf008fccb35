package no.obderex.kvarg.patch

import no.obderex.kvarg.model._
import org.junit.Test

class PatchTest {

  /**
   * Passes only if building or transforming this patch throws IllegalArgumentException.
   */
  @Test(expected = classOf[IllegalArgumentException])
  def testTransformWrongType(): Unit = {
    Patch.of[Gob](Seq('snab -> "123"))
      .transform[Guf](Seq(('snab, (s: String) => anonfunTestTransformWrongType3(s))))
  }
}
