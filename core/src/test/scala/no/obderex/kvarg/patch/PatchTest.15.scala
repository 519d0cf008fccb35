package no.obderex.kvarg.patch

import no.obderex.kvarg.model._
import org.junit.Assert._
import org.junit._

class PatchTest {

  @Test
  def testMapPpatch: Unit = {
    val k  = 42.toLong

    val pGob = Patch.of[Gob]()

    val pif = Patch.of[Pif]('xoff -> pGob)

    // A plain Map of patches is stored as a Pmap under 'pifs.
    val mapPatchy0 = Patch.of[MapPatchy]('pifs -> Map(k -> pif))

    val pifs0 = mapPatchy0.poptions('pifs)
    assertEquals(Pmap(Map(k -> pif)), pifs0)

    // An already wrapped Pmap must come out equal, not wrapped a second time.
    val mapPatchy1 = Patch.of[MapPatchy]('pifs -> Pmap(Map(k -> pif)))

    val pifs1 = mapPatchy1.poptions('pifs)
    assertEquals(Pmap(Map(k -> pif)), pifs1)

    // entries that are not patches are left out of the resulting Pmap
    val mapPatchy2 = Patch.of[MapPatchy]('pifs -> Map(k -> "bad stuff"))
    val pifs2 = mapPatchy2.poptions('pifs)
    assertEquals(Pmap(Map.empty), pifs2)
  }

}
