package no.obderex.kvarg.patch

import no.obderex.kvarg.model._
import org.junit.{Assert, Test}

class PatchTest {

  @Test
  def incompletePmapsWithEqualLengthsBecomeCompleteTogether(): Unit = {
    val gob = Gob("snabb", 123L)
    val k = 23L
    val mapPatchy0 =
      Patch.of[MapPatchy](
        'iggy -> 32,
        'pifs -> Map(
          k -> Patch.of[Pif](
            'sluff -> 22,
            'xoff -> gob
          )
        )
      )
    val mapPatchy1 =
      Patch.of[MapPatchy](
        'pifs -> Map(
          k -> Patch.of[Pif]('baf -> "buffly")
        )
      )
    // Both patches hold a Pif patch under key k, and merging combines their fields, as mapPatchy3
    // shows.
    val mapPatchy2 = mapPatchy1.merge(mapPatchy0)
    val mapPatchy3 =
      Patch.of[MapPatchy](
        'iggy -> 32,
        'pifs -> Map(
          k -> Patch.of[Pif](
            'sluff -> 22,
            'baf -> "buffly",
            'xoff -> gob
          )
        )
      )
    Assert.assertEquals(mapPatchy3, mapPatchy2)
    // These matches have no fallback case, so any other build result fails the test with a
    // MatchError.
    mapPatchy2.build() match {
      case Some(MapPatchy(32, pifs)) =>
        pifs(k) match {
          case Pif(22, "buffly", Gob("snabb", 123L)) =>
        }
    }
  }
}
