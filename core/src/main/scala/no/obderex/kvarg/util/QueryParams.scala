package no.obderex.kvarg.util

import fastparse._
import fastparse.NoWhitespace._
import io.circe.Json
import no.obderex.kvarg.json.JsonUtil._

object QueryParams {

  def digit[_: P]: P[String] = P(CharIn("0-9").!)
  def moreThanOneDigits[_: P]: P[String] = P((CharIn("1-9").! ~ digit.rep).map{case (h, t) => h + t.mkString})

  // A lone digit must not be followed by another digit, so numbers with leading zeros are rejected
  def digits[_: P]: P[String] = P(moreThanOneDigits | digit ~ !digit)

  // Empty brackets are left for hasEmptyBrackets
  def bracketedKeyPart[_: P]: P[String] = P(!"[]" ~ "[" ~/ keyPart ~ "]")

  def dotKeyPart[_: P]: P[String] = P("." ~/ keyPart)

  def bracketedDigit[_: P]: P[String] = P("[" ~/ digit  ~ "]")

  def keyPartString[_: P]: P[String] = P((CharIn("a-z") ~ CharIn("a-zA-Z0-9_").rep).!)

  def keyPart[_: P]: P[String] = P(keyPartString | digits)

  def hasEmptyBrackets[_: P]: P[Boolean] = P("[]".!.? map(_.nonEmpty))

  def key[_: P]: P[(List[String], Boolean)] =
    P((keyPartString ~ ((bracketedKeyPart | dotKeyPart) rep) ~ hasEmptyBrackets) map { case (h, t, a) =>
      (h :: (t toList), a )
    })

  /**
   * Runs to the next & or end of input and may be empty, so x= gives "".
   */
  def value[_: P]: P[String] = P((!"&" ~ AnyChar).rep.!)

  def queryParam[_: P]: P[(List[String], Boolean, String)] = P(key ~ "=" ~ value)
  //All query params with the same name must have array brackets, or none of them, so [x=1&x[]=2] is not valid
  //Query params with the same array notation [x[a]=1&x[b]=2] are interpreted as a deep object
  //Query params with array notation [x[]=1&x[]=2] are interpreted as an array
  def queryParams[_: P]: P[List[(List[String], Boolean, String)]] =
    // Params are grouped by their full key path, so x=1&x[]=2 lands in one group; a mixed group
    // fails the whole parse.
    P(queryParam.rep(1, "&") filter(_.groupBy(_._1)
      .values
      .forall(allAreArraysOrAllAreNot)) map (_ toList))

  def allAreArraysOrAllAreNot(qps: Seq[(List[String], Boolean, String)]): Boolean =
    qps.forall(_._2) || qps.forall(!_._2)


  def toJson(qp: String):Json =

    parse(qp, queryParams(_)) match {
      case Parsed.Success(qps, i) => queryParamsToJson(qps)
      // Any parse failure, including the mixed-array check, yields an empty object.
      case _ => Json.obj()
    }

  def queryParamsToJson(qps: List[(List[String], Boolean, String)]): Json = qps match {
    case Nil => Json.obj()
    case _ => numberIndicesToArray(qps.map { case (key, isArray, value) =>
        val jsonValue = Json.fromString(value)
        // reduce would throw on an empty list; the Nil case above prevents that.
        mapify(key, if (isArray) Json.arr(jsonValue) else jsonValue)} reduce(deepMergeConcat(_, _)))
  }

  /**
   * The key parser always yields at least one part, so no Nil case is needed. Example:
   * List("a","b") with "1" gives {"a":{"b":"1"}}.
   */
  def mapify(key: List[String], value: Json):Json = key match {
    case head :: Nil => Json.fromFields(List(head -> value))
    case head :: tail => Json.fromFields(List(head -> mapify(tail, value)))
  }
}
