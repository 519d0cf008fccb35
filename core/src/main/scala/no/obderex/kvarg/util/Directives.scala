/*
 * Directives that turn untyped actor replies into JSON responses and read query strings as JSON.
 * processGet and processSaveOrUpdate cast a Future[Any] to the expected reply type and complete
 * the request, optionally keying the payload by the type's simple name. queryParamsJson turns the
 * query string into a JSON object, which queryParamsDecoded and optionalFilter then decode.
 */
package no.obderex.kvarg.util

import akka.http.scaladsl.marshalling.ToResponseMarshaller
import akka.http.scaladsl.server.Directive1
import akka.http.scaladsl.server.Directives._
import cats.syntax.option._
import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport._
import io.circe._
import no.obderex.kvarg.filter.Filter
import no.obderex.kvarg.message.Crud.{completesDefault, patchesDefault}
import no.obderex.kvarg.message._
import no.obderex.kvarg.patch.Patch
import shapeless._

import scala.concurrent.Future

object Directives {
  val filterKey = "filter"
  /**
   * pathEnd is tried first and yields None; otherwise a single segment that may or may not parse
   * as a Long.
   */
  val id =
    pathEnd.tmap(_ ⇒ none[Long]) |
      path(LongNumber.?)

  def processGet[T](g: Future[Any], prefixedResponses: Boolean = false)(implicit
    tr0: ToResponseMarshaller[T],
    tr1: ToResponseMarshaller[Patch[T]],
    tr2: ToResponseMarshaller[Map[String, T]],
    tr3: ToResponseMarshaller[Map[String, Patch[T]]],
    tr4: ToResponseMarshaller[List[T]],
    tr5: ToResponseMarshaller[List[Patch[T]]],
    tr6: ToResponseMarshaller[Map[String, List[T]]],
    tr7: ToResponseMarshaller[Map[String, List[Patch[T]]]],
    tt: Typeable[T]
  ) =
    // A reply that is not a GetReply fails the mapped future, so onSuccess fails the route instead
    // of reaching the match.
    onSuccess(g.mapTo[GetReply[T]]) {
      case GetReplyListComplete(ts) ⇒
        if (prefixedResponses)
          complete {
            // List replies use the simple name with an "s" appended as the key, single replies the
            // bare name.
            Map(s"${typeableToSimpleName[T]}s" -> ts)
          }
        else
          complete(ts)
      case GetReplyListPatch(ts) ⇒
        if (prefixedResponses)
          complete {
            Map(s"${typeableToSimpleName[T]}s" -> ts)
          }
        else
          complete(ts)
      case GetReplyComplete(t) ⇒
        if (prefixedResponses)
          complete {
            Map(typeableToSimpleName[T] -> t)
          }
        else
          complete(t)
      case GetReplyPatch(t) ⇒
        if (prefixedResponses)
          complete {
            Map(typeableToSimpleName[T] -> t)
          }
        else
          complete(t)
      // Any other GetReply variant is answered with status 500 and its toString.
      case u ⇒
        complete(500 -> u.toString)
    }

  def processSaveOrUpdate[T](sou: Future[Any], prefixedResponses: Boolean = false)
                            (implicit e: Strict[Encoder[SaveReply[T]]], tt: Typeable[T]) = {
    // When prefixed, the "data" field is renamed after the type
    implicit val e0 =
      // Only top-level "data" is renamed; other fields keep their names and order. The local
      // implicit is the encoder the complete call below uses.
      if (prefixedResponses)
        e.value.mapJson(
          _.mapObject(jo ⇒
            JsonObject.fromIterable(
              jo.toList.map {
                case ("data", v) ⇒
                  typeableToSimpleName[T] → v
                case (k, v) ⇒ (k, v)
              })))
      else e.value

    complete(sou.mapTo[SaveReply[T]])
  }

  def getArgs =
    parameters('completes.as[Boolean].?(completesDefault), 'patches.as[Boolean].?(patchesDefault))

  val queryParamsJson =
    // With no query string this yields an empty JSON object.
    extract(_.request.uri.queryString()).map(_.map(QueryParams.toJson).getOrElse(Json.obj()))

  def queryParamsDecoded[T](implicit d: Decoder[T]): Directive1[T] =
    // A decode failure rejects the route rather than producing an error response.
    queryParamsJson.flatMap(json =>
      d.decodeJson(json).toOption.map(provide).getOrElse(reject))

  def optionalFilter[F](implicit df: Decoder[Filter[F]]): Directive1[Option[Filter[F]]] =
    // A missing "filter" key or one that fails to decode gives None, not a rejection.
    queryParamsJson.map(
      _.asObject
        .map(_(filterKey))
        .flatten
        .flatMap(f =>
          df.decodeJson(f).toOption))
}
