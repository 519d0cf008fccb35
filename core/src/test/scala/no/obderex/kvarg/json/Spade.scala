/*
 * Defines a test record and, in its companion, the circe decoders and encoders plus akka-http
 * unmarshallers and marshallers for it, its maps and lists, patches of it and filters over it. The
 * codecs come first because object vals initialize in order, so each entity converter finds them
 * set when it captures them.
 */
package no.obderex.kvarg.json

import io.circe.generic.extras.semiauto._
import io.circe.java8.time._
import io.circe.{Decoder, ObjectEncoder}

/**
 * id defaults to None, so a record can be built without one.
 */
case class Spade(ugh: Double, snaff: Option[Short], id: Option[Long] = None)

object Spade {
  val patcherSpade = no.obderex.kvarg.patch.Patcher[Spade]

  import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport._
  import io.circe.syntax._
  import no.obderex.kvarg.json.JsonUtil.{circeCfg, circePrinter}

  implicit val decodeSpade: Decoder[Spade] = deriveDecoder
  implicit val decodePatchSpade = no.obderex.kvarg.patch.decoder[Spade]
  implicit val decodeFilterSpade = {
    import no.obderex.kvarg.filter.decoder._
    // This local name shadows the imported circeCfg inside the block, so the filter decoder is
    // resolved without that imported configuration in implicit scope.
    val circeCfg = null
    implicitly[Decoder[no.obderex.kvarg.filter.Filter[Spade]]]
  }

  /**
   * Request-body unmarshallers; each takes the matching decoder above as an implicit argument at
   * construction.
   */
  implicit val fromEntitySpade = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.unmarshaller[Spade]
  implicit val fromEntityMapSpade = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.unmarshaller[Map[String, Spade]]
  implicit val fromEntityPatchSpade = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.unmarshaller[no.obderex.kvarg.patch.Patch[Spade]]
  implicit val fromEntityPatchMapSpade = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.unmarshaller[Map[String, no.obderex.kvarg.patch.Patch[Spade]]]

  implicit val encodeSpade = deriveEncoder[Spade]
  implicit val encodePatchSpade = no.obderex.kvarg.patch.encoder[Spade]
  implicit val encodeSaveReplySpade = {
    import io.circe.generic.auto._
    ObjectEncoder.importedAsObjectEncoder[no.obderex.kvarg.message.SaveReply[Spade]]
  }.mapJsonObject { jo ⇒
    jo.values.head.asObject.get // unwrap the single top-level field
  }

  /**
   * Response marshallers built from the encoders above.
   */
  implicit val toEntitySpade = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.marshaller[Spade]
  implicit val toEntityMapSpade = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.marshaller[Map[String, Spade]]
  implicit val toEntityPatchMapSpade = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.marshaller[no.obderex.kvarg.patch.Patch[Spade]]
  implicit val toEntityPatchSpade = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.marshaller[Map[String, no.obderex.kvarg.patch.Patch[Spade]]]

  implicit val toEntityListSpade = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.marshaller[List[Spade]]
  implicit val toEntityPatchListSpade = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.marshaller[List[no.obderex.kvarg.patch.Patch[Spade]]]

  implicit val toEntityListMapSpade = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.marshaller[Map[String, List[Spade]]]
  implicit val toEntityPatchListMapSpade = de.heikoseeberger.akkahttpcirce.FailFastCirceSupport.marshaller[Map[String, List[no.obderex.kvarg.patch.Patch[Spade]]]]
}
