/*
 * Gives the Preparation record circe JSON codecs and akka-http marshallers, for the record itself,
 * for patches and filters of it, and for maps and lists of these. Derived decoders and encoders
 * are defined first. The entity unmarshallers and marshallers below them then pick those codecs up
 * implicitly. Since the vals are initialised top to bottom, each codec must be declared above
 * every val whose implicit search uses it.
 */
package no.obderex.kvarg.db

import java.time.{LocalDate, LocalDateTime}

import akka.http.scaladsl.marshalling.ToEntityMarshaller
import akka.http.scaladsl.unmarshalling.FromEntityUnmarshaller
import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport._
import io.circe.generic.extras.semiauto._
import io.circe.{Decoder, ObjectEncoder}
import no.obderex.kvarg.filter.Filter
import no.obderex.kvarg.filter.decoder._
import no.obderex.kvarg.json.JsonUtil.{circeCfg => _, _}
import no.obderex.kvarg.message.SaveReply
import no.obderex.kvarg.patch.{Patch, Patcher, decoder, encoder}

/**
 * Omitted fields take their defaults when built in Scala; updated is read from the clock at each
 * such construction.
 */
case class Preparation(acquisitionCar: Boolean, carWebId: Option[String] = None, created: Option[LocalDateTime] = None, incoming: Option[LocalDate] = None, published: LocalDateTime, regDate: LocalDate, source: String, state: String = "", storageType: Char, updated: LocalDateTime = LocalDateTime.now, usedCarNumber: Int, id: Option[Long] = None)

object Preparation {
  val patcherPreparation: Patcher[Preparation] = Patcher.patcher
  /**
   * JsonUtil's circeCfg is renamed away by the import, so derivation uses whatever Configuration
   * is otherwise implicit here.
   */
  implicit val decodePreparation: Decoder[Preparation] = deriveDecoder
  // Passing the decoders keeps decoder and implicitly from resolving to these vals, still null here
  implicit val decodePatchPreparation: Decoder[Patch[Preparation]] = {
    // hides the filter decoders' case class derivation, which diverges on the patch's fields
    val decodeCaseClassFromIncomplete = null
    decoder[Preparation](Patch.decodePatch)
  }
  implicit val decodeFilterPreparation: Decoder[Filter[Preparation]] = implicitly[Decoder[Filter[Preparation]]](decodePatchFilter)
  /**
   * FailFastCirceSupport builds this from the implicit decoder. The Map variant on the next line
   * reuses decodePreparation per value, so that decoder must already be set.
   */
  implicit val fromEntityPreparation: FromEntityUnmarshaller[Preparation] = unmarshaller
  implicit val fromEntityMapPreparation: FromEntityUnmarshaller[Map[String, Preparation]] = unmarshaller
  implicit val fromEntityPatchPreparation: FromEntityUnmarshaller[Patch[Preparation]] = unmarshaller
  implicit val fromEntityPatchMapPreparation: FromEntityUnmarshaller[Map[String, Patch[Preparation]]] = unmarshaller
  implicit val encodePreparation: ObjectEncoder[Preparation] = deriveEncoder
  implicit val encodePatchPreparation: ObjectEncoder[Patch[Preparation]] = encoder[Preparation]
  // A save reply is encoded as the object held by its single field
  implicit val encodeSaveReplyPreparation: ObjectEncoder[SaveReply[Preparation]] =
    // For example, {"k": {"id": 1}} becomes {"id": 1}; an empty object fails at head, and a
    // non-object value fails at get.
    ObjectEncoder.importedAsObjectEncoder[SaveReply[Preparation]].mapJsonObject(_.values.head.asObject.get)
  /**
   * Each marshaller encodes through the encoders above, the list and map ones through circe's
   * collection encoders.
   */
  implicit val toEntityPreparation: ToEntityMarshaller[Preparation] = marshaller
  implicit val toEntityMapPreparation: ToEntityMarshaller[Map[String, Preparation]] = marshaller
  implicit val toEntityPatchMapPreparation: ToEntityMarshaller[Patch[Preparation]] = marshaller
  implicit val toEntityPatchPreparation: ToEntityMarshaller[Map[String, Patch[Preparation]]] = marshaller
  implicit val toEntityListPreparation: ToEntityMarshaller[List[Preparation]] = marshaller
  implicit val toEntityPatchListPreparation: ToEntityMarshaller[List[Patch[Preparation]]] = marshaller
  implicit val toEntityListMapPreparation: ToEntityMarshaller[Map[String, List[Preparation]]] = marshaller
  implicit val toEntityPatchListMapPreparation: ToEntityMarshaller[Map[String, List[Patch[Preparation]]]] = marshaller
}
