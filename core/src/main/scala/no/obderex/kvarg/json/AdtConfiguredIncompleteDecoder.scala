/*
 * Derives a case class decoder from a decoder of a function that takes only the fields lacking
 * their own Decoder. NoDecoder walks the case class's generic field list, drops fields that have a
 * Decoder, and gathers implicit values for the rest. The decoded function is then applied to those
 * values.
 */
package no.obderex.kvarg.json

import io.circe._
import shapeless.ops.function.FnToProduct
import shapeless.{::, DepFn0, Generic, HList, HNil, Lazy}

trait AdtConfiguredIncompleteDecoders {

  /**
   * Example: for C(a: Int, s: Svc) with no Decoder[Svc], Missing is Svc :: HNil, Func is Svc => C,
   * and decoding yields the decoded function applied to the implicit Svc.
   */
  implicit def decodeCaseClassFromIncomplete[CaseClass, Values <: HList, Missing <: HList, Func](
    implicit
    lg: Generic.Aux[CaseClass, Values],
    noDecoder: NoDecoder.Aux[Values, Missing],
    func: FnToProduct.Aux[Func, Missing => CaseClass],
    decodeIncomplete: Lazy[Decoder[Func]]
  ): Decoder[CaseClass] =
    decodeIncomplete.value.
      map { x: Func =>
        func(x)(noDecoder())
      }

  sealed trait NoDecoder[P] extends DepFn0 with Serializable {type Out <: HList}

  trait NoDecoderLP {
    /**
     * This instance has lower priority than hconsDecoder, so a field stays in Out only when it has
     * no Decoder, and it then needs an implicit value of its own type.
     */
    implicit def hconsNoDecoder[P, Rest <: HList](
      implicit
      sum: P,
      restNoDecoder: NoDecoder[Rest]
    ): NoDecoder.Aux[P :: Rest, P :: restNoDecoder.Out] =
      new NoDecoder[P :: Rest] {
        type Out = P :: restNoDecoder.Out

        def apply(): Out =
          sum :: restNoDecoder()
      }
  }

  object NoDecoder extends NoDecoderLP {
    type Aux[P <: HList, Out0 <: HList] = NoDecoder[P] {type Out = Out0}

    implicit val hnilNoDecoder: Aux[HNil, HNil] =
      new NoDecoder[HNil] {
        type Out = HNil

        def apply(): Out = HNil
      }

    implicit def hconsDecoder[P, Rest <: HList](
      implicit
      dec: Decoder[P],
      restNoDecoder: NoDecoder[Rest]
    ): Aux[P :: Rest, restNoDecoder.Out] =
      new NoDecoder[P :: Rest] {
        type Out = restNoDecoder.Out

        def apply(): Out =
          restNoDecoder()
      }
  }
}
