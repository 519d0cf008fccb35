/*
 * Gives the Cody test record circe JSON codecs and akka-http marshallers for itself, for patches
 * of it, and for string-keyed maps and lists of either. A patch is decoded field by field into
 * Poption values stored under symbol keys, with the spade field decoded as a nested Patch[Spade].
 * The encoder reads those same keys back and casts each value to its field type, so decoder and
 * encoder must agree on key names and types. The marshallers and unmarshallers only wrap these
 * codecs.
 */
package no.obderex.kvarg.json

import akka.http.scaladsl.marshalling.Marshaller._
import akka.http.scaladsl.marshalling.ToEntityMarshaller
import akka.http.scaladsl.unmarshalling.FromEntityUnmarshaller
import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.{marshaller ⇒ fcMarshaller, unmarshaller ⇒ fcUnmarshaller}
import io.circe.KeyDecoder
import io.circe.KeyEncoder
import io.circe.generic.extras.semiauto._
import no.obderex.kvarg.filter.Filter
import no.obderex.kvarg.filter.decoder._
import no.obderex.kvarg.json.JsonUtil.{circeCfg => _, _}
import no.obderex.kvarg.message.SaveReply
import no.obderex.kvarg.patch.Patch
import no.obderex.kvarg.patch.Patcher
import no.obderex.kvarg.patch.Poption
import no.obderex.kvarg.patch.encoder._
import shapeless._

/**
 * id defaults to None, so a Cody can be built in code without one; spade has no default.
 */
case class Cody(yeah: Int, ohYeah: String, id: Option[Long] = None, spade: Spade)
object Cody {
  val patcherCody: Patcher[Cody] = Patcher.patcher
  implicit val decodeCody = deriveDecoder[Cody]
  /**
   * Each field cursor is decoded into a Poption; the for-comprehension over Decoder.Result stops
   * at the first failing field, so one bad field rejects the whole patch.
   */
  implicit val decodePatchCody = no.obderex.kvarg.patch.decoder(new io.circe.Decoder[Patch[Cody]] {
    final def apply(c: io.circe.HCursor): io.circe.Decoder.Result[Patch[Cody]] =
      for {
        yeah ← decodePoptionInt.tryDecode(c.downField("yeah"))
        ohYeah ← decodePoptionString.tryDecode(c.downField("ohYeah"))
        // Cody.id is an Option[Long], so its Poption wraps an Option rather than a bare Long.
        id ← decodePoptionOptionLong.tryDecode(c.downField("id"))
        // spade is itself a case class, so it is patched with an inline Patch[Spade] decoder whose
        // result fills the spade entry of the outer map.
        spade ← decodePpatch(new io.circe.Decoder[Patch[Spade]] {
          final def apply(c: io.circe.HCursor): io.circe.Decoder.Result[Patch[Spade]] =
            for {
              ugh ← decodePoptionDouble.tryDecode(c.downField("ugh"))
              snaff ← decodePoptionOptionShort.tryDecode(c.downField("snaff"))
              id ← decodePoptionOptionLong.tryDecode(c.downField("id"))
            } yield Patch[Spade](Map('ugh →ugh, 'snaff →snaff, 'id →id), Patcher[Spade])
        }).tryDecode(c.downField("spade"))
      } yield Patch[Cody](Map('yeah →yeah, 'ohYeah →ohYeah, 'id →id, 'spade →spade), Patcher[Cody])
  })
  /**
   * Summoned once from the imported filter decoders and kept as a val, so later lookups reuse it.
   */
  implicit val decodeFilterCody = implicitly[io.circe.Decoder[Filter[Cody]]]
  implicit val fromEntityCody: FromEntityUnmarshaller[Cody] =
    fcUnmarshaller(decodeCody)
  /**
   * Map keys are decoded as plain strings; each value must decode as a whole Cody.
   */
  implicit val fromEntityMapCody: FromEntityUnmarshaller[Map[String, Cody]] =
    fcUnmarshaller(io.circe.Decoder.decodeMap(KeyDecoder.decodeKeyString, decodeCody))
  implicit val fromEntityPatchCody: FromEntityUnmarshaller[Patch[Cody]] =
    fcUnmarshaller(decodePatchCody)
  implicit val fromEntityPatchMapCody: FromEntityUnmarshaller[Map[String, Patch[Cody]]] =
    fcUnmarshaller(io.circe.Decoder.decodeMap(KeyDecoder.decodeKeyString, decodePatchCody))

  implicit val encodeCody = deriveEncoder[Cody]
  /**
   * Each field is looked up by symbol in poptions and cast back to its type; the cast checks only
   * the Poption class, so a key stored with the wrong value type fails only when its value is
   * encoded.
   */
  implicit val encodePatchCody = no.obderex.kvarg.patch.encoder(new io.circe.ObjectEncoder[Patch[Cody]] {
    final def encodeObject(a: Patch[Cody]): io.circe.JsonObject =
      io.circe.JsonObject.fromIterable(List(
        "yeah" → encodePoptionInt(a.poptions('yeah).asInstanceOf[Poption[Int]]),
        "ohYeah" → encodePoptionString(a.poptions('ohYeah).asInstanceOf[Poption[String]]),
        "id" → encodePoptionOptionLong(a.poptions('id).asInstanceOf[Poption[Option[Long]]]),
        "spade" → encodePpatch(new io.circe.ObjectEncoder[Patch[Spade]] {
          final def encodeObject(a: Patch[Spade]): io.circe.JsonObject =
            io.circe.JsonObject.fromIterable(List(
              "ugh" → encodePoptionDouble(a.poptions('ugh).asInstanceOf[Poption[Double]]),
              "snaff" → encodePoptionOptionShort(a.poptions('snaff).asInstanceOf[Poption[Option[Short]]]),
              "id" → encodePoptionOptionLong(a.poptions('id).asInstanceOf[Poption[Option[Long]]])
            ))
        })(a.poptions('spade).asInstanceOf[Poption[Spade]])
      ))
  })
  // the reply is written as the object held in its single field
  implicit val encodeSaveReplyCody = io.circe.ObjectEncoder.importedAsObjectEncoder(io.circe.generic.auto.exportEncoder[SaveReply[Cody]])
    .mapJsonObject(_.values.head.asObject.get)

  /**
   * Every marshaller below prints its JSON through the shared circePrinter.
   */
  implicit val toEntityCody: ToEntityMarshaller[Cody] =
    fcMarshaller(encodeCody, circePrinter)
  implicit val toEntityMapCody: ToEntityMarshaller[Map[String, Cody]] =
    fcMarshaller(io.circe.Encoder.encodeMap(KeyEncoder.encodeKeyString, encodeCody), circePrinter)
  /**
   * Marshals a single Patch[Cody]; the one after it marshals a string-keyed map of patches.
   */
  implicit val toEntityPatchMapCody: ToEntityMarshaller[Patch[Cody]] =
    fcMarshaller(encodePatchCody, circePrinter)
  implicit val toEntityPatchCody: ToEntityMarshaller[Map[String, Patch[Cody]]] =
    fcMarshaller(io.circe.Encoder.encodeMap(KeyEncoder.encodeKeyString, encodePatchCody), circePrinter)
  implicit val toEntityListCody: ToEntityMarshaller[List[Cody]] =
    fcMarshaller(io.circe.Encoder.encodeList(encodeCody), circePrinter)
  implicit val toEntityPatchListCody: ToEntityMarshaller[List[Patch[Cody]]] =
    fcMarshaller(io.circe.Encoder.encodeList(encodePatchCody), circePrinter)
  /**
   * Writes an object whose values are arrays, for example {"a":[cody1,cody2]}.
   */
  implicit val toEntityListMapCody: ToEntityMarshaller[Map[String, List[Cody]]] =
    fcMarshaller(io.circe.Encoder.encodeMap(KeyEncoder.encodeKeyString, io.circe.Encoder.encodeList(encodeCody)), circePrinter)
  implicit val toEntityPatchListMapCody: ToEntityMarshaller[Map[String, List[Patch[Cody]]]] =
    fcMarshaller(io.circe.Encoder.encodeMap(KeyEncoder.encodeKeyString, io.circe.Encoder.encodeList(encodePatchCody)), circePrinter)
}
