package no.obderex.kvarg.actor

import akka.actor.{ActorSystem, _}
import akka.dispatch.RequiresMessageQueue
import akka.event.LoggerMessageQueueSemantics
import akka.event.Logging.{LogEvent, _}
import akka.pattern.ask
import akka.util.Timeout
import com.typesafe.config.ConfigFactory

import scala.concurrent.Await
import scala.concurrent.duration.DurationInt

object AuthServiceTest {

  class Logger extends Actor with RequiresMessageQueue[LoggerMessageQueueSemantics] {
    override def receive: Receive = {
      // Akka waits for LoggerInitialized during startup; without this reply the logger fails to
      // start and system creation is held up.
      case InitializeLogger(_)                       ⇒ sender() ! LoggerInitialized
      case newBehavior: PartialFunction[Any, Unit]   ⇒ {
        context.become(newBehavior)
        // Replying with the instance lets the test hold the Logger object itself rather than only
        // its ActorRef.
        sender() ! this
      }
      case l: LogEvent => println(s".........${l}")
      case x              ⇒ println("Bad stuff: " + x)
    }
  }

}

class AuthServiceTest {

  import AuthServiceTest._

  def testAuth(): Unit = {
    implicit val ac = ActorSystem(
      "authServiceTest_testAuth",
      ConfigFactory.parseString(
        """
        |akka {
        |  loggers = ["no.obderex.kvarg.actor.AuthServiceTest$Logger"]
        |  loglevel = "DEBUG"
        |}
        |disp {
        |    executor = thread-pool-executor
        |    type = PinnedDispatcher
        |    thread-pool-executor.allow-core-timeout=off
        |}
      """.stripMargin))

    implicit val to: Timeout = 1 second

    Thread.sleep(1000)
    var receiver: Actor = null
    var logger: Logger = null
    var authService: AuthService = null
    val logHandler: Receive = {
      case l: LogEvent ⇒ {
        println(l.message)
        // authService must already be assigned when a "Born" event arrives, or doAuth throws
        // NullPointerException.
        if ("Born" == l.message.toString) {
          val auth = authService.doAuth("erl002")
          println(auth)
        }
      }
      case x                  ⇒ println("logHandler: " + x)
    }

    // Hand the new behaviour to the system logger, which replies with itself
    logger = Await.result(
      Await.result(
        ac.actorSelection("/system/log1-AuthServiceTest$Logger").resolveOne(),
        to.duration) ? logHandler,
      to.duration).asInstanceOf[Logger]

    val receiverRef = ac.actorOf(Props(new Actor with ActorLogging {
      receiver = this

      override def receive: Receive = {
        case x ⇒ println(s"bad stuff: receiver got: $x")
      }
    }))

    val preStartDone = new java.util.concurrent.CountDownLatch(1)

    ac.actorOf(Props(new AuthService(receiverRef, to, "localhost", "", "", "") {
      // Captures the actor instance during construction, before preStart runs.
      authService = this

      override def preStart(): Unit = {
        super.preStart()
        preStartDone.countDown()
      }
    }), "authService")

    // Blocks until preStart has finished or the one-second timeout passes.
    preStartDone.await(to.duration.length, to.duration.unit)
  }
}
