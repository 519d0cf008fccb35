/*
 * Gathers entries from several actors as one JSON value. getAll sends GetAll to each service
 * through the imported ?? pattern and encodes each reply with its paired encoder. The replies are
 * then deep-merged, and polyToJson lifts any encodable value to Json for shapeless mapping.
 */
package no.obderex.kvarg.util

import akka.actor.{ActorRef, ActorRefFactory}
import akka.util.Timeout
import io.circe.Printer
import io.circe.generic.extras.Configuration
import io.circe.syntax._
import io.circe.{Encoder, Json}
import no.obderex.kvarg.message.{GetAll, GetAllReply}
import no.obderex.kvarg.util.AtLeastOnceDelivery.{defaultTimeout, pattern}
import shapeless.Poly1

import scala.concurrent.{ExecutionContext, Future}

object JsonUtil {
  /**
   * withDefaults lets derived decoders fill absent fields from case-class defaults.
   */
  implicit val circeCfg = Configuration.default.withDefaults
  /**
   * Printing omits fields whose value is null.
   */
  implicit val circePrinter = Printer.noSpaces.copy(dropNullValues = true)

  // Asks every service for all its entries and deep-merges the encoded replies into one JSON value.
  def getAll(servicesEncodes: (ActorRef, Encoder[GetAllReply[_]])*)
            (implicit ec: ExecutionContext, ac: ActorRefFactory, timeout: Timeout = defaultTimeout): Future[Json] =
    // reduce fails the Future when no services are given, and on clashing non-object keys the
    // later service's value wins.
    Future.sequence(servicesEncodes.map {
      case (s, e) => (s ?? GetAll).mapTo[GetAllReply[_]] map (a => e(a))
    }) map (_.reduce(_ deepMerge _))

  object polyToJson extends Poly1 {
    implicit def default[A: Encoder]: Case.Aux[A, Json] = at { x =>
      x.asJson
    }
  }
}
