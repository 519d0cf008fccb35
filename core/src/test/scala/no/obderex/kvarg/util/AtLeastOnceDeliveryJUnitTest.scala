/*
 * Tests the at-least-once delivery mixin by sending between Node actors in a fresh actor system
 * per test instance and checking both what a TestProbe receives and which debug log events appear.
 * The Silent logger prints nothing, while the logs probe subscribes to every LogEvent, so awaitLog
 * can wait for exact log lines and check which actor's path logged them. Each test builds its
 * nodes by name, which works because every test gets its own system, shut down after it.
 */
package no.obderex.kvarg.util

import akka.actor._
import akka.event.Logging
import akka.pattern.{AskTimeoutException, pipe}
import akka.testkit.{TestKit, TestProbe}
import akka.util.Timeout
import com.typesafe.config.ConfigFactory
import no.obderex.kvarg.util.AtLeastOnceDelivery._
import org.junit.Assert._
import org.junit.{After, Test}

import scala.concurrent.Await
import scala.concurrent.duration._

object AtLeastOnceDeliveryJUnitTest {
  /**
   * Prints nothing; the tests read the log events from the event stream.
   */
  class Silent extends Actor {
    def receive = {
      // Akka waits for this reply when it starts a configured logger; without it the system start
      // times out, and every other message is dropped.
      case _: Logging.InitializeLogger => sender() ! Logging.LoggerInitialized
      case _ =>
    }
  }
}

class AtLeastOnceDeliveryJUnitTest {
  /**
   * DEBUG is needed because the ack, resend and give-up lines awaited below are logged at debug
   * level; stdout-loglevel OFF keeps the startup output quiet too.
   */
  val system = ActorSystem("alod", ConfigFactory.parseString("akka { loggers = [\"no.obderex.kvarg.util.AtLeastOnceDeliveryJUnitTest$Silent\"], loglevel = DEBUG, stdout-loglevel = OFF }"))
  val probe = TestProbe()(system)
  val logs = TestProbe()(system)
  // Subscribed before any node exists, so no log event of a test can be missed.
  system.eventStream.subscribe(logs.ref, classOf[Logging.LogEvent])

  @After def after(): Unit = TestKit.shutdownActorSystem(system)

  /**
   * Sends what it is told to by !! or ??, answers "reply!" and "reply!!" by ! and !!, ignores
   * "silent" and passes everything else and the replies to probe.
   */
  class Node(override val resendInterval: FiniteDuration, override val maxNumRetries: Int) extends AtLeastOnceDeliveryDefault {
    import context.dispatcher
    /**
     * The mixin's own receive is tried first, so its delivery protocol messages never reach the
     * cases below.
     */
    override def receive = super.receive orElse {
      case (to: ActorRef, "tell", msg) => to !! msg
      case (to: ActorRef, "send", msg) => to.send(msg, this)
      // The ask's Future is piped to probe, so probe gets the reply itself, or a Status.Failure if
      // the ask fails.
      case (to: ActorRef, "ask", msg) => (to ?? msg) pipeTo probe.ref
      case "reply!" => sender() ! "by !"
      case "reply!!" => sender() !! "by !!"
      case "silent" =>
      case msg => probe.ref ! msg
    }
  }

  /**
   * With a 5 second resend and 5 retries, no resend happens within a normal test's waits unless a
   * test passes shorter values.
   */
  def node(name: String, resend: FiniteDuration = 5.seconds, retries: Int = 5) = system.actorOf(Props(new Node(resend, retries)), name)

  def awaitLog(text: String): Logging.LogEvent =
    // fishForMessage skips non-matching events for up to 3 seconds and returns Any, hence the
    // cast.
    logs.fishForMessage(3.seconds, text) { case e: Logging.LogEvent => e.message == text }.asInstanceOf[Logging.LogEvent]

  @Test def tellIsAckedThroughTheManager(): Unit = {
    node("a") ! ((node("b"), "tell", "hello"))
    probe.expectMsg("hello")
    // The ack is logged by an awaiter under the sender's manager child, named from the receiver's
    // path, e.g. /user/b gives alod_awaiter_user_b.
    assertTrue(awaitLog("Message 0 acked").logSource.endsWith("/user/a/alod_manager/alod_awaiter_user_b"))
    // send goes the same way
    node("c") ! ((node("d"), "send", "hi"))
    probe.expectMsg("hi")
    assertTrue(awaitLog("Message 0 acked").logSource.endsWith("/user/c/alod_manager/alod_awaiter_user_d"))
  }

  @Test def unackedSendIsResentWithNewIdUntilGivenUp(): Unit = {
    // With a 50 ms resend and 1 retry, and probe never acking, "x" goes out as id 0, is resent
    // once as id 1, then dropped.
    node("a", 50.millis, 1) ! ((probe.ref, "tell", "x"))
    probe.expectMsgPF() { case AtLeastOnceSend(Seq(Tell(_, "x", _)), 0, _) => }
    probe.expectMsgPF() { case AtLeastOnceSend(Seq(Tell(_, "x", _)), 1, _) => }
    awaitLog("Message 0 not acked, resending as 1")
    awaitLog("Message 1 not acked after 1 retries, giving up")
    probe.expectNoMessage(150.millis)
  }

  @Test def messagesSentWhileUnackedGoTogetherAfterTheAck(): Unit = {
    val a = node("a")
    Seq("1", "2", "3") foreach (m => a ! ((probe.ref, "tell", m)))
    val first = probe.expectMsgPF() { case s @ AtLeastOnceSend(Seq(Tell(_, "1", _)), 0, _) => s }
    // Waiting for the log line about "3" makes sure all three messages were handled before the
    // ack.
    awaitLog(s"Still awaiting unacked id 0, postponing send of 3 to ${pathToString(probe.ref.path)}")
    // probe acks as the receiver, back to the awaiter that sent the batch.
    ack(first, probe.lastSender)(probe.ref)
    // The postponed "2" and "3" travel together in one send under the next id, 1.
    probe.expectMsgPF() { case AtLeastOnceSend(Seq(Tell(_, "2", _), Tell(_, "3", _)), 1, _) => }
  }

  @Test def askIsAnsweredByTellAndByAtLeastOnceTell(): Unit = {
    val (a, b) = (node("a"), node("b"))
    a ! ((b, "ask", "reply!"))
    probe.expectMsg("by !")
    a ! ((b, "ask", "reply!!"))
    probe.expectMsg("by !!")
  }

  @Test def askFromOutsideAnActorUsesATemporaryAwaiter(): Unit = {
    // With no sender, ?? makes a temporary top-level awaiter (/user/$a) that stops once answered.
    assertEquals("by !", Await.result(node("b").??("reply!")(Actor.noSender, system), 3.seconds))
    assertTrue(awaitLog("Awaiter died").logSource.endsWith("/user/$a"))
  }

  @Test def askWithoutReplyFailsAfterItsTimeout(): Unit = {
    // "silent" is never answered, so the 100 ms ask timeout fails the Future well inside the 3
    // second Await.
    val reply = node("b").??("silent")(Actor.noSender, system, Timeout(100.millis))
    assertThrows(classOf[AskTimeoutException], () => Await.result(reply, 3.seconds))
    awaitLog("Unreplied messages were not replied to")
  }
}
