/*
 * Supplies circe JSON codecs and akka-http entity marshallers for a small test record holding a
 * string, a local date and an optional id. Decoders and encoders for the record and for its Patch
 * form come first, and every marshaller and unmarshaller below wraps one of them through
 * FailFastCirceSupport. Some also lift the codec to String-keyed maps or to lists. Each val refers
 * only to vals defined above it, so initialisation order inside the object is kept.
 */
package no.obderex.kvarg.json

import io.circe._
import io.circe.generic.extras.semiauto.{deriveDecoder, deriveEncoder}
import io.circe.java8.time._
import no.obderex.kvarg.filter.decoder._
import no.obderex.kvarg.patch.{Patch, Patcher, decoder, encoder}

/**
 * A JSON object without an id key decodes to None, because circe treats a missing Option field as
 * absent.
 */
case class Simpleton(grog: String, ld: java.time.LocalDate, id: Option[Long] = None)

object Simpleton {
  /**
   * This val is not implicit, so callers must refer to it by name.
   */
  val patcherSimpleton: Patcher[Simpleton] = Patcher.patcher

  /**
   * Decoding ld as a LocalDate relies on the java8.time instances imported above.
   */
  implicit val decodeSimpleton: Decoder[Simpleton] = deriveDecoder
  implicit val decodePatchSimpleton: Decoder[Patch[Simpleton]] = decoder[Simpleton]
  /**
   * Calling implicitly with an explicit argument just returns decodePatchFilter, pinning that
   * instance instead of searching implicit scope.
   */
  implicit val decodeFilterSimpleton: Decoder[no.obderex.kvarg.filter.Filter[Simpleton]] = implicitly[Decoder[no.obderex.kvarg.filter.Filter[Simpleton]]](no.obderex.kvarg.filter.decoder.decodePatchFilter)
  /**
   * With fail-fast support, the first decoding error fails the unmarshal instead of collecting
   * every error.
   */
  implicit val fromEntitySimpleton: akka.http.scaladsl.unmarshalling.Unmarshaller[akka.http.scaladsl.model.HttpEntity, Simpleton] = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.unmarshaller(decodeSimpleton)
  /**
   * Map keys are taken as plain strings, so a body like {"a": {...}} yields a Map with key "a".
   */
  implicit val fromEntityMapSimpleton: akka.http.scaladsl.unmarshalling.Unmarshaller[akka.http.scaladsl.model.HttpEntity, Map[String, Simpleton]] = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.unmarshaller(Decoder.decodeMap[String, Simpleton](KeyDecoder.decodeKeyString, decodeSimpleton))
  implicit val fromEntityPatchSimpleton: akka.http.scaladsl.unmarshalling.Unmarshaller[akka.http.scaladsl.model.HttpEntity, Patch[Simpleton]] = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.unmarshaller(decodePatchSimpleton)
  implicit val fromEntityPatchMapSimpleton: akka.http.scaladsl.unmarshalling.Unmarshaller[akka.http.scaladsl.model.HttpEntity, Map[String, Patch[Simpleton]]] = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.unmarshaller(Decoder.decodeMap[String, Patch[Simpleton]](KeyDecoder.decodeKeyString, decodePatchSimpleton))

  /**
   * The derived encoder writes id as well, as null when it is None.
   */
  implicit val encodeSimpleton: ObjectEncoder[Simpleton] = deriveEncoder
  implicit val encodePatchSimpleton: ObjectEncoder[Patch[Simpleton]] = encoder[Simpleton]
  /**
   * The imported encoder's output is replaced by the first field's value. An empty object throws
   * on head, and a non-object first value throws on get.
   */
  implicit val encodeSaveReplySimpleton: ObjectEncoder[no.obderex.kvarg.message.SaveReply[Simpleton]] = ObjectEncoder.importedAsObjectEncoder[no.obderex.kvarg.message.SaveReply[Simpleton]].mapJsonObject(_.values.head.asObject.get)
  /**
   * Every marshaller below renders JSON with JsonUtil.circePrinter.
   */
  implicit val toEntitySimpleton: akka.http.scaladsl.marshalling.Marshaller[Simpleton, akka.http.scaladsl.model.RequestEntity] = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.marshaller(encodeSimpleton, JsonUtil.circePrinter)
  implicit val toEntityMapSimpleton: akka.http.scaladsl.marshalling.Marshaller[Map[String, Simpleton], akka.http.scaladsl.model.RequestEntity] = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.marshaller(Encoder.encodeMap[String, Simpleton](KeyEncoder.encodeKeyString, encodeSimpleton), JsonUtil.circePrinter)
  /**
   * Marshals a single Patch, not a map.
   */
  implicit val toEntityPatchMapSimpleton: akka.http.scaladsl.marshalling.Marshaller[Patch[Simpleton], akka.http.scaladsl.model.RequestEntity] = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.marshaller(encodePatchSimpleton, JsonUtil.circePrinter)
  /**
   * Marshals a String-keyed map of Patches.
   */
  implicit val toEntityPatchSimpleton: akka.http.scaladsl.marshalling.Marshaller[Map[String, Patch[Simpleton]], akka.http.scaladsl.model.RequestEntity] = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.marshaller(Encoder.encodeMap[String, Patch[Simpleton]](KeyEncoder.encodeKeyString, encodePatchSimpleton), JsonUtil.circePrinter)
  implicit val toEntityListSimpleton: akka.http.scaladsl.marshalling.Marshaller[List[Simpleton], akka.http.scaladsl.model.RequestEntity] = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.marshaller(Encoder.encodeList[Simpleton](encodeSimpleton), JsonUtil.circePrinter)
  implicit val toEntityPatchListSimpleton: akka.http.scaladsl.marshalling.Marshaller[List[Patch[Simpleton]], akka.http.scaladsl.model.RequestEntity] = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.marshaller(Encoder.encodeList[Patch[Simpleton]](encodePatchSimpleton), JsonUtil.circePrinter)
  /**
   * Nests the list encoder inside the map encoder, so each key maps to a JSON array.
   */
  implicit val toEntityListMapSimpleton: akka.http.scaladsl.marshalling.Marshaller[Map[String, List[Simpleton]], akka.http.scaladsl.model.RequestEntity] = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.marshaller(Encoder.encodeMap[String, List[Simpleton]](KeyEncoder.encodeKeyString, Encoder.encodeList[Simpleton](encodeSimpleton)), JsonUtil.circePrinter)
  implicit val toEntityPatchListMapSimpleton: akka.http.scaladsl.marshalling.Marshaller[Map[String, List[Patch[Simpleton]]], akka.http.scaladsl.model.RequestEntity] = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.marshaller(Encoder.encodeMap[String, List[Patch[Simpleton]]](KeyEncoder.encodeKeyString, Encoder.encodeList[Patch[Simpleton]](encodePatchSimpleton)), JsonUtil.circePrinter)
}
