/*
 * Circe JSON helpers: a shared derivation config and compact printer, merging GetAll replies from
 * several actors into one document, a deep merge that concatenates arrays, and turning
 * integer-keyed objects into arrays.
 */
package no.obderex.kvarg.json

import akka.actor.{ActorRef, ActorRefFactory}
import akka.util.Timeout
import io.circe.generic.extras.Configuration
import io.circe.syntax._
import io.circe.{Encoder, Json, ObjectEncoder, Printer}
import no.obderex.kvarg.message.{GetAll, GetAllReply}
import no.obderex.kvarg.util.AtLeastOnceDelivery._
import shapeless.{HList, Poly1}

import scala.concurrent.{ExecutionContext, Future}
import scala.util.Try

object JsonUtil {
  /**
   * Derived codecs tag subtypes in a "type" field and fill missing fields from defaults.
   */
  implicit val circeCfg: Configuration = Configuration.default.withDiscriminator("type").withDefaults
  implicit val circePrinter: Printer = Printer.noSpaces.copy(dropNullValues = true)

  object polyToJson extends Poly1 {
    implicit def default[A: Encoder] = at[A](_.asJson)
  }

  def getAll(servicesEncodes: (ActorRef, ObjectEncoder[GetAllReply[HList]])*)
            (implicit ec: ExecutionContext, ac: ActorRefFactory, timeout: Timeout = defaultTimeout): Future[Json] =
    // Each actor's reply is encoded with its paired encoder, then all are deep-merged; with no
    // pairs, reduce throws and the Future fails.
    Future.sequence(for ((s, e) <- servicesEncodes) yield
      (s ?? GetAll()).mapTo[GetAllReply[HList]].map(e(_))
    ).map(_.reduce(_ deepMerge _))

  def deepMergeConcat(thiz: Json, that: Json): Json =
    (for {
      lhs <- thiz.asObject
      rhs <- that.asObject
    } yield {
      // Adds each lhs key onto rhs, merging shared keys recursively, so {"a":[1]} and {"a":[2]}
      // give {"a":[1,2]}; other pairs resolve to that.
      Json.fromJsonObject(lhs.toList.foldLeft(rhs) {
        case (that, (key, value)) =>
          rhs(key).fold(that.add(key, value))(r => that.add(key, deepMergeConcat(value, r)))
      })
    }).getOrElse(
      (for {
        lhs <- thiz.asArray
        rhs <- that.asArray
      } yield
        Json.arr((lhs ++ rhs): _*)).getOrElse(that))

  // Objects whose keys are all integers become arrays ordered by those keys
  def numberIndicesToArray(json: Json): Json =
    json
      .mapArray(_.map(numberIndicesToArray))
      .asObject
      .map { jo =>
        val byIntKeys = jo.toMap.flatMap {
          case (k, v) =>
            Try(k.toInt).toOption.map(_ -> v)
        }.toList.sortBy(_._1).map(_._2)
        // Every key parsed as Int, so {"2":"b","0":"a"} becomes ["a","b"]; gaps aren't filled, and
        // an empty object becomes [].
        if (byIntKeys.size == jo.size)
          Json.arr(byIntKeys.map(numberIndicesToArray): _*)
        else
          Json.fromJsonObject(jo.mapValues(numberIndicesToArray))
      }
      .getOrElse(json)
}
