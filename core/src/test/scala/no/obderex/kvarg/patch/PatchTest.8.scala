package no.obderex.kvarg.patch

import no.obderex.kvarg.model.{Gob, Guf}
import org.junit.{Assert, Test}

class PatchTest {
  import no.obderex.kvarg.ordering._

  import scala.concurrent.duration._

  @Test
  def testPatchOfWrongPpatchType(): Unit = {
    // a nested Ppatch on a field that holds no case class gives Pnone
    val patch0 = Patch.of[Gob]('bub -> new Ppatch(Patch.of[Guf]()))
    // The mismatched nested patch is kept as Pnone instead of throwing.
    Assert.assertEquals(Pnone, patch0.poptions('bub))
  }

}
