/*
 * Checks that Patch[Guf] encodes to a JSON object through circe's derived ObjectEncoder, once
 * built from a complete Guf and once from a partial field map, asserting which keys appear and
 * their values.
 */
package no.obderex.kvarg.patch

import cats.syntax.option._
import io.circe.generic.auto._
import io.circe.syntax._
import io.circe.{Json, ObjectEncoder}
import no.obderex.kvarg.model.Guf
import org.junit.Assert._
import org.junit.Test

class PatchEncoderTest {
  @Test
  def testEncodeComplete(): Unit = {
    val enc = implicitly[ObjectEncoder[Patch[Guf]]]
    println(encoder.encodePoptionString)
    println(enc)

    val guf = Guf("snabby", "gnompeis", 422L.some)
    val gufPatch = Patch.of(guf)
    enc.encodeObject(gufPatch)
    val asJson = enc(gufPatch)
    // Only the object case is matched, so a non-object encoding fails the test with a MatchError.
    asJson.asObject match {
      case Some(gufJson) =>
        assertTrue(gufJson.contains("snab"))
        assertTrue(gufJson.contains("gnom"))
        assertTrue(gufJson.contains("bub"))
    }
  }

  @Test
  def testEncodeIncomplete(): Unit = {
    val map = Map('snab -> "snabby", 'bub -> "oh no")

    // The map omits 'gnom, so that field stays unset in the patch.
    val gufPatch = Patch.of[Guf](map)
    gufPatch.asJson.asObject match {
      case Some(gufJson) =>
        println(gufJson)
        assertTrue(gufJson.contains("snab"))
        assertTrue(gufJson.contains("gnom"))
        // An unset field is still written, as an explicit JSON null rather than a missing key.
        assertEquals(Some(Json.Null), gufJson("gnom"))
        assertTrue(gufJson.contains("bub"))
        assertEquals(Some(Json.fromString("oh no")), gufJson("bub"))
    }
  }
}
