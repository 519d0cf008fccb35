/*
 * Derives an optional Patcher for each element type of a type-level list by implicit induction,
 * with the cons rule in a parent trait and the HNil terminator in the companion.
 */
package no.obderex.kvarg.patch

import shapeless.{::, DepFn0, HList, HNil, Strict}

trait Patchers[L <: HList] extends DepFn0 with Serializable {
  type Out <: HList
}

trait PatchersLP {
  // A missing patcher for the head yields None instead of failing implicit resolution
  implicit def hlistPatchers[K, Rest <: HList](implicit
    patcherHead: Strict[Patcher[K]] = null,
    patchersRest: Patchers[Rest]
  ): Patchers.Aux[K :: Rest, Option[Patcher[K]] :: patchersRest.Out] = new Patchers[K :: Rest] {
    type Out = Option[Patcher[K]] :: patchersRest.Out
    // Option(...) turns the null default into None, so for Int :: String :: HNil with only a
    // Patcher[String] in scope, apply gives None :: Some(patcher) :: HNil.
    def apply(): Out = Option(patcherHead).map(_.value) :: patchersRest()
  }
}

object Patchers extends PatchersLP with Serializable {
  type Aux[L <: HList, Out0 <: HList] = Patchers[L] {
    type Out = Out0
  }

  implicit def hnilPatchers[L <: HNil]: Aux[L, HNil] =
    new Patchers[L] {
      type Out = HNil
      def apply(): Out = HNil
    }
}
