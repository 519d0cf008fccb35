/*
 * Merges two containers of one shape element by element with a caller-supplied function, choosing
 * the strategy by how many type parameters the container has.
 */
package no.obderex.kvarg.util

import cats.{Applicative, Apply, MonoidK, Traverse}

import scala.language.higherKinds

trait CombineAll2[F[_]] {
  def comb[V](as: F[V], bs: F[V])(sg: (V, V) => V): F[V]
}

object CombineAll2 {
  implicit def oneParam[V, F[V]](implicit
    trav: Traverse[F],
    ap: Applicative[F],
    monk: MonoidK[F]
  ): CombineAll2[F] = new CombineAll2[F] {
    def comb[V](as: F[V], bs: F[V])(sg: (V, V) => V): F[V] =
      // Pairs elements by position, padding the shorter side with Nil, reduces each one- or
      // two-element group with sg, then rebuilds with pure and combineK, so List(1,2,3) and
      // List(10,20) under + give List(11,22,3).
      trav.toList(as).map(List(_)).zipAll(trav.toList(bs).map(List(_)), Nil, Nil).map { case (a, b) => a ++ b }.map(_.reduce(sg)).map(ap.pure).foldLeft(monk.empty[V])(monk.combineK)

    override def toString(): String = "CombineAll2.oneParam"
  }
  implicit def twoParams[K, V, F[K, V]](implicit
    ap: Apply[({type L[x] = F[K, x]})#L],
    monk: MonoidK[({type L[x] = F[K, x]})#L]
  ): CombineAll2[({type L[x] = F[K, x]})#L] = new CombineAll2[({type L[x] = F[K, x]})#L] {
    def comb[V](as: F[K, V], bs: F[K, V])(sg: (V, V) => V): F[K, V] =
      // Keeps every entry of both inputs, then appends map2's join of the two under sg as the
      // right operand, so where combineK lets the right side win, shared entries take sg's value.
      monk.combineK(monk.combineK(as, bs), ap.map2(as, bs)(sg))
    override def toString(): String = "CombineAll2.twoParams"
  }
}
