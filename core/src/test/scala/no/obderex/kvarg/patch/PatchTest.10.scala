package no.obderex.kvarg.patch

import no.obderex.kvarg.model._
import org.junit.{Assert, Test}

class PatchTest {
  @Test
  def testListPpatch(): Unit = {
    val pGob = Patch.of[Gob]()
    val pif = Patch.of[Pif](
      'xoff -> pGob
    )
    // A bare List of patches is expected to be stored wrapped in Plist.
    val listPatchy0 = Patch.of[ListPatchy]('pifs -> List(pif))
    val pifs0 = listPatchy0.poptions('pifs)
    Assert.assertEquals(Plist(List(pif)), pifs0)
    // Passing a Plist directly must give the same option as the bare List above.
    val listPatchy1 = Patch.of[ListPatchy]('pifs -> Plist(List(pif)))
    val pifs1 = listPatchy1.poptions('pifs)
    Assert.assertEquals(Plist(List(pif)), pifs1)
    val listPatchy2 = Patch.of[ListPatchy]('pifs -> List("bad stuff"))
    val pifs2 = listPatchy2.poptions('pifs)
    // a list of values that are not patches gives an empty list option
    Assert.assertEquals(Plist(Nil), pifs2)
  }

}
