/*
 * Tests that JSON decodes into Patch values. Case classes are encoded with circe encoders derived
 * here, decoded back as patches, and applying each patch must give the original value. Further
 * cases check that a missing key becomes Pnone and how a mistyped or wrongly shaped field is
 * decoded.
 */
package no.obderex.kvarg.patch

import cats.syntax.option._
import io.circe.Json
import io.circe.syntax._
import no.obderex.kvarg.model._
import org.junit.{Assert, Test}

class PatchDecoderTest {
  implicit val encoderMif: io.circe.Encoder[Mif] = io.circe.generic.semiauto.deriveEncoder[Mif]
  implicit val encoderGuf: io.circe.Encoder[Guf] = io.circe.generic.semiauto.deriveEncoder[Guf]
  implicit val encoderLupus: io.circe.Encoder[Lupus] = io.circe.generic.semiauto.deriveEncoder[Lupus]

  @Test
  def patchFromCaseClassViaJson(): Unit = {
    val guf = Guf("snabby", "gnompeis", 422L.some)
    val gufJson: Json = guf.asJson
    gufJson.as[Patch[Guf]] match {
      // Only Right is matched, so a decoding failure throws a MatchError and fails the test.
      case Right(gufPatch) => Assert.assertEquals(Some(guf), gufPatch())
    }

    io.circe.generic.semiauto.deriveDecoder[Guf]

    val lupus = Lupus(55, "baffle", guf)
    val lupusJson: Json = lupus.asJson
    lupusJson.as[Patch[Lupus]] match {
      case Right(lupusPatch) => Assert.assertEquals(Some(lupus), lupusPatch())
    }

    val mif = Mif()
    val mifJson: Json = mif.asJson
    // The decoder passed here ignores the JSON and yields a patch with an empty field map;
    // applying it must still give Some(mif).
    mifJson.as[Patch[Mif]](io.circe.Decoder.const(Patch[Mif](Map.empty, Patcher[Mif]))) match {
      case Right(mifPatch) => Assert.assertEquals(Some(mif), mifPatch())
    }
  }

  @Test
  def patchFromIncomplete(): Unit = {
    val guf = Guf("snabby", "gnompeis", 422L.some)
    // Dropping the "gnom" key makes the decoder see that field as absent; the Some pattern throws
    // if the encoding is not an object.
    val Some(gufJson) = guf.asJson.asObject.map(_.filterKeys(_ != "gnom").asJson)
    gufJson.as[Patch[Guf]] match {
      case Right(gufPatch1) => {
        // The patcher is taken from the decoded patch so the equality check only compares the
        // field maps.
        val gufPatch0 = new Patch[Guf](Map(
          'snab -> Pvalue("snabby"),
          'gnom -> Pnone,
          'bub -> Pvalue(422L.some)
        ), gufPatch1.patcher)
        Assert.assertEquals(gufPatch0, gufPatch1)
      }
    }
  }

  @Test
  def testPatchWrongType(): Unit = {
    val gobJson: Json = Json.obj(
      ("snab", Json.fromString("asdf")),
      ("bub", Json.fromJsonNumber(io.circe.JsonNumber.fromDecimalStringUnsafe("123.3")))
    )
    io.circe.Decoder[Patch[Gob]].decodeJson(gobJson) match {
      case Right(gobPatch) =>
        // The decode as a whole must succeed while the number given for 'bub leaves that field
        // Pnone.
        Assert.assertEquals(Pnone, gobPatch.poptions('bub))
    }
    // A string where a nested patch belongs is kept as a string, an array is left unset
    val xof = PatchDecoder.decodePatchFields[Guf](patchDecoderOption = Some(PatchDecoder.decodePatch))
    // Each value is wrapped under "xof" and decoded from that field's cursor.
    Assert.assertEquals(List(Right(Pstring("abc")), Right(Pnone)),
      List(Json.fromString("abc"), Json.arr()).map(j => Json.obj("xof" -> j).hcursor.downField("xof").as(xof)))
  }
}
