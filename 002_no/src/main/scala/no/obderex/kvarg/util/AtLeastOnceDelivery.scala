package no.obderex.kvarg.util

import akka.actor._
import akka.dispatch.Dispatcher
import akka.util.Timeout
import no.obderex.kvarg.message.ID
import no.obderex.kvarg.util.AtLeastOnceDelivery._

import scala.collection.mutable
import scala.concurrent.duration._
import scala.language.postfixOps

object AtLeastOnceDelivery {
  private[kvarg] case class Send(ref: ActorRef, msg: ID, onBehalfOf: Actor)
  private[kvarg] case class SendUntilAck(to: ActorRef, msg: ID, onBehalfOf: Actor, _resendInterval: Option[FiniteDuration], _maxNumRetries: Option[Int]) {
    /**
     * The fallback is read on each access, so a None uses whatever default is current at that
     * moment.
     */
    def resendInterval = _resendInterval getOrElse defaultResendInterval

    def maxNumRetries = _maxNumRetries getOrElse defaultMaxNumRetries
  }

  sealed trait AtLeastOnceAck {
    val originalSender: ActorRef
    val id: ID
  }

  case class AtLeastOnceAckToSender private(originalSender: ActorRef, id: ID) extends AtLeastOnceAck

  case class AtLeastOnceAckToManager private(originalSender: ActorRef, id: ID) extends AtLeastOnceAck

  case class AtLeastOnceReceipt private(receiver: ActorPath, msg: ID)

  val defaultTimeout = Timeout(5 seconds)
  val defaultResendInterval: FiniteDuration = 5 seconds
  /**
   * Mutable and shared, so changing it alters the default for every later send that gives no
   * explicit retry count.
   */
  var defaultMaxNumRetries = 5

  class Pattern(target: ActorRef) {
    /**
      * Pattern that uses [[akka.actor.ActorRef.!]].
      */
    def send(msg: Any, snd: Actor)
            (implicit timeout: Timeout = defaultTimeout): Unit = target ! Send(target, wrap(snd, msg), snd)

    /**
      * Pattern that uses [[akka.actor.ActorRef.tell]] with the sending actor as sender.
      */
    def sendUntilAck(msg: Any, snd: Actor, resendInterval: FiniteDuration = defaultResendInterval, maxNumRetries: Int = defaultMaxNumRetries)
    : Unit = target.tell(SendUntilAck(target, wrap(snd, msg), snd, Some(resendInterval), Some(maxNumRetries)), snd.self)
  }

  implicit def pattern(target: ActorRef): Pattern = new Pattern(target)

  /**
   * For example, the path elements user, a and b become "user_a_b". Awaiter and manager names are
   * built from this.
   */
  def pathToString(path: ActorPath): String = path.elements.mkString("_")
}

/**
  * Send messages with at-least-once delivery semantics to destinations.
  *
  * Use [[AtLeastOnceDelivery.Pattern.send]] or [[AtLeastOnceDelivery.Pattern.sendUntilAck]] to send message
  *
  * Messages go through a manager, which forwards each of them to one awaiter per receiver.
  */
trait AtLeastOnceDelivery extends Actor with ActorLogging {
  _: Actor =>
  /**
    * Manager named "alod_" followed by self.path.elements.mkString("_")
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
      case s: Send =>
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
        // Acks are routed by the sender's path, so an ack from an actor that was never sent to is
        // dropped without a log.
        awaiting get pathToString(sender.path) foreach (_ forward aa)
      case other =>
        log error s"${pathToString(self.path)} $other"
    }
  }).withDispatcher(context.dispatcher.asInstanceOf[Dispatcher].id), s"alod_$path")

  /**
    * Override to change resend interval from [[AtLeastOnceDelivery.defaultResendInterval]]
    */
  val resendInterval: FiniteDuration = defaultResendInterval

  /**
    * Override to change max number of retries from [[AtLeastOnceDelivery.defaultMaxNumRetries]]
    */
  val maxNumRetries: Int = defaultMaxNumRetries

  private[this] def path = pathToString(context.self.path)
}
