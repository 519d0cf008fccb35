/*
 * Keeps one comet actor per page name, creating it on first request, and serves long-poll HTTP
 * requests through that actor. The route asks this service for the page's comet, then asks the
 * comet for a response encoded with the supplied patch encoders. Broadcast messages are forwarded
 * to every comet except the sender's page. At start the service reports InitSuccess to the boot
 * service.
 */
package no.obderex.kvarg.actor

import akka.actor._
import akka.event.LoggingAdapter
import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.server._
import akka.pattern._
import akka.util.Timeout
import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport
import io.circe.Encoder
import no.obderex.kvarg.actor.CometActor.CometSend
import no.obderex.kvarg.message.InitSuccess
import no.obderex.kvarg.model.Page
import no.obderex.kvarg.patch.Patch
import no.obderex.kvarg.util.AtLeastOnceDeliveryDefault

import scala.collection.mutable
import scala.concurrent.ExecutionContext

object CometService {

  /**
   * Ensure that a Comet exists for the page and reply with its actorref.
   * @param page page to ensure a comet for
   */
  case class EnsureComet(page: Page)

  def route(
    cometService: ActorRef,
    encoders: Map[String, Encoder[Patch[_]]],
    page: Page,
    timeout: Timeout,
    ec: ExecutionContext,
    ac: ActorRefFactory,
    log: LoggingAdapter
  ): Route = {
    import FailFastCirceSupport._
    import akka.http.scaladsl.server.Directives._
    import io.circe.generic.auto._
    import no.obderex.kvarg.actor.CometActor._
    implicit def ec0: ExecutionContext = ec
    implicit def to: Timeout = timeout
    implicit val e = CometActor.codec.cometResponseEncoder(encoders)
    pathPrefix("poll") {
      // The optional ack query value is passed unchanged to the comet inside CometRequest.
      parameter('ack.?) { ack =>
        complete(
          (cometService ? EnsureComet(page)).mapTo[ActorRef]
            .flatMap(comet ⇒ (comet ? CometRequest(ack)).mapTo[CometResponse[Any]])
        )
      }
    }
  }
}

class CometService(
  bootService: ActorRef
) extends AtLeastOnceDeliveryDefault {
  import CometService._

  /**
   * Keyed by page.page; the shown code adds entries but never removes them.
   */
  val comets = mutable.Map[String, ActorRef]()

  override def preStart() = {
    log.info("Born")
    bootService ! InitSuccess
  }

  override def receive: Receive = {
    case s: CometSend[_] ⇒
      log.debug(s"Spreading comet message to all listeners: $s")
      comets.collect {
        // With s.page None every comet gets the message; with Some(p) the comet stored under
        // p.page is skipped.
        case (page, comet) if s.page.forall(_.page != page) ⇒ comet ! s
      }

    case EnsureComet(page) ⇒
      log.debug(s"EnsureComet($page)")
      // The actor is created only when the key is absent, so repeated EnsureComet calls get the
      // same ref. If creation throws, nothing is sent back, and the route's ask fails when its
      // timeout runs out.
      try sender ! comets.getOrElseUpdate(
        page.page,
        context.actorOf(
          Props(
            new CometActor(
              burstTimeout = 50,
              gateTimeout = 500,
              listenerTimeout = 15000,
              reconnectTimeout = 35000
            )
          ),
          CometActor.name(page.page)
        )
      ) catch {
        case e: Throwable ⇒
          log.error(e, "comet creation failed")
      }
    case x ⇒
      log.error(s"Unknown $x")
  }

  override def postStop() = {
    log.info("Died")
  }
}
