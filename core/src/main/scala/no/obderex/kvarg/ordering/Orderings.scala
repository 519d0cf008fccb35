/*
 * Builds, at compile time, an HList holding an optional Ordering for each element type of an
 * HList, recursing from the head down to HNil.
 */
package no.obderex.kvarg.ordering

import shapeless._

trait Orderings[L <: HList] extends DepFn0 with Serializable {type Out <: HList}

object Orderings extends Serializable {
  type Aux[L <: HList, Out0 <: HList] = Orderings[L] {type Out = Out0}

  implicit def hnilOrderings[L <: HNil]: Aux[L, HNil] = new Orderings[L] {
    type Out = HNil
    def apply: Out = HNil
  }

  /**
   * The null default lets implicit search succeed when no Ordering[K] exists, and Option(null)
   * then turns that case into None.
   */
  implicit def hlistUnoptionOrderings[K, Rest <: HList](implicit
    orderingHead: Strict[Ordering[K]] = null,
    orderingsRest: Orderings[Rest]
  ): Aux[K :: Rest, Option[Ordering[K]] :: orderingsRest.Out] = new Orderings[K :: Rest] {
    type Out = Option[Ordering[K]] :: orderingsRest.Out
    def apply = Option(orderingHead).map(_.value) :: orderingsRest()
  }
}
