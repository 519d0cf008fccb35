package no.obderex.kvarg.util

import akka.actor._
import akka.dispatch.Dispatcher
import akka.pattern.AskTimeoutException
import akka.util.Timeout
import no.obderex.kvarg.util.AtLeastOnceDelivery._

import scala.collection.mutable
import scala.concurrent.duration._
import scala.concurrent.{Future, Promise}
import scala.language.postfixOps

object AtLeastOnceDelivery {
  /**
   * What a manager routes to the awaiter of ref.
   */
  private[kvarg] sealed trait Sending {
    def ref: ActorRef
    def msg: ID
  }
  private[kvarg] case class Send(ref: ActorRef, msg: ID, onBehalfOf: ActorRef) extends Sending
  private[kvarg] case class SendUntilAck(to: ActorRef, msg: ID, onBehalfOf: ActorRef, _resendInterval: Option[FiniteDuration], _maxNumRetries: Option[Int]) extends Sending {
    def ref = to

    /**
     * The fallback is read on each access, so a None uses whatever default is current at that
     * moment.
     */
    def resendInterval = _resendInterval getOrElse defaultResendInterval

    def maxNumRetries = _maxNumRetries getOrElse defaultMaxNumRetries
  }

  sealed trait AtLeastOnceAck {
    val originalSender: ActorRef
    val id: Long
  }

  case class AtLeastOnceAckToSender private(originalSender: ActorRef, id: Long) extends AtLeastOnceAck

  case class AtLeastOnceAckToManager private(originalSender: ActorRef, id: Long) extends AtLeastOnceAck

  case class AtLeastOnceReceipt private(receiver: ActorPath, msg: ID)

  /**
   * One payload of an [[AtLeastOnceSend]].
   */
  sealed trait ID {
    val onBehalfOf: ActorRef
    val msg: Any
  }

  /**
   * Sent by `!!`; created is the time of the send in ms.
   */
  case class Tell(onBehalfOf: ActorRef, msg: Any, created: Long) extends ID {
    override def toString = s"Tell($msg)"
  }

  /**
   * Sent by `??`; the awaiter completes promise with the next reply that the receiver sends it.
   */
  case class Ask(onBehalfOf: ActorRef, msg: Any, timeout: Timeout)(private[kvarg] val promise: Promise[Any]) extends ID {
    override def toString = s"Ask($msg)"
  }

  /**
   * Payloads in the order they were sent. Each awaiter numbers its sends from 0, and a resend
   * gets a new id. ackTo is the awaiter's manager, or a temporary awaiter itself.
   */
  case class AtLeastOnceSend(msgs: Seq[ID], id: Long, ackTo: ActorRef) {
    override def toString = s"AtLeastOnceSend($id, ${msgs.mkString(", ")})"
  }

  /**
   * Acks s where it says; a manager forwards the ack to the awaiter behind the sends it already
   * holds for it, so that the awaiter sees those first.
   */
  private[kvarg] def ack(s: AtLeastOnceSend, awaiter: ActorRef)(implicit self: ActorRef): Unit =
    s.ackTo ! (if (s.ackTo == awaiter) AtLeastOnceAckToSender(awaiter, s.id) else AtLeastOnceAckToManager(awaiter, s.id))

  private case class Resend(id: Long)

  private case class Unreplied(ask: Ask)

  /**
   * The unacked send: its ids, newest first, and the retries done so far.
   */
  private[kvarg] case class Unacked(to: ActorRef, msgs: Seq[ID], ids: List[Long], retries: Int, resendInterval: FiniteDuration, maxNumRetries: Int, timer: Cancellable)

  val managerName = "alod_manager"

  val defaultTimeout = Timeout(5 seconds)
  val defaultResendInterval: FiniteDuration = 5 seconds
  /**
   * Mutable and shared, so changing it alters the default for every later send that gives no
   * explicit retry count.
   */
  var defaultMaxNumRetries = 5

  private[kvarg] def wrap(snd: ActorRef, msg: Any): ID = Tell(snd, msg, System.currentTimeMillis)

  /**
   * The manager of the actor whose context ac is, else a new temporary awaiter, which stops when
   * all is acked and replied to.
   */
  private def via(ac: ActorRefFactory): ActorRef = (ac match {
    case c: ActorContext => c.child(managerName)
    case _ => None
  }) getOrElse ac.actorOf(Props(new Awaiter(true, defaultResendInterval, defaultMaxNumRetries)))

  class Pattern(target: ActorRef) {
    /**
      * Pattern that uses [[akka.actor.ActorRef.!]].
      */
    def send(msg: Any, snd: Actor)
            (implicit timeout: Timeout = defaultTimeout): Unit = via(snd.context) ! Send(target, wrap(snd.self, msg), snd.self)

    /**
      * Pattern that uses [[akka.actor.ActorRef.tell]] with the sending actor as sender.
      */
    def sendUntilAck(msg: Any, snd: Actor, resendInterval: FiniteDuration = defaultResendInterval, maxNumRetries: Int = defaultMaxNumRetries)
    : Unit = via(snd.context).tell(SendUntilAck(target, wrap(snd.self, msg), snd.self, Some(resendInterval), Some(maxNumRetries)), snd.self)

    /**
      * Sends msg at least once.
      */
    def !!(msg: Any)(implicit sender: ActorRef = Actor.noSender, ac: ActorRefFactory): Unit =
      via(ac) ! Send(target, wrap(sender, msg), sender)

    /**
      * Sends msg at least once; the future completes with the reply, sent by `!`, `!!` or `??`,
      * or fails after timeout.
      */
    def ??(msg: Any)(implicit sender: ActorRef = Actor.noSender, ac: ActorRefFactory, timeout: Timeout = defaultTimeout): Future[Any] = {
      val ask = Ask(sender, msg, timeout)(Promise())
      via(ac) ! Send(target, ask, sender)
      ask.promise.future
    }
  }

  implicit def pattern(target: ActorRef): Pattern = new Pattern(target)

  /**
   * For example, the path elements user, a and b become "user_a_b". Awaiter and manager names are
   * built from this.
   */
  def pathToString(path: ActorPath): String = path.elements.mkString("_")

  /**
   * Sends to one receiver with one send unacked at a time; what comes meanwhile goes in the next
   * send. Replies complete the asks in the order they were sent.
   */
  private[kvarg] class Awaiter(temporary: Boolean, resendInterval: FiniteDuration, maxNumRetries: Int) extends Actor with ActorLogging {
    import context.dispatcher

    var nextId = 0L
    var unacked: Option[Unacked] = None
    val postponed = mutable.Queue[Sending]()
    val unreplied = mutable.Queue[(Ask, Cancellable)]()

    override def receive: Receive = {
      case s: Sending =>
        log.debug(s"Send ${s.msg}")
        s.msg match {
          case a: Ask => unreplied += a -> context.system.scheduler.scheduleOnce(a.timeout.duration, self, Unreplied(a))
          case _ =>
        }
        unacked match {
          case Some(u) =>
            log.debug(s"Still awaiting unacked id ${u.ids.head}, postponing send of ${s.msg.msg} to ${pathToString(s.ref.path)}")
            postponed += s
          case None => send(Seq(s))
        }
      case a: AtLeastOnceAck if unacked exists (_.ids contains a.id) =>
        log.debug(s"Message ${a.id} acked")
        unacked foreach (_.timer.cancel())
        unacked = None
        next()
      case Resend(id) if unacked exists (_.ids.head == id) =>
        val u = unacked.get
        if (u.retries < u.maxNumRetries) {
          log.debug(s"Message $id not acked, resending as $nextId")
          transmit(u.copy(retries = u.retries + 1))
        } else {
          log.warning(s"Message $id not acked after ${u.retries} retries, giving up")
          u.msgs foreach {
            case a: Ask => unreplied.removeFirst(_._1 eq a) foreach (fail(_, s"${a.msg} was not acked"))
            case _ =>
          }
          unacked = None
          next()
        }
      case _: AtLeastOnceAck | _: Resend =>
      // A reply by !! or ??
      case s: AtLeastOnceSend =>
        log.debug(s.toString)
        s.msgs foreach (m => reply(m.msg))
        ack(s, sender())
      case Unreplied(a) =>
        unreplied.removeFirst(_._1 eq a) foreach { u =>
          log.warning("Unreplied messages were not replied to")
          fail(u, s"No reply to ${a.msg} within ${a.timeout.duration}")
        }
        done()
      case Status.Failure(e) if unreplied.nonEmpty =>
        val (a, timer) = unreplied.dequeue()
        timer.cancel()
        a.promise.tryFailure(e)
        done()
      case r => reply(r)
    }

    def reply(r: Any): Unit = {
      if (unreplied.isEmpty) log.warning(s"Unexpected $r from ${sender().path}")
      else {
        val (a, timer) = unreplied.dequeue()
        timer.cancel()
        a.promise.trySuccess(r)
      }
      done()
    }

    def fail(u: (Ask, Cancellable), why: String): Unit = {
      u._2.cancel()
      u._1.promise.tryFailure(new AskTimeoutException(why))
    }

    /**
     * The resend settings are those of the first message.
     */
    def send(ss: Seq[Sending]): Unit = {
      val (interval, retries) = ss.head match {
        case u: SendUntilAck => (u.resendInterval, u.maxNumRetries)
        case _ => (resendInterval, maxNumRetries)
      }
      transmit(Unacked(ss.head.ref, ss.map(_.msg), Nil, 0, interval, retries, Cancellable.alreadyCancelled))
    }

    def transmit(u: Unacked): Unit = {
      val id = nextId
      nextId += 1
      u.to ! AtLeastOnceSend(u.msgs, id, if (temporary) self else context.parent)
      unacked = Some(u.copy(ids = id :: u.ids, timer = context.system.scheduler.scheduleOnce(u.resendInterval, self, Resend(id))))
    }

    def next(): Unit = if (postponed.nonEmpty) send(postponed.removeAll()) else done()

    def done(): Unit = if (temporary && unacked.isEmpty && unreplied.isEmpty) context.stop(self)

    override def postStop(): Unit = {
      unacked foreach (_.timer.cancel())
      unreplied foreach (fail(_, "Awaiter died"))
      log.debug("Awaiter died")
    }
  }
}

/**
  * Send messages with at-least-once delivery semantics to destinations.
  *
  * Use [[AtLeastOnceDelivery.Pattern.send]] or [[AtLeastOnceDelivery.Pattern.sendUntilAck]] to send message,
  * or `!!` and `??`.
  *
  * Messages go through a manager, which forwards each of them to one awaiter per receiver.
  * Subclasses chain [[receive]]: `super.receive orElse { ... }`.
  */
trait AtLeastOnceDelivery extends Actor with ActorLogging {
  _: Actor =>
  /**
    * Manager named "alod_manager"
    */
  val manager = context.actorOf(Props(new Actor with ActorLogging {
    /**
      * One awaiter per receiver
      */
    val awaiting = mutable.Map[String, ActorRef]()

    log.debug(s"Manager init")

    /**
      * Forward messages to the receiver's awaiter, created on first use, and acks to the sender's awaiter
      */
    override def receive: Receive = {
      case s: Sending =>
        // Awaiters are keyed by the receiver's path string, so every send to the same path reuses
        // one awaiter.
        val ref = awaiting.get(pathToString(s.ref.path)) match {
          case Some(awaiter) =>
            log.debug(s"Send to '${pathToString(s.ref.path)}', existing awaiter")
            awaiter
          case _ =>
            log.debug(s"Send to '${pathToString(s.ref.path)}', new awaiter created")
            // The actor's dispatcher must be an akka Dispatcher, otherwise this cast throws. The
            // map check above keeps the child name unique.
            val awaiter = context.actorOf(Props(new Awaiter(false, resendInterval, maxNumRetries)).withDispatcher(context.dispatcher.asInstanceOf[Dispatcher].id), s"alod_awaiter_${pathToString(s.ref.path)}")
            awaiting += pathToString(s.ref.path) -> awaiter
            awaiter
        }
        ref forward s
      case aa: AtLeastOnceAck =>
        // Acks are routed by the sender's path, else to the awaiter the ack names, as when the
        // receiver sits behind a proxy and so acks from another path.
        (awaiting get pathToString(sender.path) getOrElse aa.originalSender) forward aa
      case other =>
        log error s"${pathToString(self.path)} $other"
    }
  }).withDispatcher(context.dispatcher.asInstanceOf[Dispatcher].id), managerName)

  /**
    * Hands the payloads of each [[AtLeastOnceSend]] in order to receive, with the awaiter as
    * sender(), then acks it; nothing else is handled here.
    */
  override def receive: Receive = {
    case s: AtLeastOnceSend =>
      log.debug(s.toString)
      s.msgs foreach (m => receive.applyOrElse(m.msg, unhandled))
      ack(s, sender())
  }

  /**
    * Override to change resend interval from [[AtLeastOnceDelivery.defaultResendInterval]]
    */
  val resendInterval: FiniteDuration = defaultResendInterval

  /**
    * Override to change max number of retries from [[AtLeastOnceDelivery.defaultMaxNumRetries]]
    */
  val maxNumRetries: Int = defaultMaxNumRetries
}
