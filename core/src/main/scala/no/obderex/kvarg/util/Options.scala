/*
 * Converts an HList to one where every element is an Option, and back. Plain elements are wrapped
 * with Option(...), while elements already typed Option pass through unchanged, so Int ::
 * Option[String] :: HNil becomes Option[Int] :: Option[String] :: HNil.
 */
package no.obderex.kvarg.util

import shapeless._

trait Options[L <: HList] extends Serializable {
  type Out <: HList

  def from(l: L): Out

  def to(out: Out): L
}

trait OptionsLP {
  /**
   * Low priority, so Option-typed heads pick hlistUnoptionOptions instead of becoming
   * Option[Option[K]].
   */
  implicit def hlistOptions[K, Rest <: HList](implicit optionsRest: Options[Rest]): Options.Aux[K :: Rest, Option[K] :: optionsRest.Out] =
    new Options[K :: Rest] {
      type Out = Option[K] :: optionsRest.Out

      def from(l: K :: Rest): Out =
        Option(l.head) :: optionsRest.from(l.tail)

      def to(out: Out): K :: Rest =
        // A None here throws NoSuchElementException from get, and Option(null) in from yields such
        // a None.
        out.head.get :: optionsRest.to(out.tail)
    }
}

object Options extends OptionsLP with Serializable {
  type Aux[L <: HList, Out0 <: HList] = Options[L] {
    type Out = Out0
  }

  implicit def hnilOptions[L <: HNil]: Options.Aux[L, HNil] =
    new Options[HNil] {
      type Out = HNil

      def from(l: HNil): HNil = HNil

      def to(out: HNil): HNil = HNil
    }.asInstanceOf[Options.Aux[L, HNil]]

  implicit def hlistUnoptionOptions[K, L <: Option[K], Rest <: HList](implicit ev: L <:< Option[K], tt: Typeable[K], optionsRest: Options[Rest]): Options.Aux[L :: Rest, Option[K] :: optionsRest.Out] =
    new Options[L :: Rest] {
      type Out = Option[K] :: optionsRest.Out

      def from(l: L :: Rest): Out =
        l.head :: optionsRest.from(l.tail)

      def to(out: Out): L :: Rest =
        out.head.asInstanceOf[L] :: optionsRest.to(out.tail)
    }
}
