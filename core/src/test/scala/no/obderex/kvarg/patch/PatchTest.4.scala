package no.obderex.kvarg.patch

import no.obderex.kvarg.model._
import org.junit.Test

class PatchTest {

  @Test
  def testTransform(): Unit = {
    val source = Patch.of[Pif](
      'sluff -> 123,
      'baf -> "i'm baffled",
      'xoff -> Gob("snabel", 42L))

    // Pairs rename a field, a bare symbol keeps its name, and a triple also gives a function.
    val transformation = List(
      ('sluff, 'sluf),
      'baf,
      ('xoff, 'xof, anonfunTestTransform6 _)
    )

    val target = source.transform[Lupus](transformation)

    // 'gnom has no source field, so it is supplied before build.
    val missingFields = Patch.of[Lupus]('xof -> Patch.of[Guf]('gnom -> "gnomskolt"))

    // Any other result fails the test with a MatchError
    target(missingFields).build() match {
      case Some(Lupus(123, "i'm baffled", Guf("snabel", "gnomskolt", Some(42L)))) =>
    }
  }
}
