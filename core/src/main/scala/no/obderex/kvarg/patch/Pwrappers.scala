/*
 * Derives an optional Pwrapper for each element type of a type-level list by implicit induction,
 * with both the HNil terminator and the cons rule in the companion.
 */
package no.obderex.kvarg.patch

import no.obderex.kvarg.patch.all._
import shapeless.{::, DepFn0, HList, HNil, Strict}

trait Pwrappers[L <: HList] extends DepFn0 with Serializable {
  type Out <: HList
}

object Pwrappers extends Serializable {
  type Aux[L <: HList, Out0 <: HList] = Pwrappers[L] {
    type Out = Out0
  }

  implicit def hnilPwrappers[L <: HNil]: Aux[L, HNil] =
    new Pwrappers[L] {
      type Out = HNil
      def apply(): Out = HNil
    }

  // A missing pwrapper for the head yields None instead of failing implicit resolution
  implicit def hlistPwrappers[K, Rest <: HList](implicit
    pwrapperHead: Strict[Pwrapper[K]] = null,
    pwrappersRest: Pwrappers[Rest]
  ): Aux[K :: Rest, Option[Pwrapper[K]] :: pwrappersRest.Out] = new Pwrappers[K :: Rest] {
    type Out = Option[Pwrapper[K]] :: pwrappersRest.Out
    // Option(...) turns the null default into None, so for Int :: String :: HNil with only a
    // Pwrapper[Int] in scope, apply gives Some(pwrapper) :: None :: HNil.
    def apply(): Out = Option(pwrapperHead).map(_.value) :: pwrappersRest()
  }
}
