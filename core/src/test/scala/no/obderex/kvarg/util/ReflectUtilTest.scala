/*
 * Pairs three type names with three typed lists, turns each pair into JSON through polyToJson,
 * then reads each result as a name/value array and prints the pairs.
 */
package no.obderex.kvarg.util

import io.circe.generic.extras.auto._
import io.circe.syntax._
import no.obderex.kvarg.json.JsonUtil.{circeCfg, polyToJson}
import no.obderex.kvarg.model.{Car, Persona, Pirate}

import shapeless.syntax.std.traversable._
import shapeless.{::, HNil}

object ReflectUtilTest extends App {
  /**
   * toHList yields an Option; get succeeds here because the list has exactly three strings.
   */
  val tn = List("persona", "car", "pirate").toHList[String :: String :: String :: HNil].get

  val ll: List[Persona] :: List[Car] :: List[Pirate] :: HNil = List(Persona("Persona nummer ein", 123, Some(1L))) ::
    Nil ::
    List(Pirate("twargh", Some(123L))) ::
    HNil

  val x = (tn zip ll).map(polyToJson).toList
  /**
   * A result that is not an array becomes Nil, and head then throws.
   */
  val z = x.map(_.asArray.getOrElse(Nil)).map(j => j.head.asString.getOrElse("unknown_type") -> j.tail.head).asJson
  println(z)
}
