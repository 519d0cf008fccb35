/*
 * Runs an Akka HTTP server inside an actor, which binds when it starts, tells the boot service
 * whether binding worked, and serves one route tree. Requests pass through error handling,
 * logging, CORS, a session check and slash clean-up before they reach the web-path prefix. Under
 * that prefix, REST and poll calls need a touched page and an auth result. If the main tree
 * rejects, static web content and a favicon redirect are tried. The companion object holds the
 * stateless directives and the path rewriting, and the class wires them to its injected actors,
 * session managers and timeouts.
 */
package no.obderex.kvarg.actor

import java.io.File

import akka.actor._
import akka.http.scaladsl.Http
import akka.http.scaladsl.model.StatusCodes._
import akka.http.scaladsl.model.Uri.Path
import akka.http.scaladsl.model.{HttpMethods, Uri}
import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.server._
import akka.stream.ActorMaterializer
import akka.util.Timeout
import cats.syntax.option._
import ch.megard.akka.http.cors.scaladsl.CorsDirectives._
import ch.megard.akka.http.cors.scaladsl.settings.CorsSettings
import com.softwaremill.session.{SessionConfig, SessionManager}
import com.typesafe.config.Config
import io.circe.Json
import io.circe.generic.auto._
import no.obderex.kvarg.message.{InitFailure, InitSuccess}
import no.obderex.kvarg.util.{DomainsRouter, PageDirectives, RichFutureOps}
import shapeless.HList

import scala.concurrent.duration._
import scala.util.{Failure, Success}

object HttpService {

  /**
   * Both the request URI and the unmatched path are rewritten, so every later matcher sees the
   * cleaned path; "/app//rest/" becomes "/app/rest".
   */
  val purgeSlashes: Directive0 =
    mapRequestContext { ctx ⇒
      ctx.mapRequest(r ⇒ r.withUri(r.uri.withPath(mapPath(r.uri.path))))
        .mapUnmatchedPath(mapPath)
    }

  val corsSettings =
    CorsSettings.defaultSettings.withAllowedMethods(List(
      HttpMethods.GET,
      HttpMethods.POST,
      HttpMethods.PATCH,
      HttpMethods.PUT,
      HttpMethods.DELETE,
      HttpMethods.OPTIONS))

  /**
   * Gets rejections from the inner directive and, if any of them are
   * AuthenticationFailedRejections, keeps only those; else, if any is an
   * AuthorizationFailedRejection (as from the CSRF or page check), keeps only those.
   * Otherwise the rejections are passed on unchanged.
   */
  val authFailHandler: Directive0 = mapRejections { rejections ⇒
    val maybeAuthFails = rejections.filter(_.isInstanceOf[AuthenticationFailedRejection])
    val forbidden = rejections.filter(_ == AuthorizationFailedRejection)
    // For rejections [MethodRejection, AuthorizationFailedRejection], only the
    // AuthorizationFailedRejection is left.
    if (maybeAuthFails.isEmpty)
      if (forbidden.isEmpty) rejections else forbidden
    else
      maybeAuthFails
  }

  /**
   * CORS rejections are turned into responses first, and anything else falls to the default
   * handler.
   */
  val rejectionHandler = corsRejectionHandler withFallback RejectionHandler.default

  /**
   * A NoSuchElementException becomes a 404 carrying its message; other exceptions are not matched
   * here.
   */
  val exceptionHandler = ExceptionHandler {
    case e: NoSuchElementException ⇒ complete(NotFound -> e.getMessage)
  }

  /**
   * handleRejections is outermost, so it sees the list after authFailHandler has filtered the
   * inner rejections.
   */
  val handleErrors = handleRejections(rejectionHandler) & authFailHandler & handleExceptions(exceptionHandler)

  def webPathDir(webPath: Option[String]): Directive0 =
    // With no web path, the request fails outright instead of being rejected.
    webPath.map(pathPrefix(_)).getOrElse(failWith(new RuntimeException("No web path")))

  def webContentRoute(webPath: Option[String], webContent: Option[File]) =
    webPathDir(webPath) {
      webContent.map(wc ⇒ getFromDirectory(wc.getAbsolutePath()))
        .getOrElse(failWith(new RuntimeException("No web content, or unreadable/corrupt part of web content")))
    } ~ (path("favicon.ico") & extractUri) { uri ⇒
      // A web path of "app" turns "/favicon.ico" into a temporary redirect to "/app/favicon.ico";
      // with no web path the route rejects.
      webPath.map { wp ⇒
        redirect(uri.withPath(Path(s"/$wp${uri.path.toString()}")), TemporaryRedirect)
      }.getOrElse(reject)
    }

  // Collapses repeated slashes and drops a trailing slash, keeping any ';' and '?' parts after the path
  def mapPath(path: Uri.Path) =
    if (!path.isEmpty) {
      val fullPath = path.toString
      val firstSemicolon = fullPath.indexOf(";")
      val firstQmark = fullPath.indexOf("?")
      // Trace of "/a//b/;x?y": the query split gives "?y", the parameter split gives ";x", the
      // slashes collapse to "/a/b/", the last slash is dropped, and the result is "/a/b;x?y".
      val (pathAndParams, reqParams) = if (-1 == firstQmark) (fullPath, "") else fullPath.splitAt(firstQmark)
      val (plainPath, pathParams) = if (-1 == firstSemicolon) (pathAndParams, "") else pathAndParams.splitAt(firstSemicolon)
      val pathSingleSlashes = plainPath.replaceAll("/+", "/")
      val pathNoLastSlash =
        // A path of only "/" is reduced to an empty path here.
        if (pathSingleSlashes.last == '/')
          pathSingleSlashes.substring(0, pathSingleSlashes.size - 1)
        else pathSingleSlashes
      Path(pathNoLastSlash + pathParams + reqParams)
    } else path
}

class HttpService[Domains <: HList](
  domainsRouter: DomainsRouter[Domains],
  bootService: ActorRef,
  sessionService: ActorRef,
  cometService: ActorRef,
  authService: ActorRef,
  sessionConfig: SessionConfig,
  sessionManager: SessionManager[String],
  pageManager: SessionManager[String],
  httpInterface: String = "0.0.0.0",
  httpPort: Int = 8080,
  webPath: Option[String] = None,
  webContent: Option[File] = None,
  spnegoConfig: Option[Config] = None,
  restTimeout: Timeout = Timeout(2 seconds),
  cometTimeout: Timeout,
  innerRoute: Route = reject) extends Actor with ActorLogging {
  import HttpService._
  import PageDirectives._
  import RichFutureOps._
  import akka.pattern.pipe

  /**
   * The system, materializer, timeout and dispatcher are implicit for Http(), the route
   * directives, asks and future callbacks.
   */
  implicit val ac = context.system
  implicit val materializer = ActorMaterializer()
  implicit val to = restTimeout
  implicit val ec = context.dispatcher

  /**
   * A bind result of Success reports InitSuccess and unbecomes back to receive. A Failure, or any
   * other message, reports InitFailure and the actor stays in this behaviour.
   */
  val initing: Receive = {
    case Success(_) ⇒
      log.info("Bound to {}:{}", httpInterface, httpPort)
      bootService ! InitSuccess
      context.unbecome()

    case Failure(ex) ⇒
      log.error("Could not bind to {}:{} because of: {}", httpInterface, httpPort, ex.getMessage())
      bootService ! InitFailure

    case any ⇒
      log.error(s"Initing - unknown message $any")
      bootService ! InitFailure
  }

  override def preStart {
    log.info("born")
    // initing has to be in place before bind(), so that the piped bind result is matched as
    // Success or Failure.
    context.become(initing)
    bind()
  }

  override def postStop() {
    log.info("died")
  }

  def bind() {
    Http().bindAndHandle(route(), httpInterface, httpPort).mapAll(identity).pipeTo(self)
  }

  import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport._

  def route() = handleErrors {
    logRequest("REQ") {
      logResult("RES") {
        cors(corsSettings) {
          SessionService.ensureSession(sessionManager, sessionService, ec, ac, to) {
            session ⇒
              log.info(s"SESSION: $session")
              purgeSlashes {
                webPathDir(webPath) {
                  // GET returns an empty JSON object, and POST gets or makes a page through
                  // ensurePage and returns its id.
                  path("rest" / "restClient") {
                    get {
                      complete(Json.obj())
                    } ~ (post & pathEndOrSingleSlash) {
                      ensurePage(session, pageManager) { page ⇒
                        complete(Json.obj("id" -> Json.fromString(page)))
                      }
                    }
                  } ~ pathPrefixTest("rest" | "poll") {
                    touchRequiredPage(session, pageManager) { page ⇒
                      AuthService.auth(session, authService, spnegoConfig, to, log) {
                        auth ⇒
                          pathPrefix("rest") {
                            // Domain routes are tried first, then "props", then innerRoute, which
                            // rejects by default.
                            domainsRouter.route(this, materializer, to, page.some) ~
                              path("props") {
                                complete(AuthService.Props(auth))
                              } ~
                              innerRoute
                          } ~
                            CometService.route(cometService, domainsRouter.encoders, page, cometTimeout, ec, ac, log)
                      }
                    }
                  }
                }
              }
          }
        } ~ webContentRoute(webPath, webContent)
      }
    }
  }

  /**
   * Once bound, the actor handles no messages and only logs them.
   */
  override def receive(): Receive = {
    case any ⇒ log.error(s"Unknown $any")
  }
}
