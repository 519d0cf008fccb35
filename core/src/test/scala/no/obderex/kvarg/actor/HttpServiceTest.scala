/*
 * Route tests for HttpService, built over a single Tick domain with the listener probe as its tick
 * service. http() creates the service in a TestActorRef and returns its route, so most requests
 * run through the route test kit; bindAndReport is the test that actually binds a port. Shared
 * fixtures include session and page managers, a temporary web directory holding index.html, and a
 * CSRF cookie and header pair that POSTs need. The tests cover binding and boot reports, cookie
 * sessions and their timeout, header-carried pages, comet polling, SPNEGO and LDAP authentication,
 * static files, and path normalising.
 */
package no.obderex.kvarg.actor

import java.net.{InetAddress, ServerSocket}
import java.nio.file.Files

import akka.actor.{ActorRef, Props}
import akka.http.scaladsl.Http
import akka.http.scaladsl.model.StatusCodes._
import akka.http.scaladsl.model.{HttpHeader, HttpRequest}
import akka.http.scaladsl.model.headers._
import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.server.{AuthorizationFailedRejection, ExceptionHandler, Route}
import akka.http.scaladsl.testkit.{RouteTest, RouteTestTimeout, TestFrameworkInterface}
import akka.http.scaladsl.unmarshalling.Unmarshal
import akka.testkit.{TestActorRef, TestProbe}
import com.softwaremill.session.{HeaderConfig, SessionConfig, SessionManager, SessionResult}
import com.tresata.akka.http.spnego.Token
import com.typesafe.config.{Config, ConfigFactory}
import io.circe.syntax._
import io.circe.{Decoder, Encoder, Json}
import no.obderex.kvarg.actor.CometActor.CometSend
import no.obderex.kvarg.filter.Filter
import no.obderex.kvarg.json.Codec._
import no.obderex.kvarg.message.{InitFailure, InitSuccess, SaveReply}
import no.obderex.kvarg.model.Page
import no.obderex.kvarg.patch.{Patch, Patcher, Pvalue}
import no.obderex.kvarg.util.DomainsRouter
import org.junit.Assert._
import org.junit.{After, Test}
import shapeless.{::, HNil}

import scala.concurrent.Await
import scala.concurrent.duration._

object HttpServiceTest {
  case class Tick(n: Int, id: Option[Long] = None)
  case class TickServices(tickService: ActorRef)
  /**
   * One service whose domain holds only Tick, matching the single field of TickServices.
   */
  type Domains = (Tick :: HNil) :: HNil
  /**
   * Writes each set value of a patch as a string under its field name, so tick(2) encodes as
   * {"n":"2"}, the form the comet test expects.
   */
  implicit val tickPatchEncoder: Encoder[Patch[Tick]] = Encoder.instance(_.poptions.collect { case (k, Pvalue(v)) ⇒ k.name -> v.toString }.asJson)
  /**
   * These decoders and the SaveReply encoder are needed for the router to be derived, and they
   * always fail or write null.
   */
  implicit val tickPatchDecoder: Decoder[Patch[Tick]] = Decoder.failedWithMessage("unused")
  implicit val tickFilterDecoder: Decoder[Filter[Tick]] = Decoder.failedWithMessage("unused")
  implicit val tickSaveReplyEncoder: Encoder[SaveReply[Tick]] = Encoder.instance(_ ⇒ Json.Null)
  /**
   * A patch that sets only n.
   */
  def tick(n: Int) = Patch(Map(Symbol("n") -> Pvalue(n)), Patcher[Tick])
  val mkDomainsRouter = {
    import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport._
    import io.circe.generic.auto._
    DomainsRouter[Domains]
  }
}

class HttpServiceTest extends RouteTest with TestFrameworkInterface {
  import HttpServiceTest._
  def failTest(msg: String) = throw new AssertionError(msg)
  /**
   * Rethrows every exception, so a failure fails the test instead of turning into an error
   * response.
   */
  def testExceptionHandler = ExceptionHandler { case e ⇒ throw e }
  @After def down(): Unit = cleanUp()

  implicit val routeTimeout = RouteTestTimeout(5.seconds)
  /**
   * A one-second max age lets the sessions test see its SessionTimeout well within its five-second
   * wait.
   */
  val sessionConfig = SessionConfig.default("s" * 64).copy(sessionMaxAgeSeconds = Some(1L))
  val sessionManager = new SessionManager[String](sessionConfig)
  /**
   * Pages travel in the Set-Page and Page headers, with a key of their own, apart from the cookie
   * session.
   */
  val pageManager = new SessionManager[String](SessionConfig.default("p" * 64).copy(sessionHeaderConfig = HeaderConfig("Set-Page", "Page")))
  val listener = TestProbe()
  val sessionService = system.actorOf(Props(new SessionService(listener.ref, listener.ref, List(listener.ref), sessionConfig)))
  val cometService = system.actorOf(Props(new CometService(listener.ref)))
  val webDir = Files.createTempDirectory("web")
  Files.write(webDir.resolve("index.html"), "hi".getBytes)
  val csrfToken = sessionManager.csrfManager.createCookie().value
  /**
   * Sends the same token both as the XSRF-TOKEN cookie and as the X-XSRF-TOKEN header, which is
   * what a POST needs to pass the CSRF check.
   */
  val csrf = addHeaders(Cookie("XSRF-TOKEN" -> csrfToken), RawHeader("X-XSRF-TOKEN", csrfToken))

  /**
   * Port 0 by default; the inner route "gone" fails with NoSuchElementException, which the web
   * test expects to come back as 404 with the body "gone".
   */
  def http(boot: ActorRef = TestProbe().ref, port: Int = 0, spnego: Option[Config] = None, auth: ActorRef = listener.ref): Route =
    TestActorRef[HttpService[Domains]](Props(new HttpService(mkDomainsRouter(TickServices(listener.ref)), boot,
      sessionService, cometService, auth, sessionConfig, sessionManager, pageManager, "127.0.0.1", port, Some("app"),
      Some(webDir.toFile), spnego, cometTimeout = 5.seconds, innerRoute = path("gone")(failWith(new NoSuchElementException("gone"))))))
      .underlyingActor.route()

  /**
   * Matches only SessionResult.Decoded, so any other result throws a MatchError and fails the
   * test.
   */
  def decoded(sm: SessionManager[String], token: String) = sm.clientSessionManager.decode(token) match { case SessionResult.Decoded(s) ⇒ s }

  /** Asks for a new page, and gives its id and header token */
  def newPage(route: Route, page: Seq[HttpHeader] = Nil): (String, String) =
    Post("/app/rest/restClient").withHeaders(page) ~> csrf ~> route ~> check {
      val token = header("Set-Page").get.value
      // The body's id must equal the page that the Set-Page token decodes to.
      assertEquals(s"""{"id":"${decoded(pageManager, token)}"}""", responseAs[String])
      (decoded(pageManager, token), token)
    }

  @Test def bindAndReport(): Unit = {
    // Finds a free port by binding a socket to port 0, reading the port, and closing the socket.
    val port = { val s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")); try s.getLocalPort finally s.close() }
    val boot = TestProbe()
    http(boot.ref, port)
    boot.expectMsg(InitSuccess)
    // A GET to restClient needs no page or CSRF token and answers {}.
    val response = Http().singleRequest(Get(s"http://127.0.0.1:$port/app/rest/restClient")).flatMap(Unmarshal(_).to[String])
    assertEquals("{}", Await.result(response, 5.seconds))
    // A second service on the port that is already bound reports InitFailure.
    http(boot.ref, port)
    boot.expectMsg(InitFailure)
  }

  @Test def sessions(): Unit = {
    val route = http()
    // A POST without the CSRF header is refused
    Post("/app/rest/restClient") ~> route ~> check { assertEquals(Forbidden, status) }
    def cookie(request: HttpRequest) =
      // Returns the value of the _sessiondata cookie that the response sets, and fails if no such
      // cookie is set.
      request ~> route ~> check { headers.collectFirst { case `Set-Cookie`(c) if c.name == "_sessiondata" ⇒ c.value }.get }
    val c = cookie(Get("/app/rest/restClient"))
    val s = decoded(sessionManager, c)
    // Each new client gets a session of its own, also where the directive is built once
    val ensured = SessionService.ensureSession(sessionManager, sessionService, system.dispatcher, system)(complete(_))
    def newSession = Get() ~> ensured ~> check { responseAs[String] }
    assertNotEquals(newSession, newSession)
    // The cookie session is touched, not replaced
    assertEquals(s, decoded(sessionManager, cookie(Get("/app/rest/restClient") ~> addHeader(Cookie("_sessiondata" -> c)))))
    // Skips the other messages until the listener gets the timeout for session s, which the
    // one-second max age triggers.
    listener.fishForMessage(5.seconds) { case m ⇒ m == SessionService.SessionTimeout(s) }
  }

  @Test def pages(): Unit = {
    val route = http()
    // Without a page, rest and poll are refused
    Get("/app/rest/props") ~> route ~> check { assertEquals(Forbidden, status) }
    val (page, token) = newPage(route)
    // The page that the request carries is touched, not replaced
    assertEquals(page, newPage(route, List(RawHeader("Page", token)))._1)
  }

  @Test def comet(): Unit = {
    val route = http()
    val (page, token) = newPage(route)
    // One request value is reused for both polls, so both carry the same page.
    val poll = Get("/app/poll") ~> addHeader(RawHeader("Page", token))
    // Sent while the poll waits; the page's own change does not come back to it
    system.scheduler.scheduleOnce(300.millis) {
      cometService ! CometSend("tick", tick(1), Some(Page(page, "")))
      cometService ! CometSend("tick", tick(2), Some(Page("other", "")))
    }
    val events = poll ~> route ~> check { responseAs[String] }
    // Each event is a pair of its name and an object keyed by its type name, followed by an ack.
    assertTrue(events, events.startsWith("""{"events":[["tick",{"tick":{"n":"2"}}]],"ack":"""))
    // A poll that does not ack them gets the same events again
    poll ~> route ~> check { assertEquals(events, responseAs[String]) }
  }

  @Test def auth(): Unit = {
    val server = AuthServiceTest.ldap()
    val boot = TestProbe()
    val authService = system.actorOf(Props(new AuthService(boot.ref, 3.seconds, "127.0.0.1", "cn=admin", "secret", "dc=test", Some("test"), Some(server.getListenPort))))
    boot.expectMsg(InitSuccess)
    // SPNEGO's user is looked up in LDAP; no such user is refused
    val route = http(spnego = Some(ConfigFactory.empty), auth = authService)
    val page = addHeader(RawHeader("Page", newPage(route)._2))
    // The user goes in a Negotiate Authorization header, and the test expects that user to be
    // looked up in LDAP.
    def props(user: String) = Get("/app/rest/props") ~> page ~> addHeader(RawHeader("Authorization", s"Negotiate $user")) ~> route
    val erl = { import io.circe.generic.auto._; AuthService.Props(AuthService.Auth("erl002", "Erl", "Lid", Nil, 7, "erl@test.no")).asJson.noSpaces }
    props("erl002@TEST") ~> check { assertEquals(erl, responseAs[String]) }
    props("nobody@TEST") ~> check { assertEquals(Forbidden, status) }
    // Without credentials the client is asked to negotiate
    Get("/app/rest/props") ~> page ~> route ~> check {
      assertEquals(Unauthorized, status)
      assertEquals("Negotiate", header[`WWW-Authenticate`].get.challenges.head.scheme)
    }
    // An expired token is rejected
    Get() ~> AuthService.authByToken(Token("erl002@TEST", 0), authService, 3.seconds)(a ⇒ complete(a.email)) ~> check {
      assertEquals(List(AuthorizationFailedRejection), rejections)
    }
    server.shutDown(true)
    // A directory that cannot start TLS gets no bind, so the boot fails
    val plain = AuthServiceTest.ldap(startTls = false)
    system.actorOf(Props(new AuthService(boot.ref, 3.seconds, "127.0.0.1", "cn=admin", "secret", "dc=test", Some("test"), Some(plain.getListenPort))))
    boot.expectMsg(InitFailure)
    plain.shutDown(true)
    // An inactive AuthService authenticates no one, and still reports success
    val inactive = system.actorOf(Props(new AuthService(boot.ref, 3.seconds, "", "", "", "", active = false)))
    boot.expectMsg(InitSuccess)
    boot.send(inactive, AuthService.AuthByUser("erl002"))
    boot.expectMsg(AuthService.AuthResponse(None))
  }

  @Test def web(): Unit = {
    val route = http()
    Get("/app/index.html") ~> route ~> check { assertEquals("hi", responseAs[String]) }
    // The favicon at the root is redirected under the app prefix.
    Get("/favicon.ico") ~> route ~> check {
      assertEquals(TemporaryRedirect, status)
      assertEquals("/app/favicon.ico", header[Location].get.uri.path.toString)
    }
    // Repeated slashes and a trailing slash still reach restClient.
    Get("/app//rest///restClient/") ~> route ~> check { assertEquals("{}", responseAs[String]) }
    val page = addHeader(RawHeader("Page", newPage(route)._2))
    // Without SPNEGO, props holds an empty Auth.
    val props = { import io.circe.generic.auto._; AuthService.Props(AuthService.Auth.empty).asJson.noSpaces }
    Get("/app/rest/props") ~> page ~> route ~> check { assertEquals(props, responseAs[String]) }
    Get("/app/rest/gone") ~> page ~> route ~> check { assertEquals((NotFound, "gone"), (status, responseAs[String])) }
  }
}
