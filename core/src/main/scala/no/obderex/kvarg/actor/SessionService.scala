/*
 * Tracks the last activity time of each session id inside an actor and tells listeners when a
 * session has gone idle longer than the configured max age. The companion's ensureSession
 * directive touches an existing cookie session or creates and sets a new random one. It then sends
 * the id to the service actor, which stamps it with the current time. Each scavenge removes
 * expired entries, sends SessionTimeout to every listener, cancels the pending timer and schedules
 * the next run for the earliest remaining expiry.
 */
package no.obderex.kvarg.actor

import akka.actor.{ActorRef, ActorRefFactory, Cancellable}
import akka.event.LoggingAdapter
import akka.http.scaladsl.server.{ConjunctionMagnet, Directive1, Directives}
import akka.util.Timeout
import com.softwaremill.session.CsrfDirectives._
import com.softwaremill.session.CsrfOptions._
import com.softwaremill.session.SessionDirectives._
import com.softwaremill.session.SessionOptions._
import com.softwaremill.session._
import no.obderex.kvarg.message.InitSuccess
import no.obderex.kvarg.model
import no.obderex.kvarg.util._
import no.obderex.kvarg.util.AtLeastOnceDelivery._
import shapeless.::

import scala.collection.mutable
import scala.concurrent.duration._
import scala.concurrent.{ExecutionContext, ExecutionContextExecutor}

class SessionService(
  bootService: ActorRef,
  dbService: ActorRef,
  listeners: List[ActorRef],
  sessionConfig: SessionConfig,
  timeout: Timeout = 5 seconds)
    extends AtLeastOnceDeliveryDefault {

  import SessionService._

  /**
   * Long.MaxValue stands for "never expires", and scavenge checks for exactly this value; for
   * example, 1800 seconds becomes 1800000 ms.
   */
  val sessionMaxAgeMillis = sessionConfig.sessionMaxAgeSeconds.map(_ * 1000L).getOrElse(Long.MaxValue)

  implicit def ec: ExecutionContextExecutor = context.dispatcher

  /**
   * Maps each session id to its last touch time in epoch milliseconds.
   */
  val sessions = mutable.Map[String, Long]()
  var scavenger: Cancellable = emptyCancellable

  override def preStart() {
    log.info("Born")
    if (sessionConfig.sessionMaxAgeSeconds.isEmpty)
      log.warning("No session max age set")
    log.debug(s"Listeners: ${listeners.map(_.path.name).mkString(", ")}")
    // Tells the boot service that this actor has started.
    bootService ! InitSuccess
  }

  override def receive: Receive = super.receive orElse {
    case s: String =>
      log.debug("Set or touch session {}", s)
      sessions(s) = System.currentTimeMillis()
      // If it was empty, the scavenger chain is broken and must be re-initialized
      if (1 == sessions.size) scavenge()
    case Scavenge => scavenge()
    case unknown => log.error(s"Unknown $unknown")
  }

  // Look for expired sessions and notify listeners
  def scavenge(): Unit = {
    log.debug("Scavenge")
    val now = System.currentTimeMillis
    val expires = now - sessionMaxAgeMillis
    // With now=10000 and a max age of 3000, expires is 7000, and an entry touched at exactly 7000
    // counts as too old because of <=.
    val (tooOld, stillGoingStrong) = sessions.partition(_._2 <= expires)
    // Keep only sessions not timed out
    sessions.retain((s, t) => stillGoingStrong.contains(s))
    tooOld.keys.foreach(s => listeners.foreach(_ ! SessionTimeout(s)))

    scavenger.cancel()
    // Without a max age sessions never expire, so no further scavenge is scheduled
    if (sessions.nonEmpty && sessionMaxAgeMillis != Long.MaxValue) {
      // Delay until the oldest remaining session expires: with the oldest at 8000, a max age of
      // 3000 and now=10000, the next run is in 1000 ms.
      val nextTimeout = (sessions.values.min + sessionMaxAgeMillis - now).millis
      log.debug("Next scavenge in {} seconds", nextTimeout.toSeconds)
      scavenger = context.system.scheduler.scheduleOnce(nextTimeout, self, Scavenge)
    }
  }

  override def postStop() {
    log.info("Died")
  }
}

object SessionService {
  import Directives._

  type R = model.Session :: shapeless.HNil

  case object Scavenge
  case class SessionTimeout(session: String)

  def ensureSession(
    sessionManager: SessionManager[String],
    sessionService: ActorRef,
    ec: ExecutionContext,
    ac: ActorRefFactory,
    timeout: Timeout = 5 seconds
  ): Directive1[String] = {
    // Make the arguments available implicitly to the directives below
    implicit def _sessionManager = sessionManager
    implicit def _ec = ec
    implicit def _ac = ac
    implicit def to = timeout
    val session = extract(_ => createSession)
    // The CSRF header check is combined with the session part, whose second alternative runs only
    // when touching an existing session is rejected.
    randomTokenCsrfProtection(checkHeader) &
    ConjunctionMagnet.fromDirective(
      (
        touchRequiredSession(ec, sessionManager) |
        session.flatMap(s => setSession(oneOff, usingCookies, s).tflatMap(_ => provide(s)))
      ).map { s =>
        // Every request that passes records its session id with the service actor.
        sessionService !! s
        s
      }
    )
  }

  def touchRequiredSession(implicit ec: ExecutionContext, sm: SessionManager[String]) =
    com.softwaremill.session.SessionDirectives.touchRequiredSession(oneOff, usingCookies)

  def requiredSession(implicit ec: ExecutionContext, sm: SessionManager[String], log: LoggingAdapter) = {
    log.debug("Requiring session")
    com.softwaremill.session.SessionDirectives.requiredSession(oneOff, usingCookies)
  }

  /**
   * New session ids are 64-character random strings.
   */
  def createSession: String = SessionUtil.randomString(64)
}
