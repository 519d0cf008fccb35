package no.obderex.kvarg.model

import shapeless._
import shapeless.ops.hlist.Prepend

/**
 * Flattens an HList of HLists (a list of domains, each a list of models) into one HList, in
 * order: (A :: HNil) :: (B :: C :: HNil) :: HNil gives A :: B :: C :: HNil as Out.
 */
trait FlattenHList[L <: HList] {
  type Out <: HList
}

object FlattenHList {
  type Aux[L <: HList, Out0 <: HList] = FlattenHList[L] { type Out = Out0 }

  def apply[L <: HList](implicit flatten: FlattenHList[L]): Aux[L, flatten.Out] = flatten

  implicit val hnilFlatten: Aux[HNil, HNil] = new FlattenHList[HNil] { type Out = HNil }

  implicit def hconsFlatten[H <: HList, T <: HList, TOut <: HList](implicit
    flattenTail: Aux[T, TOut],
    prepend: Prepend[H, TOut]): Aux[H :: T, prepend.Out] =
    new FlattenHList[H :: T] { type Out = prepend.Out }
}

/** FlattenHList under the name that its domain-list callers use */
object FlattenDomains {
  def apply[L <: HList](implicit flatten: FlattenHList[L]): FlattenHList.Aux[L, flatten.Out] = flatten
}
