/*
 * Orders any Temporal subtype by casting to Comparable and calling compareTo.
 */
package no.obderex.kvarg.ordering

import java.time.temporal.Temporal

trait TimeOrderings {

  implicit def temporalOrdering[T <: Temporal]: Ordering[T] =
    Ordering.fromLessThan((t0, t1) => t0.asInstanceOf[Comparable[Temporal]].compareTo(t1) < 0)

}
