/*
 * An Akka actor looks users up in an LDAP directory, and its companion object wraps those lookups
 * as akka-http directives. At start-up the actor asks itself to bind as the admin, which checks
 * the settings, and reports InitSuccess or InitFailure to the boot service. Each AuthByUser opens
 * a new StartTLS, admin-bound connection, searches by account name, closes the connection and
 * turns exactly one matching entry into an Auth. The directives ask the actor and provide the Auth
 * or reject the request. An inactive actor answers every request negatively.
 */
package no.obderex.kvarg.actor

import akka.actor.{Actor, ActorLogging, ActorRef}
import akka.event.LoggingAdapter
import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.server._
import akka.pattern.{ask, pipe}
import akka.util.Timeout
import com.tresata.akka.http.spnego.{SpnegoDirectives, Token}
import com.typesafe.config.Config
import com.unboundid.ldap.sdk._
import com.unboundid.ldap.sdk.extensions.StartTLSExtendedRequest
import com.unboundid.util.ssl.SSLUtil
import no.obderex.kvarg.actor.AuthService._
import no.obderex.kvarg.message.{InitFailure, InitSuccess}

import scala.jdk.CollectionConverters._
import scala.util.{Success, Try}

class AuthService(
    bootService: ActorRef,
    timeout: Timeout,
    hostname: String,
    adminUser: String,
    adminPassword: String,
    baseDN: String,
    userPrincipalName: Option[String] = None,
    port0: Option[Int] = None,
    active: Boolean = true
) extends Actor
    with ActorLogging {

  import context.dispatcher

  /**
   * Supplies the timeout to the ask in preStart.
   */
  implicit def to: Timeout = timeout

  /**
   * With adminUser "svc" and no userPrincipalName, hostname "dir" gives adminPrincipal "svc@dir".
   */
  val upn = userPrincipalName.getOrElse(hostname)
  val port = port0.getOrElse(389)
  val adminPrincipal = adminUser + "@" + upn

  /**
   * Every answer here is negative, so the directives reject and the boot check never binds.
   */
  val inactive: Receive = {
    case BindAdmin =>
      sender ! BindAdminResponse(false)
    case _: AuthBySession =>
      sender ! AuthResponse(None)
    case _: AuthByUser =>
      sender ! AuthResponse(None)
  }

  override def preStart(): Unit = {
    log.info("Born")
    super.preStart()
    // The reply from receive's BindAdmin case is mapped to an init message and piped to
    // bootService; a failed or timed-out ask is piped on as a failure instead.
    if (active)
      (self ? BindAdmin)
        .collect {
          case BindAdminResponse(true) => InitSuccess
          case _ => InitFailure
        }
        .pipeTo(bootService)
    else {
      log.info("Inactive")
      // Switching behaviour before reporting success means every later message is answered by
      // inactive.
      context.become(inactive)
      bootService ! InitSuccess
    }
  }

  override def postStop(): Unit = {
    log.info("Died")
  }

  override def receive: Receive = {
    case BindAdmin =>
      // Opens and binds a connection only to close it; any exception on the way yields false.
      sender ! BindAdminResponse(Try(createAdminBoundConnection().close()).isSuccess)

    case AuthBySession(session) =>
      log.debug(s"Auth by session: $session")
      // Sessions never authenticate, so the auth directive always falls through to SPNEGO.
      sender ! AuthResponse(None)

    case AuthByUser(user) =>
      log.debug(s"Auth by user: $user")
      // The LDAP round trip runs inside receive, so requests are handled one at a time and block
      // this actor until done.
      val maybeAuth = doAuth(user)
      log.debug(s"Auth response: $maybeAuth")
      sender ! AuthResponse(maybeAuth)

    // No reply is sent, so an asking caller waits until its timeout.
    case msg => log.info(s"Unhandled message: $msg")
  }

  /**
   * Returns an open, bound connection that the caller must close; on any failure the socket is
   * closed before the exception is rethrown.
   */
  def createAdminBoundConnection(): LDAPConnection = {
    val connection = new LDAPConnection(hostname, port)
    try {
      // TLS starts before the bind, so the admin's password never crosses in the clear; the
      // server's certificate must be trusted by the JVM
      val startTls = connection.processExtendedOperation(new StartTLSExtendedRequest(new SSLUtil().createSSLContext()))
      if (startTls.getResultCode != ResultCode.SUCCESS) throw new LDAPException(startTls)
      connection.bind(adminPrincipal, adminPassword)
    } catch {
      case e: Exception =>
        connection.close()
        throw e
    }
    connection
  }

  /**
   * Any exception becomes None through toOption, and flatten merges it with processSearch's own
   * None.
   */
  def doAuth(user0: String): Option[Auth] = {
    Try {
      // A Kerberos-style "alice@REALM" becomes "alice"; a name without '@' is kept whole.
      val user = user0.split('@').head

      val connection = createAdminBoundConnection()

      // the user name is escaped so it cannot alter the filter
      val searchRequest = new SearchRequest(
        baseDN,
        SearchScope.SUB,
        s"(&(sAMAccountName=${Filter.encodeValue(user)})(objectClass=user))"
      )
      // The result holds its entries, so the connection closes right after the search, even one that throws
      val searchRes = try connection.search(searchRequest) finally connection.close()

      processSearch(user, searchRes)
    }
      .toOption
      .flatten
  }

  /**
   * Yields Some only when the search succeeded with exactly one entry; an attribute absent from
   * the entry is held as null in attrMap.
   */
  def processSearch(username: String, res: SearchResult): Option[Auth] = {
    try {
      if (ResultCode.SUCCESS != res.getResultCode) {
        log.warning("Unsuccessfull auth for user {}", username)
        None
      } else {
        if (res.getEntryCount != 1) {
          log.warning("Wrong number of entry counts. Expected 1, got {}", res.getEntryCount)
          None
        } else {
          res.getSearchEntries.asScala.headOption.map { resultEntry =>
            val attrMap = List(
              "givenName",
              "sn",
              "memberOf",
              "mail",
              "info",
              "departmentNumber",
              "extensionAttribute11",
              "telephoneNumber",
              "mobile",
              "otherMobile",
              "homePhone",
              "ipPhone"
            ).map(key => key -> resultEntry.getAttribute(key)).toMap
            // A missing givenName or sn makes getValue throw, which the catch below turns into
            // None.
            val firstname = attrMap("givenName").getValue
            val lastname = attrMap("sn").getValue
            // "CN=Admins,OU=Groups" becomes [["CN","Admins"],["OU","Groups"]]; a user with no
            // memberOf gets no groups.
            val memberOfs: Array[Array[Array[String]]] = Option(attrMap("memberOf")).fold(Array.empty[String])(_.getValues).map(_.split(",").map(_.split("=")))
            val roles = memberOfs.flatMap(
                _.map(_.toList)
                  .collect {
                    // Every CN part of a DN counts, so "CN=Admins,CN=Users" yields ADMINS and
                    // USERS before filtering by roleNames.
                    case "CN" :: group :: _ => group.toUpperCase()
                  }
                  .filter(roleNames.contains)
              )
              .map(Role)
              .toList
            // A missing or non-numeric departmentNumber gives -1, and a missing mail gives "".
            val distrikt = Try(attrMap("departmentNumber").getValue.toInt).toOption.getOrElse(-1)
            val mail = Try(attrMap("mail").getValue.toLowerCase).toOption.getOrElse("")
            // The username is the realm-stripped name passed in, not a value read from the
            // directory.
            Auth(username, firstname, lastname, roles, distrikt, mail)
          }
        }
      }
    } catch {
      case e: Exception =>
        log.error(e, s"Unknown error processing search results:")
        None
    }
  }
}

object AuthService {

  case class Props(auth: AuthService.Auth)

  /**
    * Encapsulates authentication data.
    *
    * @param username  username
    * @param roles List of [[no.obderex.kvarg.actor.AuthService.Role]]s
    */
  case class Auth(
      username: String,
      firstname: String,
      lastname: String,
      roles: List[Role],
      distrikt: Int,
      email: String
  )

  object Auth {
    /**
     * The fixed identity provided when no SPNEGO config exists, holding a role for every name in
     * roleNames.
     */
    val empty = Auth(
      "dummyUser",
      "dummyFirstname",
      "dummyLastname",
      AuthService.roleNames.map(AuthService.Role(_)),
      6,
      "dummy@email.com"
    )
  }

  case class Role(name: String)

  val roleNames: List[String] = List.empty

  sealed trait Message

  case object BindAdmin extends Message

  case class BindAdminResponse(ok: Boolean = true)

  case class AuthByUser(user: String) extends Message

  case class AuthBySession(session: String) extends Message

  case class AuthResponse(
      auth: Option[Auth]
  )

  /**
   * A successful reply with Some provides the Auth; None, a timeout or a reply of another type all
   * become AuthorizationFailedRejection.
   */
  def processAuthResponse(
      authMessage: AuthService.Message,
      authService: ActorRef,
      timeout: Timeout
  ): Directive1[AuthService.Auth] = {
    implicit def to: Timeout = timeout
    onComplete((authService ? authMessage).mapTo[AuthService.AuthResponse]).flatMap {
      case Success(AuthService.AuthResponse(Some(auth))) => provide(auth)
      case _ => reject(AuthorizationFailedRejection).toDirective[Tuple1[Auth]]
    }
  }

  /**
    * Directive to extract [[no.obderex.kvarg.actor.AuthService.Auth]] from either session or spnego token.
    * Provides the empty auth when there is no spnego config.
    */
  def auth(
      session: String,
      authService: ActorRef,
      spnegoConfig: Option[Config],
      timeout: Timeout,
      log: LoggingAdapter
  ): Directive1[Auth] = {
    if (spnegoConfig.isEmpty) {
      log.debug(s"Spnego config empty, providing empty auth: ${Auth.empty}")
      provide(Auth.empty)
    } else {
      // If the session directive rejects, the request is retried with SPNEGO negotiation.
      authBySession(session, authService, timeout) | SpnegoDirectives
        .spnegoAuthenticate(spnegoConfig.get)
        .flatMap(token => authByToken(token, authService, timeout))
    }
  }

  def authByToken(
      token: Token,
      authService: ActorRef,
      timeout: Timeout
  ): Directive1[Auth] = {
    // An expired token is rejected without asking the actor.
    if (token.expired()) {
      println(s"token expired TODO correct rejection: $token")
      reject(AuthorizationFailedRejection).toDirective[Tuple1[Auth]]
    } else {
      // The principal keeps its realm here; doAuth strips it before searching.
      authByUser(token.principal(), authService, timeout)
    }
  }

  def authByUser(
      user: String,
      authService: ActorRef,
      timeout: Timeout
  ): Directive1[Auth] =
    processAuthResponse(AuthByUser(user), authService, timeout)

  def authBySession(
      session: String,
      authService: ActorRef,
      timeout: Timeout
  ): Directive1[Auth] =
    processAuthResponse(AuthBySession(session), authService, timeout)
}
