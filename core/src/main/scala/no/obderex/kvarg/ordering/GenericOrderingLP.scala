/*
 * Orders any type with a shapeless Generic by comparing its generic HList representations.
 */
package no.obderex.kvarg.ordering

import shapeless.{Generic, HList}

trait GenericOrderingLP {
  implicit def genericOrdering[A, H <: HList](implicit gen: Generic.Aux[A, H], oh: Ordering[H]): Ordering[A] =
    new Ordering[A] {
      override def compare(x: A, y: A) = oh.compare(gen.to(x), gen.to(y))
    }
}
