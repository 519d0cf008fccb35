/*
 * Derives, by induction over a type-level list, a matching list of circe encoders for Poption of
 * each element type. The HNil case ends the result, and the cons case prepends the head encoder to
 * whatever the tail's derivation produces.
 */
package no.obderex.kvarg.patch

import io.circe.Encoder
import shapeless.{::, DepFn0, HList, HNil, Strict}

/**
 * Holds one Encoder[Poption[K]] for each element of L, in the same order. Resolution fails if
 * any element has none.
 */
trait PatchFieldEncoders[L <: HList] extends DepFn0 with Serializable {
  type Out <: HList
}

object PatchFieldEncoders extends Serializable {
  type Aux[L <: HList, Out0 <: HList] = PatchFieldEncoders[L] {
    type Out = Out0
  }

  implicit def hnilPatchFieldEncoders[L <: HNil]: Aux[L, HNil] =
    new PatchFieldEncoders[L] {
      type Out = HNil
      def apply(): Out = HNil
    }

  implicit def hlistPatchFieldEncoders[K, Rest <: HList](implicit
    patchFieldEncoderHead: Strict[Encoder[Poption[K]]],
    patchFieldEncodersRest: PatchFieldEncoders[Rest]
  ): Aux[K :: Rest, Encoder[Poption[K]] :: patchFieldEncodersRest.Out] =
    new PatchFieldEncoders[K :: Rest] {
      type Out = Encoder[Poption[K]] :: patchFieldEncodersRest.Out
      // The list is rebuilt on every call, and the head encoder is unwrapped from Strict's value
      // each time.
      def apply(): Out = patchFieldEncoderHead.value :: patchFieldEncodersRest()
    }
}
