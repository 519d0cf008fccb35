/*
 * Parses strings into typed values, returning None instead of throwing when a conversion fails,
 * with implicit parsers for Boolean, numeric types and String.
 */
package no.obderex.kvarg.util

import scala.util.Try

trait FromString[T] extends (String => Option[T])

object FromString {
  def fs[T](f: String => T): FromString[T] = new FromString[T] {
    // Try turns any non-fatal exception from f into None, so "abc" for Int gives None.
    override def apply(s: String): Option[T] = Try(f(s)).toOption
  }

  /**
   * Only "true" or "false", in any letter case, parse; "yes" gives None.
   */
  implicit val booleanFromString: FromString[Boolean] = fs(_.toBoolean)
  implicit val shortFromString: FromString[Short] = fs(_.toShort)
  implicit val intFromString: FromString[Int] = fs(_.toInt)
  implicit val longFromString: FromString[Long] = fs(_.toLong)
  implicit val doubleFromString: FromString[Double] = fs(_.toDouble)
  implicit val stringFromString: FromString[String] = fs(identity)
}
