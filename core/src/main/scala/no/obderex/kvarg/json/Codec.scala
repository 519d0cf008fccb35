/*
 * Builds circe object encoders for GetAllReply messages whose Domain is a shapeless HList of value
 * types. The complete and patch encoders each collect one encoder per Domain position into a plain
 * List, pair it by position with the reply's tss entries, and emit each entry's key with its
 * encoded value. getAllReplyEncode takes both as implicits and picks one by the reply's runtime
 * case.
 */
package no.obderex.kvarg.json

import io.circe._
import io.circe.syntax._
import no.obderex.kvarg.message.{GetAllReply, GetAllReplyComplete, GetAllReplyPatch}
import no.obderex.kvarg.patch.Patch
import no.obderex.kvarg.util.hlistToList
import shapeless.HList
import shapeless.ops.hlist.{LiftAll, Mapped}

object Codec {

  /**
   * Mapped.Aux lifts each Domain type T to List[T], and LiftAll needs an Encoder for each; Domain
   * Int :: String :: HNil needs Encoder[List[Int]] and Encoder[List[String]].
   */
  implicit def getAllReplyCompleteEncode[Domain <: HList, ListDomain <: HList](
    implicit
    listDomain: Mapped.Aux[Domain, List, ListDomain],
    encs: shapeless.Strict[LiftAll[Encoder, ListDomain]]
  ): ObjectEncoder[GetAllReplyComplete[Domain]] = {
    // Encoders follow Domain's order, so tss must list its entries in that order; zip drops extras
    // on either side.
    val encs0: List[Encoder[_]] = hlistToList(encs.value.instances)
    new ObjectEncoder[GetAllReplyComplete[Domain]] {
      override def encodeObject(getAllReplyComplete: GetAllReplyComplete[Domain]) =
        (encs0
          .zip(getAllReplyComplete.tss)
          .map { case (enc: Encoder[Any], (key, value)) =>
            // The Encoder[Any] pattern is erased, so it casts rather than checks; toMap keeps the
            // later value for a repeated key.
            key -> enc(value)
          }
          .toMap
          .asJsonObject)
    }
  }

  /**
   * Two Mapped steps lift T to Patch[T], then to List[Patch[T]].
   */
  implicit def getAllReplyPatchEncode[Domain <: HList, PatchDomain <: HList, ListPatchDomain <: HList](
    implicit
    patches: Mapped.Aux[Domain, Patch, PatchDomain],
    listPatches: Mapped.Aux[PatchDomain, List, ListPatchDomain],
    encs: shapeless.Strict[LiftAll[Encoder, ListPatchDomain]]
  ): ObjectEncoder[GetAllReplyPatch[Domain]] = {
    // Each encoder here takes a List of Patch for one Domain type, in Domain's order.
    val encs0: List[Encoder[_]] = hlistToList(encs.value.instances)
    new ObjectEncoder[GetAllReplyPatch[Domain]] {
      override def encodeObject(getAllReplyPatch: GetAllReplyPatch[Domain]) =
        (encs0
          .zip(getAllReplyPatch.tss)
          .map { case (enc: Encoder[Any], (key, value)) =>
            key -> enc(value)
          }
          .toMap
          .asJsonObject)
    }
  }

  implicit def getAllReplyEncode[Domain <: HList](
    implicit
    getAllReplyCompleteEncode: ObjectEncoder[GetAllReplyComplete[Domain]],
    getAllReplyPatchEncode: ObjectEncoder[GetAllReplyPatch[Domain]]
  ): ObjectEncoder[GetAllReply[Domain]] =
    new ObjectEncoder[GetAllReply[Domain]] {
      override def encodeObject(getAllReply: GetAllReply[Domain]): JsonObject =
        // The output carries no marker of which case it came from.
        getAllReply match {
          // asJsonObject resolves to the implicit encoder passed in for this case.
          case getAllReplyComplete: GetAllReplyComplete[Domain] =>
            getAllReplyComplete.asJsonObject
          case getAllReplyPatch: GetAllReplyPatch[Domain] =>
            getAllReplyPatch.asJsonObject
        }
    }
}
