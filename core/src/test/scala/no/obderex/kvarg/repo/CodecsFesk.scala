/*
 * Gives the two-field CodecsFesk case class its circe codecs and Akka HTTP marshallers, written
 * out as implicit vals in its companion. The base decoders and encoders for the value, its Patch
 * and its Filter come first. Each unmarshaller reads an entity through one of them, and each
 * marshaller writes through an encoder with circePrinter. The map and list variants wrap the base
 * codecs in circe's map and list codecs, so they must stay below the vals they name; an object's
 * vals are initialised in order, and an earlier one would capture a later one as null.
 */
package no.obderex.kvarg.repo

import no.obderex.kvarg._
import no.obderex.kvarg.json.JsonUtil.circeCfg
import no.obderex.kvarg.patch.Patcher

case class CodecsFesk(species: String, nFins: Int)
object CodecsFesk {
  val patcherCodecsFesk: Patcher[CodecsFesk] = Patcher.patcher
  /**
   * Derived with circe-generic-extras, so field naming follows the circeCfg Configuration imported
   * from JsonUtil.
   */
  implicit val decodeCodecsFesk: io.circe.Decoder[no.obderex.kvarg.repo.CodecsFesk] = io.circe.generic.extras.semiauto.deriveDecoder
  implicit val decodePatchCodecsFesk: io.circe.Decoder[patch.Patch[no.obderex.kvarg.repo.CodecsFesk]] = {
    // hides this implicit from its own derivation
    val decodePatchCodecsFesk = null
    patch.decoder[no.obderex.kvarg.repo.CodecsFesk]
  }
  implicit val decodeFilterCodecsFesk: io.circe.Decoder[filter.Filter[no.obderex.kvarg.repo.CodecsFesk]] = {
    // hides the same-named implicits from the derivation
    val circeCfg = null
    val decodeFilterCodecsFesk = null
    import filter.decoder._
    filter.decoder.decodePatchFilter
  }
  implicit val fromEntityCodecsFesk: akka.http.scaladsl.unmarshalling.Unmarshaller[akka.http.scaladsl.model.HttpEntity, no.obderex.kvarg.repo.CodecsFesk] = {
    import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport._
    // FailFastCirceSupport parses the entity as JSON and applies the decoder, stopping at the
    // first decoding error.
    unmarshaller(decodeCodecsFesk)
  }
  implicit val fromEntityMapCodecsFesk: akka.http.scaladsl.unmarshalling.Unmarshaller[akka.http.scaladsl.model.HttpEntity, Map[String, no.obderex.kvarg.repo.CodecsFesk]] = {
    import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport._
    // Expects a JSON object keyed by strings, e.g. {"a": <fesk>, "b": <fesk>} decodes to a
    // two-entry map keyed "a" and "b".
    unmarshaller(io.circe.Decoder.decodeMap(io.circe.KeyDecoder.decodeKeyString, decodeCodecsFesk))
  }
  implicit val fromEntityPatchCodecsFesk: akka.http.scaladsl.unmarshalling.Unmarshaller[akka.http.scaladsl.model.HttpEntity, no.obderex.kvarg.patch.Patch[no.obderex.kvarg.repo.CodecsFesk]] = {
    import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport._
    unmarshaller(decodePatchCodecsFesk)
  }
  implicit val fromEntityPatchMapCodecsFesk: akka.http.scaladsl.unmarshalling.Unmarshaller[akka.http.scaladsl.model.HttpEntity, Map[String, patch.Patch[no.obderex.kvarg.repo.CodecsFesk]]] = {
    import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport._
    unmarshaller(io.circe.Decoder.decodeMap(io.circe.KeyDecoder.decodeKeyString, decodePatchCodecsFesk))
  }
  implicit val encodeCodecsFesk: io.circe.ObjectEncoder[no.obderex.kvarg.repo.CodecsFesk] = io.circe.generic.extras.semiauto.deriveEncoder
  implicit val encodePatchCodecsFesk: io.circe.ObjectEncoder[patch.Patch[no.obderex.kvarg.repo.CodecsFesk]] = {
    // hides this implicit from its own derivation
    val encodePatchCodecsFesk = null
    patch.encoder[no.obderex.kvarg.repo.CodecsFesk]
  }
  implicit val encodeSaveReplyCodecsFesk: io.circe.ObjectEncoder[no.obderex.kvarg.message.SaveReply[no.obderex.kvarg.repo.CodecsFesk]] = {
    import io.circe.generic.auto._
    // Auto-derives an encoder for the whole SaveReply, then keeps only the value of its first
    // field, so a derived {"K": {...}} is written as the inner {...}. The derived object needs a
    // first field holding an object; .head and .get throw otherwise.
    io.circe.ObjectEncoder.importedAsObjectEncoder[no.obderex.kvarg.message.SaveReply[no.obderex.kvarg.repo.CodecsFesk]].mapJsonObject(_.values.head.asObject.get)
  }
  implicit val toEntityCodecsFesk: akka.http.scaladsl.marshalling.Marshaller[no.obderex.kvarg.repo.CodecsFesk, akka.http.scaladsl.model.RequestEntity] = {
    import no.obderex.kvarg.json.JsonUtil.circePrinter
    import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport._
    // With circePrinter and FailFastCirceSupport in scope, marshaller resolves encodeCodecsFesk
    // implicitly.
    marshaller[no.obderex.kvarg.repo.CodecsFesk]
  }
  implicit val toEntityMapCodecsFesk: akka.http.scaladsl.marshalling.Marshaller[Map[String, no.obderex.kvarg.repo.CodecsFesk], akka.http.scaladsl.model.RequestEntity] = {
    import no.obderex.kvarg.json.JsonUtil.circePrinter
    import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport._
    // Writes one JSON member per map key, each value encoded by encodeCodecsFesk; an empty map
    // gives {}.
    marshaller(io.circe.Encoder.encodeMap(io.circe.KeyEncoder.encodeKeyString, encodeCodecsFesk), circePrinter)
  }
  implicit val toEntityPatchMapCodecsFesk: akka.http.scaladsl.marshalling.Marshaller[patch.Patch[no.obderex.kvarg.repo.CodecsFesk], akka.http.scaladsl.model.RequestEntity] = {
    import no.obderex.kvarg.json.JsonUtil.circePrinter
    import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport._
    marshaller[patch.Patch[no.obderex.kvarg.repo.CodecsFesk]]
  }
  implicit val toEntityPatchCodecsFesk: akka.http.scaladsl.marshalling.Marshaller[Map[String, patch.Patch[no.obderex.kvarg.repo.CodecsFesk]], akka.http.scaladsl.model.RequestEntity] = {
    import no.obderex.kvarg.json.JsonUtil.circePrinter
    import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport._
    marshaller(io.circe.Encoder.encodeMap(io.circe.KeyEncoder.encodeKeyString, encodePatchCodecsFesk), circePrinter)
  }
  implicit val toEntityListCodecsFesk: akka.http.scaladsl.marshalling.Marshaller[List[no.obderex.kvarg.repo.CodecsFesk], akka.http.scaladsl.model.RequestEntity] = {
    import no.obderex.kvarg.json.JsonUtil.circePrinter
    import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport._
    // Writes a JSON array in list order; an empty list gives [].
    marshaller(io.circe.Encoder.encodeList(encodeCodecsFesk), circePrinter)
  }
  implicit val toEntityPatchListCodecsFesk: akka.http.scaladsl.marshalling.Marshaller[List[patch.Patch[no.obderex.kvarg.repo.CodecsFesk]], akka.http.scaladsl.model.RequestEntity] = {
    import no.obderex.kvarg.json.JsonUtil.circePrinter
    import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport._
    marshaller(io.circe.Encoder.encodeList(encodePatchCodecsFesk), circePrinter)
  }
  implicit val toEntityListMapCodecsFesk: akka.http.scaladsl.marshalling.Marshaller[Map[String, List[no.obderex.kvarg.repo.CodecsFesk]], akka.http.scaladsl.model.RequestEntity] = {
    import no.obderex.kvarg.json.JsonUtil.circePrinter
    import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport._
    // Nests the list encoder inside the map encoder, e.g. Map("a" -> List(f1, f2)) becomes {"a":
    // [f1, f2]}.
    marshaller(io.circe.Encoder.encodeMap(io.circe.KeyEncoder.encodeKeyString, io.circe.Encoder.encodeList(encodeCodecsFesk)), circePrinter)
  }
  implicit val toEntityPatchListMapCodecsFesk: akka.http.scaladsl.marshalling.Marshaller[Map[String, List[patch.Patch[no.obderex.kvarg.repo.CodecsFesk]]], akka.http.scaladsl.model.RequestEntity] = {
    import no.obderex.kvarg.json.JsonUtil.circePrinter
    import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport._
    marshaller(io.circe.Encoder.encodeMap(io.circe.KeyEncoder.encodeKeyString, io.circe.Encoder.encodeList(encodePatchCodecsFesk)), circePrinter)
  }
}
