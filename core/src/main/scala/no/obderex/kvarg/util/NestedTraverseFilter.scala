/*
 * Works out, from how a type nests filterable wrappers, a TraverseFilter that filters its
 * innermost elements. Implicit priority picks the case: the companion's two-layer rule beats the
 * one-layer rule in the parent trait, which beats the grandparent's fallback for any type, whose
 * apply gives None. The two-layer rule resolves the inner layer recursively and, when that layer
 * is itself filterable, builds its instance from cats's Nested and then adapts it to the unwrapped
 * shape.
 */
package no.obderex.kvarg.util

import cats.data.Nested
import cats.{Applicative, Id, Traverse, TraverseFilter}

import scala.language.higherKinds

sealed trait NestedTraverseFilter[Wrap] {
  type NestedWrap[_]
  type Wrapped
  def apply(): Option[TraverseFilter[NestedWrap]]
}

trait NestedTraverseFilterLP2 {
  implicit def nestedVal[Wrap]: NestedTraverseFilter.Aux[Wrap, Wrap, Id] =
    new NestedTraverseFilter[Wrap] {
      type NestedWrap[A] = Id[A]
      type Wrapped = Wrap
      def apply(): Option[TraverseFilter[NestedWrap]] = None
    }
}

trait NestedTraverseFilterLP extends NestedTraverseFilterLP2 {
  implicit def nestedWrap[Wrap[_], Wrapped](implicit t: TraverseFilter[Wrap], w: NestedTraverseFilter[Wrapped]): NestedTraverseFilter.Aux[Wrap[Wrapped], w.Wrapped, Wrap] =
    new NestedTraverseFilter[Wrap[Wrapped]] {
      type NestedWrap[A] = Wrap[A]
      type Wrapped = w.Wrapped

      def apply() = Some(t)
    }
}

object NestedTraverseFilter extends NestedTraverseFilterLP {
  type Aux[Wrap, Wrapped0, NestedWrap0[_]] = NestedTraverseFilter[Wrap] {
    type Wrapped = Wrapped0
    type NestedWrap[A] = NestedWrap0[A]
  }

  /**
   * Summoner whose result type is w.type, so callers still see the resolved Wrapped and NestedWrap
   * members.
   */
  def apply[Wrap](implicit w: NestedTraverseFilter[Wrap]): w.type = w

  implicit def nestedWrapWrap[WrapOuter[_], WrapInner[_], Wrapped](implicit t: TraverseFilter[WrapOuter],
    w: NestedTraverseFilter[WrapInner[Wrapped]]): NestedTraverseFilter.Aux[WrapOuter[WrapInner[Wrapped]], WrapInner[w.Wrapped], ({
      type L[B] = WrapOuter[w.NestedWrap[B]]
    })#L] =
    new NestedTraverseFilter[WrapOuter[WrapInner[Wrapped]]] {
      type NestedWrap[B] = WrapOuter[w.NestedWrap[B]]
      type Wrapped = WrapInner[w.Wrapped]

      private def travTraverse = t.traverse
      // Used only when the inner layer resolved to a filterable wrapper, since only those return
      // Some.
      private def nestedKTraverseFilter = w.apply().get

      // An inner layer that is not filterable is Id, so the outer layer filters alone, as in
      // nestedWrap.
      override def apply(): Option[TraverseFilter[NestedWrap]] = if (w.apply().isEmpty) Some(t.asInstanceOf[TraverseFilter[NestedWrap]]) else {
        // Cats's Nested instance traverses the outer layer and filters inside each inner value, so
        // keeping even numbers turns Some(List(1,2,3)) into Some(List(2)) while the outer Option
        // stays.
        val tn = TraverseFilter[({
          type L[B] = Nested[WrapOuter, w.NestedWrap, B]
        })#L](Nested.catsDataTraverseFilterForNested(travTraverse, nestedKTraverseFilter))

        Some(new TraverseFilter[NestedWrap] {
          override def traverse: Traverse[NestedWrap] = travTraverse.compose(nestedKTraverseFilter.traverse)
          // Wraps fa in Nested to filter it, then unwraps the result with .value inside G.
          override def traverseFilter[G[_] : Applicative, A, B](fa: WrapOuter[w.NestedWrap[A]])(f: (A) => G[Option[B]]): G[WrapOuter[w.NestedWrap[B]]] =
            Applicative[G].map(
              tn.traverseFilter[G, A, B](
                Nested[WrapOuter, w.NestedWrap, A](fa))(f))(_.value)
        })
      }
    }
}
