/*
 * Runs a scripted end-to-end check of at-least-once delivery between two actors in one actor
 * system, driven from the App body. The body sends one step's messages and then blocks in
 * waitOrFail on that step's latch. Meanwhile Logger, the only logger configured for the system,
 * receives every DEBUG event. It uses the shared waitCount to know the current step, flips that
 * step's flags as the expected log lines appear, and releases the latch once all of them are set.
 * Testy plays both node1 and node2: it holds back some deliveries and replies by plain tell, !! or
 * ??. Steps must run in order, because message ids and anonymous actor names carry over from one
 * step to the next.
 */
import java.util.concurrent.{CountDownLatch, TimeUnit}
import java.util.concurrent.atomic.{AtomicInteger, AtomicReference}
import akka.actor.{Actor, ActorRef, ActorSystem, Props}
import akka.dispatch.RequiresMessageQueue
import akka.event.{Logging, LoggerMessageQueueSemantics}
import akka.pattern._
import akka.util.Timeout
import com.typesafe.config.ConfigFactory
import no.obderex.kvarg.util.AtLeastOnceDelivery.{AtLeastOnceSend, pattern}
import no.obderex.kvarg.util.{AtLeastOnceDelivery, AtLeastOnceDeliveryDefault}

import scala.collection.concurrent.TrieMap
import scala.collection.mutable.ArrayBuffer
import scala.concurrent.duration._

object AtLeastOnceDeliveryTest extends App {
  /**
   * Must equal the number of steps: it sizes assertions, and pass throws once waitCount reaches
   * it.
   */
  val numTests = 11
  /**
   * Index of the step under test, shared by the App thread, which advances it in waitOrFail, and
   * Logger, which reads it to pick the checks. An event is judged against whichever step is
   * current when Logger handles it, so a late event from an earlier step is tested against the
   * next step's patterns.
   */
  var waitCount = new AtomicInteger(0)

  /**
   * Commands for node1 that make it forward msg to node2 by at-least-once tell or ask.
   */
  case class DoTell(msg: Any)
  case class DoAsk(msg: Any)

  /**
   * Set by Logger during initialization, so that the App body's onComplete callbacks can post
   * Logging.Debug events straight to it; those events carry the source AtLeastOnceDeliveryTest$
   * that steps 7 to 10 look for.
   */
  val logger: AtomicReference[ActorRef] = new AtomicReference[ActorRef]()

  /**
   * Receives every log event of the system; Akka requires this message-queue semantics of any
   * logger actor.
   */
  class Logger extends Actor with RequiresMessageQueue[LoggerMessageQueueSemantics] {
    /**
     * Releases the current step's latch. The count-of-one check prints the message only once, even
     * though pass runs again on each later event of a completed step.
     */
    def pass(): Unit = {
      val wc = waitCount.get
      val assertion: CountDownLatch = assertions.getOrElse(wc, throw new RuntimeException("No more assertions! Fix numTests."))
      if (1 == assertion.getCount) {
        println(s"Counting down test $wc")
        assertion.countDown()
      }
    }
    /**
     * One flag array per step, sized to that step's number of expected log lines; a flag stays
     * true once set, so the expected lines may arrive in any order.
     */
    def fillFalse: Int => ArrayBuffer[Boolean] = n => ArrayBuffer.fill(n)(false)
    val t0 = fillFalse(3)
    val t1 = fillFalse(7)
    val t2 = fillFalse(6)
    val t3 = fillFalse(3)
    val t4 = fillFalse(3)
    val t5 = fillFalse(2)
    val t6 = fillFalse(5)
    val t7 = fillFalse(3)
    val t8 = fillFalse(6)
    val t9 = fillFalse(6)
    val t10 = fillFalse(3)

    override def receive: Receive = {
      // Akka's logger handshake: the system waits for LoggerInitialized before it routes events
      // here.
      case _: Logging.InitializeLogger =>
        logger.set(self)
        sender() ! Logging.LoggerInitialized
      case e: Logging.LogEvent =>
        println(s".........$e")
        waitCount.get match {
          case 0 => e match {
            // Step 0: node1's awaiter for node2 sends test_message_1, node2 receives it wrapped as
            // AtLeastOnceSend with id 0, and node1's manager logs the ack.
            case e if e.logSource.endsWith("alod_awaiter_user_node2") && e.message.toString.startsWith("Send Tell(test_message_1") => t0(0) = true
            case e if e.logSource.endsWith("node2") && e.message.toString.startsWith("AtLeastOnceSend(0") && e.message.toString.contains("test_message_1") => t0(1) = true
            case e if e.logSource.contains("node1/alod_manager") && e.message.toString.startsWith("Message 0 acked") => t0(2) = true
            case _ =>
          }
            if (t0.forall(_ == true)) pass()
          case 1 =>
            e match {
              // Step 1, worked ids: test_message_2 takes id 1, and messages 3 and 4 are postponed
              // while id 1 is unacked. They then go out together as id 2, which node2 sees as one
              // AtLeastOnceSend holding both.
              case e if e.logSource.endsWith("node1/alod_manager/alod_awaiter_user_node2") =>
                e.message.toString match {
                  case "Still awaiting unacked id 1, postponing send of test_message_3 to user_node2" => t1(0) = true
                  case "Still awaiting unacked id 1, postponing send of test_message_4 to user_node2" => t1(1) = true
                  case "Message 1 acked" => t1(2) = true
                  case "Message 2 acked" => t1(4) = true
                  case _ =>
                }
              case e if e.logSource.endsWith("node2") =>
                e.message.toString match {
                  case m if m.startsWith("AtLeastOnceSend") && m.contains("test_message_3") && m.contains("test_message_4") => t1(3) = true
                  // Catches later node2 lines that name each message alone; the batch case above
                  // has already taken the line that names both.
                  case m if m.contains("test_message_3") => t1(5) = true
                  case m if m.contains("test_message_4") => t1(6) = true
                  case _ =>
                }
              case _ =>
            }
            if (t1.forall(_ == true)) pass()
          case 2 =>
            e match {
              // Step 2: node2 drops test_message_5 four times (msg5count 1 to 4), so ids 3 to 6 go
              // unacked, and the fifth send, id 7, gets through and is acked.
              case e if e.message.toString.startsWith("Message 3 not acked") => t2(0) = true
              case e if e.message.toString.startsWith("Message 4 not acked") => t2(1) = true
              case e if e.message.toString.startsWith("Message 5 not acked") => t2(2) = true
              case e if e.message.toString.startsWith("Message 6 not acked") => t2(3) = true
              case e if e.logSource.endsWith("node2") &&
                e.message.toString.startsWith("AtLeastOnceSend(7") &&
                e.message.toString.contains("test_message_5") => t2(4) = true
              case e if e.logSource.contains("node1") =>
                e.message.toString match {
                  case "Message 7 acked" => t2(5) = true
                  case _ =>
                }
              case _ =>
            }
            if (t2.forall(_ == true)) pass()
          case 3 =>
            e match {
              // Asks continue node1's id sequence, so test_message_6 travels as id 8; node2
              // replies with a plain tell.
              case e if e.logSource.endsWith("node1/alod_manager/alod_awaiter_user_node2") && e.message.toString.startsWith("Send Ask(test_message_6") => t3(0) = true
              case e if e.logSource.endsWith("node2") && e.message.toString.startsWith("AtLeastOnceSend(8") && e.message.toString.contains("test_message_6") => t3(1) = true
              case e if e.logSource.endsWith("node1") && e.message.toString.contains("test_message_6_reply") => t3(2) = true
              case _ =>
            }
            if (t3.forall(_ == true)) pass()
          case 4 =>
            e match {
              case e if e.logSource.endsWith("node1/alod_manager/alod_awaiter_user_node2") && e.message.toString.startsWith("Send Ask(test_message_7") => t4(0) = true
              // Same checks as step 3, but with id 9 and a reply sent with !!.
              case e if e.logSource.endsWith("node2") && e.message.toString.startsWith("AtLeastOnceSend(9") && e.message.toString.contains("test_message_7") => t4(1) = true
              case e if e.logSource.endsWith("node1") && e.message.toString.contains("test_message_7_reply") => t4(2) = true
              case _ =>
            }
            if (t4.forall(_ == true)) pass()
          case 5 =>
            e match {
              // Logged by the test_message_9 case of Testy.receive before it replies.
              case e if e.logSource.endsWith("node2") && e.message.toString.startsWith("got test_message_9") => t5(0) = true
              case e if e.logSource.endsWith("node1") =>
                // e.message is matched as a whole, so it must equal exactly the Try text that
                // DoAsk's onComplete logs.
                e.message match {
                  case "Success(test_message_9_reply)" => t5(1) = true
                  case _ =>
                }
              case _ =>
            }
            if (t5.forall(_ == true)) pass()
          case 6 =>
            e match {
              case e if e.logSource.endsWith("node1") &&
                e.message == "Success(test_message_10_reply)" => t6(0) = true // Replies from an alod_tell of a previous ask can be received and success is returned to the caller
              // Ask ids keep counting from step 5, where test_message_8 and 9 took ids 10 and 11.
              // So test_message_10 goes out as id 12, and the postponed 11 and 12 share id 13.
              case e if e.logSource.endsWith("node2") &&
                e.message.toString.startsWith("AtLeastOnceSend(13") &&
                e.message.toString.contains("Ask(test_message_11") &&
                e.message.toString.contains("Ask(test_message_12")=> t6(1) = true // Multiple messages from a previous ask will be resent
              case e if e.logSource.endsWith("node1") &&
                e.message == "Success(test_message_11_reply)" => t6(2) = true
              case e if e.logSource.endsWith("node1") &&
                e.message == "Success(test_message_12_reply)" => t6(3) = true
              case e if e.logSource.endsWith("node2/alod_manager/alod_awaiter_user_node1_alod_manager_alod_awaiter_user_node2") &&
                e.message == "Message 3 acked" => t6(4) = true // Ack with reply from previous ask is detected
              case _ =>
            }
            if (t6.forall(_ == true)) pass()
          case 7 =>
            e match {
              // Step 7 asks from the App body rather than from an actor, so the ask runs under an
              // unnamed top-level actor. Akka names these $a, $b and so on in creation order,
              // which is why each later step expects the next letters.
              case e if e.logSource.endsWith("user/$a") && e.message == "Message 0 acked" => t7(0) = true
              // Matches the Logging.Debug events that the App body's onComplete posts under this
              // object's simple class name.
              case e if e.logSource.endsWith("AtLeastOnceDeliveryTest$") &&
                e.message.toString.contains("test_message_13_reply") => t7(1) = true
              case e if e.logSource.endsWith("user/$a") && e.message == "Awaiter died" => t7(2) = true
              case _ =>
            }
            if (t7.forall(_ == true)) pass()
          case 8 =>
            e match {
              case e if e.logSource.endsWith("AtLeastOnceDeliveryTest$") &&
                e.message.toString.contains("test_message_14_reply") => t8(0) = true
              case e if e.logSource.endsWith("AtLeastOnceDeliveryTest$") &&
                e.message.toString.contains("test_message_15_reply") => t8(1) = true
              case e if e.logSource.endsWith("AtLeastOnceDeliveryTest$") &&
                e.message.toString.contains("test_message_16_reply") => t8(2) = true
              // Each of step 8's three asks has its own unnamed actor, $b to $d, and each must log
              // that its awaiter died.
              case e if e.logSource.endsWith("user/$b") && e.message == "Awaiter died" => t8(3) = true
              case e if e.logSource.endsWith("user/$c") && e.message == "Awaiter died" => t8(4) = true
              case e if e.logSource.endsWith("user/$d") && e.message == "Awaiter died" => t8(5) = true
              case _ =>
            }
            if (t8.forall(_ == true)) pass()
          case 9 =>
            e match {
              case e if e.logSource.endsWith("AtLeastOnceDeliveryTest$") &&
                e.message.toString.contains("test_message_17_reply") => t9(0) = true
              case e if e.logSource.endsWith("AtLeastOnceDeliveryTest$") &&
                e.message.toString.contains("test_message_18_reply") => t9(1) = true
              case e if e.logSource.endsWith("AtLeastOnceDeliveryTest$") &&
                e.message.toString.contains("test_message_19_reply") => t9(2) = true
              case e if e.logSource.endsWith("user/$e") && e.message == "Awaiter died" => t9(3) = true
              case e if e.logSource.endsWith("user/$f") && e.message == "Awaiter died" => t9(4) = true
              case e if e.logSource.endsWith("user/$g") && e.message == "Awaiter died" => t9(5) = true
              case _ =>
            }
            if (t9.forall(_ == true)) pass()
          case 10 =>
            e match {
              case e if e.logSource.endsWith("AtLeastOnceDeliveryTest$") &&
                e.message.toString.contains("test_message_20_reply") => t10(0) = true
              // node2 answers test_message_20 with an at-least-once ask of its own. The awaiter
              // named after $h logs the ack, then logs that the unreplied messages went
              // unanswered.
              case e if e.logSource.endsWith("alod_awaiter_user_$h") && e.message == "Message 0 acked" => t10(1) = true
              case e if e.logSource.endsWith("alod_awaiter_user_$h") && e.message == "Unreplied messages were not replied to" => t10(2) = true
              case _ =>
            }
            if (t10.forall(_ == true)) pass()
          case _ =>
        }
    }
  }

  /**
   * Blocks the App thread for up to wait milliseconds on the current step's latch, then advances
   * waitCount. A timeout, or a step with no latch, ends the run through fail. The 300 ms default
   * must cover all of a step's sends and resends.
   */
  def waitOrFail(wait: Long = 300): Unit = {
    val wc = waitCount.get
    if (!assertions.getOrElse(wc, fail()).await(wait, TimeUnit.MILLISECONDS))
      throw fail()
    println(s"Test $wc passed")
    waitCount.incrementAndGet()
  }

  /**
   * Behaviour shared by node1 and node2; only node1 is sent DoTell and DoAsk, so node2 in those
   * cases is the other actor.
   */
  class Testy extends AtLeastOnceDeliveryDefault {
    import context.dispatcher
    import AtLeastOnceDelivery._
    /**
     * Keeps retries frequent, so that step 2's held-back sends and the final delivery fit inside
     * the 300 ms step timeout.
     */
    override val resendInterval: FiniteDuration = 5.millis

    /**
     * Shadows the object's implicit ActorSystem, which with context made the implicit
     * ActorRefFactory of !! and ?? ambiguous here.
     */
    private[this] val ac = context

    /**
     * Counts how many times this actor has swallowed test_message_5; only node2 ever receives it,
     * so only node2's counter moves.
     */
    var msg5count = 0

    /**
     * The hold-back case is tried before super.receive, so the library never handles those four
     * sends and they stay unacked. After that, super.receive takes the library's own messages, and
     * only what it leaves reaches the cases below.
     */
    override def receive = ({
        // node2 holds back test_message_5 four times before handling it
        case AtLeastOnceSend(Seq(Tell(_, "test_message_5", _)), _, _) if msg5count < 4 =>
          msg5count += 1
          log.debug(s"Node2 holding back msg5 $msg5count times")
      }: Receive) orElse super.receive orElse {
        case DoTell(msg) =>
          log.debug(s"${self.path.name}: Do send '$msg'")
          node2 !! msg
        // The completed Try is logged as Success(...) or Failure(...); steps 5 and 6 match that
        // exact text.
        case DoAsk(msg) =>
          (node2 ?? msg).onComplete(d => log.debug(s"$d"))
        case "test_message_6" =>
          log.debug("got test_message_6, replying")
          sender() ! "test_message_6_reply"
        case "test_message_7" =>
          log.debug("got test_message_7, replying with alod_tell")
          // Replying with !! rather than ! sends the reply back to node1 as an at-least-once tell.
          sender() !! "test_message_7_reply"
        case "test_message_8" =>
          log.debug("got test_message_8, replying")
          sender() ! "test_message_8_reply"
        case "test_message_9" =>
          log.debug("got test_message_9, replying")
          sender() ! "test_message_9_reply"
        case "test_message_10" =>
          log.debug("got test_message_10, replying with alod_tell")
          sender() !! "test_message_10_reply"
        case "test_message_11" =>
          log.debug("got test_message_11, replying with alod_tell")
          sender() !! "test_message_11_reply"
        case "test_message_12" =>
          log.debug("got test_message_12, replying with alod_tell")
          sender() !! "test_message_12_reply"
        case "test_message_13" =>
          log.debug("got test_message_13, replying")
          sender() ! "test_message_13_reply"
        case "test_message_14" =>
          log.debug("got test_message_14, replying")
          sender() ! "test_message_14_reply"
        case "test_message_15" =>
          log.debug("got test_message_15, replying")
          sender() ! "test_message_15_reply"
        case "test_message_16" =>
          log.debug("got test_message_16, replying")
          sender() ! "test_message_16_reply"
        case "test_message_17" =>
          log.debug("got test_message_17, replying with alod_tell")
          sender() !! "test_message_17_reply"
        case "test_message_18" =>
          log.debug("got test_message_18, replying")
          sender() ! "test_message_18_reply"
        case "test_message_19" =>
          log.debug("got test_message_19, replying")
          sender() ! "test_message_19_reply"
        case "test_message_20" =>
          log.debug("got test_message_20, replying with alod_ask")
          // Local implicit Timeout for this ?? only; step 10 expects this ask to go unreplied and
          // looks for the resulting log line.
          implicit val timeout = Timeout(100.millis)
          sender() ?? "test_message_20_reply"
        // Fallback that logs any message not handled above, together with its sender's name.
        case msg =>
          log.debug(s"${self.path.name}: '$msg' from ${sender().path.name}")
      }
  }

  /**
   * One single-count latch per step, keyed 0 to numTests - 1. It is created before the ActorSystem
   * below, which matters because Logger reads it as soon as events arrive.
   */
  val assertions = TrieMap(Array.fill(numTests)(new CountDownLatch(1)).zipWithIndex map(_.swap): _*)
  /**
   * Terminates the actor system and throws, so the App stops at the failing step; its Nothing type
   * lets it serve as the getOrElse default in waitOrFail.
   */
  def fail(): Nothing = {
    ac.terminate()
    throw new RuntimeException(s"Test failed at step ${waitCount.get()}")
  }

  /**
   * Logger is loaded by class name, hence the $ of the enclosing object, and the DEBUG level lets
   * the library's debug lines reach it. The disp dispatcher is a PinnedDispatcher, which gives
   * each node its own thread.
   */
  implicit val ac = ActorSystem("test", ConfigFactory.parseString("""
      |akka {
      |  loggers = ["AtLeastOnceDeliveryTest$Logger"]
      |  loglevel = "DEBUG"
      |}
      |disp {
      |    executor = thread-pool-executor
      |    type = PinnedDispatcher
      |    thread-pool-executor.allow-core-timeout=off
      |}
    """.stripMargin))
  import ac.dispatcher

  /**
   * The names node1 and node2 are what Logger's logSource checks match on.
   */
  val node1 = ac.actorOf(Props(
    new Testy()
  ).withDispatcher("disp"),
    "node1"
  )
  val node2 = ac.actorOf(Props(
    new Testy()
  ).withDispatcher("disp"),
    "node2"
  )

  // Each group of sends below forms one step and is followed by waitOrFail, so this order must
  // match the step numbers in Logger.receive.
  node1 ! DoTell("test_message_1")
  waitOrFail()
  node1 ! DoTell("test_message_2")
  node1 ! DoTell("test_message_3")
  node1 ! DoTell("test_message_4")
  waitOrFail()
  node1 ! DoTell("test_message_5")
  waitOrFail()
  node1 ! DoAsk("test_message_6")
  waitOrFail()
  node1 ! DoAsk("test_message_7")
  waitOrFail()
  node1 ! DoAsk("test_message_8")
  node1 ! DoAsk("test_message_9")
  waitOrFail()
  node1 ! DoAsk("test_message_10")
  node1 ! DoAsk("test_message_11")
  node1 ! DoAsk("test_message_12")
  waitOrFail()
  (node2 ?? "test_message_13") onComplete {
    // Posts the outcome straight to Logger as a Debug event, where steps 7 to 10 find the reply
    // text under this object's simple class name.
    d => logger.get ! Logging.Debug(getClass.getSimpleName, getClass, d.toString)
  }
  waitOrFail()
  (node2 ?? "test_message_14") onComplete {
    d => logger.get ! Logging.Debug(getClass.getSimpleName, getClass, d.toString)
  }
  (node2 ?? "test_message_15") onComplete {
    d => logger.get ! Logging.Debug(getClass.getSimpleName, getClass, d.toString)
  }
  (node2 ?? "test_message_16") onComplete {
    d => logger.get ! Logging.Debug(getClass.getSimpleName, getClass, d.toString)
  }
  waitOrFail()
  (node2 ?? "test_message_17") onComplete {
    d => logger.get ! Logging.Debug(getClass.getSimpleName, getClass, d.toString)
  }
  (node2 ?? "test_message_18") onComplete {
    d => logger.get ! Logging.Debug(getClass.getSimpleName, getClass, d.toString)
  }
  (node2 ?? "test_message_19") onComplete {
    d => logger.get ! Logging.Debug(getClass.getSimpleName, getClass, d.toString)
  }
  waitOrFail()

  {
    // Scoped by the block, so the 100 ms timeout applies only to this ask.
    implicit val timeout = Timeout(100.millis)
    (node2 ?? "test_message_20") onComplete {
      d => logger.get ! Logging.Debug(getClass.getSimpleName, getClass, d.toString)
    }
  }
  waitOrFail()
  // Shuts down the system once every step has passed.
  ac.terminate()
}
