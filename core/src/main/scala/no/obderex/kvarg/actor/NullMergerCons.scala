package no.obderex.kvarg.actor

import shapeless._

/**
 * Example: ("a", null) merged with (null, "b") gives ("a", "b"); two nulls stay null.
 */
final private class NullMergerCons[H, T <: HList](t: Booter.NullMerger[T]) extends Booter.NullMerger[H :: T] {
  // takes the head of m1 unless it is null
  def apply(m0: H :: T, m1: H :: T) = {
    (if (m0.head == null) {
      m1.head
    } else if (m1.head == null) {
      m0.head
    } else {
      m1.head
    }) :: t(m0.tail, m1.tail)
  }
}
