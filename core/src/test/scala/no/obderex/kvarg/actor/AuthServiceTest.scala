/*
 * Tests the directory-backed auth actor against an in-memory directory server that listens on
 * loopback at an ephemeral port and offers StartTLS with a freshly generated self-signed
 * certificate. The actor system installs the custom Logger, whose behaviour the test then replaces
 * so that a "Born" log event runs doAuth for erl002 and completes a promise. The service is built
 * as an anonymous subclass that records itself and releases a latch after preStart. The test
 * checks one known and one unknown user, then shuts down both the server and the system.
 */
package no.obderex.kvarg.actor

import akka.actor.{ActorSystem, _}
import akka.actor.Actor.Receive
import akka.dispatch.RequiresMessageQueue
import akka.event.LoggerMessageQueueSemantics
import akka.event.Logging.{LogEvent, _}
import akka.pattern.ask
import akka.util.Timeout
import com.typesafe.config.ConfigFactory
import com.unboundid.ldap.listener.{InMemoryDirectoryServer, InMemoryDirectoryServerConfig, InMemoryListenerConfig, SelfSignedCertificateGenerator}
import com.unboundid.util.ssl.{KeyStoreKeyManager, SSLUtil}
import org.junit.Assert._
import org.junit.Test

import scala.concurrent.{Await, Promise}
import scala.concurrent.duration.DurationInt

object AuthServiceTest {

  /**
   * Answers the logger start-up handshake. Any partial function it receives becomes its new
   * behaviour, and it replies with the actor instance itself so the test can hold it.
   */
  class Logger extends Actor with RequiresMessageQueue[LoggerMessageQueueSemantics] {
    override def receive: Receive = {
      case InitializeLogger(_)                       ⇒ sender() ! LoggerInitialized
      case newBehavior: PartialFunction[Any, Unit]   ⇒ {
        context.become(newBehavior)
        sender() ! this
      }
      case l: LogEvent => println(s".........${l}")
      case x              ⇒ println("Bad stuff: " + x)
    }
  }

  /** A self-signed certificate for the directory, in a key store that the JVM trusts */
  lazy val keyStore = {
    val (file, pin) = { val k = SelfSignedCertificateGenerator.generateTemporarySelfSignedCertificate("AuthServiceTest", "PKCS12"); (k.getFirst, k.getSecond) }
    // Clients in this JVM trust the generated certificate through these properties. Because the
    // value is lazy, they are set once, on first use.
    System.setProperty("javax.net.ssl.trustStore", file.getPath)
    System.setProperty("javax.net.ssl.trustStorePassword", new String(pin))
    new SSLUtil(new KeyStoreKeyManager(file, pin, "PKCS12", null), null)
  }

  /** A directory on 127.0.0.1 at an ephemeral port, with admin "cn=admin@test" and user erl002 */
  def ldap(startTls: Boolean = true): InMemoryDirectoryServer = {
    val config = new InMemoryDirectoryServerConfig("dc=test")
    // A null schema turns off schema checking, so the "user" objectClass and the attributes below
    // are accepted without definitions.
    config.setSchema(null)
    config.addAdditionalBindCredentials("cn=admin@test", "secret")
    // Port 0 lets the OS choose a free port; the test reads it back later with getListenPort.
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getByName("127.0.0.1"), 0,
      if (startTls) keyStore.createSSLSocketFactory() else null))
    val server = new InMemoryDirectoryServer(config)
    server.add("dn: dc=test", "objectClass: domain", "dc: test")
    server.add("dn: cn=erl002,dc=test", "objectClass: user", "sAMAccountName: erl002", "givenName: Erl", "sn: Lid", "departmentNumber: 7", "mail: Erl@Test.no")
    server.startListening()
    server
  }

}

class AuthServiceTest {

  import AuthServiceTest._

  @Test def testAuth(): Unit = {
    val server = ldap()
    val authed = Promise[Option[AuthService.Auth]]()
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
    var logger: Logger = null
    var authService: AuthService = null
    val logHandler: Receive = {
      case l: LogEvent ⇒ {
        println(l.message)
        // Only the "Born" event starts authentication, and authService must already be set by
        // then. doAuth runs on the logger's thread.
        if ("Born" == l.message.toString) {
          val auth = authService.doAuth("erl002")
          println(auth)
          // trySuccess lets any later "Born" event pass without throwing on the already completed
          // promise.
          authed.trySuccess(auth)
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

      override def receive: Receive = {
        case x ⇒ println(s"bad stuff: receiver got: $x")
      }
    }))

    val preStartDone = new java.util.concurrent.CountDownLatch(1)

    ac.actorOf(Props(new AuthService(receiverRef, to, "127.0.0.1", "cn=admin", "secret", "dc=test", Some("test"), Some(server.getListenPort)) {
      // This runs in the constructor, so the shared var is filled before preStart and before any
      // log event can reach doAuth.
      authService = this

      override def preStart(): Unit = {
        super.preStart()
        preStartDone.countDown()
      }
    }), "authService")

    try {
      // Waits at most one second; the await result is ignored.
      preStartDone.await(to.duration.length, to.duration.unit)
      // The user has no memberOf, and so no roles
      assertEquals(Some(AuthService.Auth("erl002", "Erl", "Lid", Nil, 7, "erl@test.no")), Await.result(authed.future, 5.seconds))
      // A name with no matching entry must give None.
      assertEquals(None, authService.doAuth("nobody"))
    } finally {
      // The argument true also closes open client connections.
      server.shutDown(true)
      ac.terminate()
    }
  }
}
