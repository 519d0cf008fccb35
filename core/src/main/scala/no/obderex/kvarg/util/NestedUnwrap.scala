/*
 * Computes at the type level the innermost type inside nested one-parameter wrappers, e.g.
 * Option[List[Int]] gives Int; the inherited nestedVal ends the recursion.
 */
package no.obderex.kvarg.util

trait NestedUnwrapLP {
  implicit def nestedVal[W]: NestedUnwrap.Aux[W, W] = new NestedUnwrap[W] {
    type Out = W
  }
}

sealed trait NestedUnwrap[W] {
  type Out
}

object NestedUnwrap extends NestedUnwrapLP {
  type Aux[Wrap, W] = NestedUnwrap[Wrap] {type Out = W}

  implicit def nestedUnwrapWrap[W, Wrap[_]](implicit w: NestedUnwrap[W]): NestedUnwrap.Aux[Wrap[W], w.Out] = new NestedUnwrap[Wrap[W]] {
    type Out = w.Out
  }
}
