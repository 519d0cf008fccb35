/*
 * Builds, by implicit recursion over an HList of types, an HList pairing each type with an
 * optional FromString instance resolved at compile time; the cons case handles the head, then
 * recurses on the tail.
 */
package no.obderex.kvarg.util

import shapeless._

trait FromStrings[L <: HList] extends DepFn0 with Serializable {
  type Out <: HList
}

object FromStrings extends Serializable {
  type Aux[L <: HList, Out0 <: HList] = FromStrings[L] {type Out = Out0}

  /**
   * Ends the recursion with HNil; the bound lets any HNil subtype match.
   */
  implicit def hnilFromStrings[L <: HNil]: Aux[L, HNil] = new FromStrings[L] {
    type Out = HNil

    def apply = HNil
  }

  // A missing FromString[K] falls back to null and becomes None in the output
  implicit def hlistUnoptionFromStrings[K, Rest <: HList]
  (implicit
   fromStringHead: Strict[FromString[K]] = null,
   fromStringsRest: FromStrings[Rest]
  ): Aux[K :: Rest, Option[FromString[K]] :: fromStringsRest.Out] =
    new FromStrings[K :: Rest] {
      type Out = Option[FromString[K]] :: fromStringsRest.Out

      def apply = Option(fromStringHead).map(_.value) :: fromStringsRest.apply()
    }

}
