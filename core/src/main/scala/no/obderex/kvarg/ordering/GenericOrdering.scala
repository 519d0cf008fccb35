package no.obderex.kvarg.ordering

import shapeless.{::, HList, HNil}

/**
 * Orderings for HLists, compared element by element from the head, so that case classes get an
 * Ordering through genericOrdering.
 */
trait GenericOrdering extends GenericOrderingLP {
  implicit val hnilOrdering: Ordering[HNil] = new Ordering[HNil] {
    override def compare(x: HNil, y: HNil) = 0
  }

  implicit def hconsOrdering[H, T <: HList](implicit oh: Ordering[H], ot: Ordering[T]): Ordering[H :: T] =
    new Ordering[H :: T] {
      override def compare(x: H :: T, y: H :: T) = oh.compare(x.head, y.head) match {
        case 0 => ot.compare(x.tail, y.tail)
        case n => n
      }
    }
}

object GenericOrdering extends GenericOrdering
