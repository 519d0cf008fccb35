/*
 * Runs a long-poll channel as an Akka FSM: a client poll (CometRequest) is held as the listener
 * while server events (CometSend) build up in a list, and a batch is released when a burst or gate
 * timer fires or the poll times out. The usual path is Disconnected to Ready to Gated to Sending,
 * then back to Gated or Ready on the next poll, with Waiting after a poll times out empty. With
 * useAck, the batch sent is kept as unacked and resent until a poll echoes its ack. If no poll
 * arrives within the reconnect timeout in Waiting or Sending, the data is wiped and the actor
 * returns to Disconnected.
 */
package no.obderex.kvarg.actor

import java.util.UUID

import akka.actor.{Actor, FSM}
import io.circe.syntax._
import io.circe.{Encoder, Json, JsonObject}
import no.obderex.kvarg.model.Page
import no.obderex.kvarg.patch.Patch

import scala.concurrent.duration._

object CometActor {
  val ack = "ack"

  private val nameFormat = "comet_%s"
  /**
   * The default id is evaluated on each call, so calls without an argument get a fresh random
   * name; name("abc") gives "comet_abc".
   */
  def name(id: String = UUID.randomUUID().toString) = nameFormat.format(id)

  object BurstTimeout

  object GateTimeout

  object ListenerTimeout

  object ReconnectTimeout

  /**
   * Timer keys: setTimer with a key already in use replaces that timer, which is how the states
   * renew or restart a timer by name.
   */
  val burstTimer = "burstTimer"
  val gateTimer = "gateTimer"
  val listenerTimer = "listenerTimer"
  val reconnectTimer = "reconnectTimer"
  //  States
  sealed trait State

  case object Disconnected extends State

  case object Waiting extends State

  case object Gated extends State

  case object Ready extends State

  case object Sending extends State

  //  Datas
  case class Data[Response](
    unsent: List[CometSend[Response]] = Nil,
    unacked: Option[CometResponse[Response]] = None,
    listener: Option[akka.actor.ActorRef] = None
  )

  case class CometSend[Response](typeName: String, response: Patch[Response], page: Option[Page])

  case class CometRequest(ack: Option[String] = None)

  /**
   * ack defaults to a new random UUID, so each batch built by send carries its own ack for the
   * client to echo back.
   */
  case class CometResponse[Response](
    events: List[CometSend[Response]],
    ack: String = UUID.randomUUID.toString
  )

  /**
   * Reply without events, sent to a held poll on listener timeout or when a newer poll replaces
   * it.
   */
  val CometEmptyResponse = CometResponse(Nil, "")

  object codec {
    /**
     * Each event becomes a two-element array of its typeName and an object keyed by that typeName,
     * e.g. typeName "T" gives ["T", {"T": patch}]; flatMap drops events whose typeName has no
     * encoder.
     */
    def cometResponseEncoder(encoders: Map[String, Encoder[Patch[_]]]) = new Encoder[CometResponse[Any]] {
      override final def apply(cr: CometResponse[Any]): Json = JsonObject(
        "events" → cr.events.flatMap(send ⇒
          encoders.get(send.typeName).map(patchEncoder ⇒
            Json.arr(send.typeName.asJson, Json.obj(
              send.typeName → patchEncoder.apply(send.response)
            )))
        ).asJson,
        "ack" → cr.ack.asJson
      ).asJson
    }
  }
}

/**
 * Timeouts are milliseconds, as each is turned into a duration with millis.
 */
class CometActor[Response](burstTimeout: Long, gateTimeout: Long, listenerTimeout: Long, reconnectTimeout: Long, useAck: Boolean = true) extends Actor with FSM[CometActor.State, CometActor.Data[Response]] {
  // Together these give 0 < burst < gate < listener; reconnectTimeout is not checked.
  require(0 < burstTimeout, "burst timeout must be positive")
  require(burstTimeout < gateTimeout, "gate timeout must be greater than burst timeout")
  require(gateTimeout < listenerTimeout, "listener timeout must be greater than gate timeout")

  import CometActor._

  /**
   * Data() clears the unsent events, the unacked batch and the listener at once.
   */
  def awaitReconnect: StateFunction = {
    case Event(ReconnectTimeout, _) ⇒
      log.debug("[{}] reconnect timeout, wipe unacked, wipe unsent, goto Disconnected", stateName)
      goto(CometActor.Disconnected) using Data()
  }


  startWith(CometActor.Disconnected, Data())
  when(Disconnected) {
    // No listener is held yet, so doListener only starts the listener timer; the poll's ack is
    // ignored.
    case Event(CometRequest(ack), data) ⇒
      log.debug("[{}] cometrequest, do listener, goto Ready", stateName)
      doListener(None)
      goto(Ready) using data.copy(listener = Some(sender))
    // anything else is ignored while disconnected
    case _ ⇒
      stay
  }

  when(Waiting)(awaitReconnect orElse {
    // Events queued while no poll was held go straight into a gate window, so they are batched
    // without waiting for another event.
    case Event(CometRequest(ack), data@Data(head :: tail, _, _)) ⇒
      log.debug("[{}] cometrequest, got unsent, do listener, cancel reconnecttimer, goto Gated", stateName)
      doListener(data.listener)
      cancelTimer(reconnectTimer)
      gotoGate() using data.copy(listener = Some(sender))
    case Event(CometRequest(ack), data) ⇒
      log.debug("[{}] cometrequest, nothing to send, do listener, cancel reconnecttimer, goto Ready", stateName)
      doListener(data.listener)
      cancelTimer(reconnectTimer)
      goto(Ready) using data.copy(listener = Some(sender))
    // Events are prepended, so unsent is newest first; send reverses it back to arrival order.
    case Event(resp: CometSend[Response], data) ⇒
      log.debug("[{}] response, sendLater, stay", stateName)
      stay using data.copy(unsent = resp :: data.unsent)
  })

  when(Ready) {
    case Event(ListenerTimeout, data) ⇒
      log.debug("[{}] listener timeout, empty response, set reconnecttimer, goto Waiting", stateName)
      data.listener.foreach(_ ! CometEmptyResponse)
      setTimer(reconnectTimer, ReconnectTimeout, reconnectTimeout millis)
      // Data keeps its unsent list, so events arriving while Waiting are delivered on the next
      // poll; the answered listener is dropped.
      goto(Waiting) using data.copy(listener = None)
    case Event(CometRequest(ack), data) ⇒
      log.debug("[{}] cometrequest, do listener, stay", stateName)
      doListener(data.listener)
      stay using data.copy(listener = Some(sender))
    // The first event opens the gate, starting the burst and gate timers together.
    case Event(item: CometSend[Response], data) ⇒
      log.debug("[{}] response, send later, set bursttimer, set gatetimer, goto Gated", stateName)
      gotoGate() using data.copy(unsent = item :: data.unsent)
  }

  onTransition {
    case from -> to ⇒ log.debug("[{}] -> [{}]", from, to)
  }

  when(Gated) {
    case Event(CometRequest(ack), data) ⇒
      log.debug("[{}] cometrequest, do listener, stay", stateName)
      doListener(data.listener)
      stay using data.copy(listener = Some(sender))
    // Example with burst 100 and gate 500: events every 50 ms keep renewing the burst timer, so
    // the gate timer fires 500 ms after the gate opened and caps the delay; a 150 ms lull lets the
    // burst timer fire first.
    case Event(BurstTimeout, data) ⇒
      log.debug("[{}] burst timeout, stop gatetimer, send, goto sending", stateName)
      cancelTimer(gateTimer)
      send(data)
    case Event(GateTimeout, data) ⇒
      log.debug("[{}] gate timeout, stop bursttimer, send, goto sending", stateName)
      cancelTimer(burstTimer)
      send(data)
    // The held poll is about to expire, so it gets the batch instead of an empty reply.
    case Event(ListenerTimeout, data) ⇒
      log.debug("[{}] listener timeout, stop bursttimer and gatetimer, send, goto sending", stateName)
      cancelTimer(burstTimer)
      cancelTimer(gateTimer)
      send(data)
    case Event(item: CometSend[Response], data) ⇒
      log.debug("[{}] response, renew bursttimer, stay", stateName)
      // Only the burst timer is renewed; the gate timer keeps its first deadline.
      setTimer(burstTimer, BurstTimeout, burstTimeout millis)
      stay using data.copy(unsent = item :: data.unsent)
  }

  when(Sending)(awaitReconnect orElse {
    // With useAck, a poll echoing another ack than the batch in flight gets that same batch again,
    // and the reconnect window restarts while staying in Sending.
    case Event(CometRequest(Some(ack)), data@Data(unsent, Some(resendable), _)) if useAck && ack != resendable.ack ⇒
      log.debug("[{}] cometrequest, ack mismatch, resending, reset reconnecttimer, stay", stateName)
      sender ! resendable
      setTimer(reconnectTimer, ReconnectTimeout, reconnectTimeout millis)
      stay

    case Event(CometRequest(None), data@Data(unsent, Some(resendable), _)) if useAck ⇒
      log.debug("[{}] cometrequest, no ack, resending, reset reconnecttimer, stay", stateName)
      sender ! resendable
      setTimer(reconnectTimer, ReconnectTimeout, reconnectTimeout millis)
      stay

    // Without useAck any poll moves on; queued events open a new gate with this poll as listener.
    case Event(CometRequest(None), data@Data(head :: tail, Some(_), _)) if !useAck ⇒
      log.debug("[{}] cometrequest, got unsent, cancel reconnecttimer, goto Gated", stateName)
      setTimer(listenerTimer, ListenerTimeout, listenerTimeout millis)
      cancelTimer(reconnectTimer)
      gotoGate() using data.copy(listener = Some(sender))

    // These non-empty unsent cases must come before the two below, whose Data(_, ...) patterns
    // would also match them.
    case Event(CometRequest(Some(ack)), data@Data(head :: tail, Some(response), _)) if !useAck || ack == response.ack ⇒
      log.debug("[{}] cometrequest, ack match, got unsent, cancel reconnecttimer, goto Gated", stateName)
      setTimer(listenerTimer, ListenerTimeout, listenerTimeout millis)
      cancelTimer(reconnectTimer)
      gotoGate() using data.copy(listener = Some(sender))

    // unacked is kept in the copied Data until the next send replaces it.
    case Event(CometRequest(None), data@Data(_, Some(_), _)) if !useAck ⇒
      log.debug("[{}] cometrequest, nothing to send, cancel reconnecttimer, goto Ready", stateName)
      setTimer(listenerTimer, ListenerTimeout, listenerTimeout millis)
      cancelTimer(reconnectTimer)
      goto(Ready) using data.copy(listener = Some(sender))

    case Event(CometRequest(Some(ack)), data@Data(_, Some(response), _)) if !useAck || ack == response.ack ⇒
      log.debug("[{}] cometrequest, ack match, nothing to send, cancel reconnecttimer, goto Ready", stateName)
      setTimer(listenerTimer, ListenerTimeout, listenerTimeout millis)
      cancelTimer(reconnectTimer)
      goto(Ready) using data.copy(listener = Some(sender))

    // Events arriving after a batch went out wait in unsent for the next poll.
    case Event(resp: CometSend[Response], data) ⇒
      log.debug("[{}] response, sending later, stay", stateName)
      stay using data.copy(unsent = resp :: data.unsent)
  })

  /**
   * setTimer with the same name replaces the running timer, so each poll gets a full listener
   * window. A poll still held is answered empty, as the new one takes its place.
   */
  private def doListener(listener: Option[akka.actor.ActorRef]) = {
    listener.foreach(_ ! CometEmptyResponse)
    setTimer(listenerTimer, ListenerTimeout, listenerTimeout millis)
  }

  private def gotoGate() = {
    setTimer(burstTimer, BurstTimeout, burstTimeout millis)
    setTimer(gateTimer, GateTimeout, gateTimeout millis)
    goto(Gated)
  }

  private def send(data: Data[Response]) = {
    // Example: events A then B are stored as B :: A, so the batch lists A, B.
    val sendable = CometResponse(data.unsent.reverse)

    data.listener.foreach(_ ! sendable)
    // The poll is answered, so its timeout stops and the reconnect timer now bounds the wait for
    // the next poll.
    cancelTimer(listenerTimer)
    setTimer(reconnectTimer, ReconnectTimeout, reconnectTimeout millis)
    // A fresh Data drops the answered listener and the unsent list, whose events are now in the
    // batch.
    goto(Sending) using Data(unacked = Some(sendable))
  }

  // Akka FSM needs initialize after startWith to enter the start state.
  initialize()
  override def preStart(): Unit = {
    log.info(s"{} start", self.path.name)
    super.preStart()
  }

  override def postStop(): Unit = {
    log.info(s"{} stop", self.path.name)
    super.postStop()
  }
}
