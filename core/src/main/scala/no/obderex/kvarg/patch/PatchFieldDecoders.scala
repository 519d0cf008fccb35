/*
 * Builds the decoder HList by recursion over L: the HNil case ends the list, and the cons case
 * prepends the head's decoder to the decoders derived for the tail. Aux exposes the resulting Out
 * type, so callers can match on it.
 */
package no.obderex.kvarg.patch

import io.circe.Decoder
import shapeless.{::, DepFn0, HList, HNil, Strict}

/**
 * Yields one Decoder[Poption[K]] for each element type K of L, in the same order.
 */
trait PatchFieldDecoders[L <: HList] extends DepFn0 with Serializable { type Out <: HList }

object PatchFieldDecoders extends Serializable {
  type Aux[L <: HList, Out0 <: HList] = PatchFieldDecoders[L] { type Out = Out0 }

  implicit def hnilPatchFieldDecoders[L <: HNil]: Aux[L, HNil] =
    new PatchFieldDecoders[L] {
      type Out = HNil
      def apply(): Out = HNil
    }

  implicit def hlistPatchFieldDecoders[K, Rest <: HList](
    implicit
    patchFieldDecoderHead: Strict[Decoder[Poption[K]]],
    patchFieldDecodersRest: PatchFieldDecoders[Rest]): Aux[K :: Rest, Decoder[Poption[K]] :: patchFieldDecodersRest.Out] =
    new PatchFieldDecoders[K :: Rest] {
      type Out = Decoder[Poption[K]] :: patchFieldDecodersRest.Out
      // The tail's apply runs on every call, so each call builds a fresh HList.
      def apply(): Out = patchFieldDecoderHead.value :: patchFieldDecodersRest()
    }
}
