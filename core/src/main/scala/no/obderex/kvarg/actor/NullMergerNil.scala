/*
 * Base case of NullMerger: merging two empty HLists gives HNil.
 */
package no.obderex.kvarg.actor

import shapeless._

final private class NullMergerNil extends Booter.NullMerger[HNil] {
  def apply(m0: HNil, m1: HNil) = HNil
}
