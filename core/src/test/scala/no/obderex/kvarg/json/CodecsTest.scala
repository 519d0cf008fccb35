/*
 * Checks that the codec members generated on Cody have the expected circe and Akka HTTP types. It
 * then builds a Patch from a symbol-keyed map with Cody's patcher, encodes it with the patch
 * encoder, and inspects the resulting JSON object.
 */
package no.obderex.kvarg.json

import io.circe.Printer
import io.circe.syntax._
import no.obderex.kvarg.json.JsonUtil.circePrinter
import no.obderex.kvarg.patch.{Patch, Patcher}
import org.junit.Assert._
import org.junit.Test

class CodecsTest {

  @Test
  def codecsGeneratesCorrectly(): Unit = {
    // Printing forces each member to be evaluated and logs it, which helps when a type check below
    // fails.
    println("Cody.patcherCody " + Cody.patcherCody)
    println("Cody.decodeCody " + Cody.decodeCody)
    println("Cody.decodePatchCody " + Cody.decodePatchCody)
    println("Cody.fromEntityCody " + Cody.fromEntityCody)
    println("Cody.fromEntityPatchCody " + Cody.fromEntityPatchCody)
    println("Cody.encodeCody " + Cody.encodeCody)
    println("Cody.encodePatchCody " + Cody.encodePatchCody)
    println("Cody.toEntityCody " + Cody.toEntityCody)
    println("Cody.toEntityPatchCody " + Cody.toEntityPatchCody)
    println("Cody.toEntityListCody " + Cody.toEntityListCody)

    // isInstanceOf checks only the erased class, so type arguments are never verified.
    assertTrue(Cody.patcherCody.isInstanceOf[Patcher[_]])
    assertTrue(Cody.decodeCody.isInstanceOf[io.circe.Decoder[_]])
    assertTrue(Cody.decodePatchCody.isInstanceOf[io.circe.Decoder[_]])
    assertTrue(Cody.fromEntityCody.isInstanceOf[akka.http.scaladsl.unmarshalling.Unmarshaller[_, _]])
    assertTrue(Cody.fromEntityPatchCody.isInstanceOf[akka.http.scaladsl.unmarshalling.Unmarshaller[_, _]])
    assertTrue(Cody.encodeCody.isInstanceOf[io.circe.ObjectEncoder[_]])
    assertTrue(Cody.encodePatchCody.isInstanceOf[io.circe.ObjectEncoder[_]])
    assertTrue(Cody.toEntityCody.isInstanceOf[akka.http.scaladsl.marshalling.Marshaller[_, _]])
    assertTrue(Cody.toEntityPatchCody.isInstanceOf[akka.http.scaladsl.marshalling.Marshaller[_, _]])
    assertTrue(Cody.toEntityListCody.isInstanceOf[akka.http.scaladsl.marshalling.Marshaller[_, _]])

    val codyPatch: Patch[Cody] =
      // Only yeah and ohYeah are set, and the patcher is passed explicitly instead of being
      // resolved implicitly.
      Patch.of[Cody](Map('yeah -> "snabby", 'ohYeah -> "oh no"))(Cody.patcherCody)
    val codyJson = codyPatch.asJson(Cody.encodePatchCody)

    // No None case exists, so a non-object encoding fails with a MatchError.
    codyJson.asObject match {
      case Some(codyObject) =>
        // id holds Json.Null in the object, so this passes only if the imported circePrinter drops
        // null values when printing.
        assertFalse(implicitly[Printer].pretty(codyJson).contains("null"))
        assertTrue(codyObject.contains("yeah"))
        assertTrue(codyObject.contains("ohYeah"))
        //null is included on purpose on patches
        assertEquals(Some(io.circe.Json.Null), codyObject.apply("id"))
        assertEquals(Some(io.circe.Json.fromString("oh no")), codyObject.apply("ohYeah"))
    }
  }
}
