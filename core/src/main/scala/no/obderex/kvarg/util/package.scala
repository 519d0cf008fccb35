/*
 * Helpers that build simple names from Typeable descriptions and convert between HList and List
 * without type checks.
 */
package no.obderex.kvarg

import shapeless._

package object util {
  /** A placeholder for a not yet scheduled task: cancelling it does nothing */
  val emptyCancellable: akka.actor.Cancellable = akka.actor.Cancellable.alreadyCancelled

  /**
   * Adding 32 maps an ASCII capital to its lowercase, e.g. 'F' (70) to 'f' (102); head throws on
   * an empty string.
   */
  def lowerFirstChar(s: String): String = (((s.head) + 32).toChar) + s.substring(1)

  /**
   * Keeps the text after the last dot and before the first bracket, e.g. "a.b.Foo[Int]" gives
   * "Foo", then "foo".
   */
  def stringToSimpleName(s: String, firstCharAsLowerCase: Boolean = true): String = {
    val afterDot = s.lastIndexOf('.') match {
      case -1 => s
      case n => s.substring(n + 1)
    }
    val simple = afterDot.indexOf('[') match {
      case -1 => afterDot
      case n => afterDot.substring(0, n)
    }
    if (firstCharAsLowerCase) lowerFirstChar(simple) else simple
  }

  def typeableToSimpleName(tt: Typeable[_], firstCharAsLowerCase: Boolean = true): String = {
    stringToSimpleName(tt.describe, firstCharAsLowerCase)
  }

  def typeableToSimpleName[T](implicit tt: Typeable[T]): String = typeableToSimpleName(tt, true)

  /**
   * Element types are not checked; the casts only change static types.
   */
  def hlistToList[T](hlist: HList): List[T] = (hlist match {
    case HNil => Nil
    case h :: tail => h :: hlistToList[T](tail)
  }).asInstanceOf[List[T]]

  def listToHList[H <: HList](list: List[_]): H = (list match {
    case Nil => HNil
    case scala.collection.immutable.::(h, tail) => h :: listToHList[HList](tail)
  }).asInstanceOf[H]
}
