/*
 * Applies NestedUnwrap to each element type of an HList, stopping at HNil, so Option[Int] ::
 * List[String] :: HNil yields the type Int :: String :: HNil.
 */
package no.obderex.kvarg.util

import shapeless._

trait NestedUnwraps[L <: HList] {
  type Out <: HList
}

object NestedUnwraps {
  type Aux[L <: HList, Out0 <: HList] = NestedUnwraps[L] {
    type Out = Out0
  }

  implicit def hnilNestedUnwraps[L <: HNil]: NestedUnwraps.Aux[L, HNil] =
    new NestedUnwraps[L] {
      type Out = HNil
    }

  implicit def hlistNestedUnwraps[K, NUOut, Rest <: HList](implicit nestedUnwrapHead: NestedUnwrap.Aux[K, NUOut], nestedUnwrapsRest: NestedUnwraps[Rest]): NestedUnwraps.Aux[K :: Rest, NUOut :: nestedUnwrapsRest.Out] =
    new NestedUnwraps[K :: Rest] {
      type Out = NUOut :: nestedUnwrapsRest.Out
    }
}
