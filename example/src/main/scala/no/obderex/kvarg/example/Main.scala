package no.obderex.kvarg.example

import java.io.File

import akka.actor.{ActorRef, ActorSystem}
import akka.stream.Materializer
import akka.util.Timeout
import com.softwaremill.session.{HeaderConfig, SessionConfig, SessionManager}
import no.obderex.kvarg.actor._
import no.obderex.kvarg.refs.RefLookup
import no.obderex.kvarg.repo.Repos
import no.obderex.kvarg.util.{AtLeastOnceDeliveryDefault, DomainsRouter}
import shapeless.record._
import shapeless.{::, HList, HNil}

import scala.concurrent.Await
import scala.concurrent.duration._
import scala.util.{Failure, Success}

/** A domain's service: its Repos answer the routes' messages, loaded from and stored through DbService */
class RepoService(repos: Repos[_ <: HList], refLookups: Map[String, RefLookup[_, _]] = Map.empty) extends AtLeastOnceDeliveryDefault {
  val serviceRepos = repos.serviceRepos(this, 5.seconds, Materializer(context), refLookups)

  override def preStart(): Unit = serviceRepos.init()

  // After a crash the repos load again, without a second report to the finished boot
  override def postRestart(reason: Throwable): Unit = serviceRepos.init(Some(() ⇒ context.unbecome()))

  override def receive: Receive = super.receive orElse serviceRepos.receive()
}

object Main {
  type Domains = (Author :: HNil) :: (Book :: HNil) :: HNil

  /** The refs of the booted services, in boot order; each Bootable gets those booted before it */
  type Booted = Record.`'db -> ActorRef, 'session -> ActorRef, 'comet -> ActorRef, 'auth -> ActorRef, 'authors -> ActorRef, 'books -> ActorRef, 'http -> ActorRef`.T

  /** One service per domain of Domains, in the same order */
  case class Services(authors: ActorRef, books: ActorRef)

  val router = {
    import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport._
    import no.obderex.kvarg.json.Codec._
    DomainsRouter[Domains]
  }

  def main(args: Array[String]): Unit = {
    val system = ActorSystem("example")
    val config = system.settings.config
    val http = config.getConfig("kvarg.example.http")
    val timeout: Timeout = 5.seconds
    val sessionConfig = SessionConfig.fromConfig(config)
    val sessionManager = new SessionManager[String](sessionConfig)
    // Pages travel in headers: Set-Page in answers, Page in requests
    val pageManager = new SessionManager[String](sessionConfig.copy(sessionHeaderConfig = HeaderConfig("Set-Page", "Page")))

    // Without LDAP settings the AuthService answers no one; without SPNEGO settings the routes get the empty auth
    def authService(box: ActorRef) =
      if (!config.hasPath("kvarg.example.ldap")) new AuthService(box, timeout, "", "", "", "", active = false)
      else {
        val ldap = config.getConfig("kvarg.example.ldap")
        new AuthService(box, timeout, ldap.getString("host"), ldap.getString("admin-user"), ldap.getString("admin-password"),
          ldap.getString("base-dn"), Option.when(ldap.hasPath("upn"))(ldap.getString("upn")), Some(ldap.getInt("port")))
      }

    val booter = Booter[Booted](system, timeout = 60.seconds)
    val booted = booter(
      db = Bootable[Booted]((box, _) ⇒ new DbService(new ExampleDb {}, "h2", config, box)),
      session = Bootable[Booted]((box, b) ⇒ new SessionService(box, b('db), Nil, sessionConfig)),
      comet = Bootable[Booted]((box, _) ⇒ new CometService(box)),
      auth = Bootable[Booted]((box, _) ⇒ authService(box)),
      authors = Bootable[Booted]((box, b) ⇒ new RepoService(
        Repos[Author :: HNil](box, system.log, Some(b('db)), Some(b('comet)))(Author.check :: HNil))),
      // Saving a book asks the authors service for the book's author
      books = Bootable[Booted]((box, b) ⇒ new RepoService(
        Repos[Book :: HNil](box, system.log, Some(b('db)), Some(b('comet)))(Book.check :: HNil),
        Map("book" → Book.refs(Map('author → b('authors)))))),
      http = Bootable[Booted]((box, b) ⇒ new HttpService[Domains](router(Services(b('authors), b('books))), box,
        b('session), b('comet), b('auth), sessionConfig, sessionManager, pageManager,
        http.getString("interface"), http.getInt("port"), Some(http.getString("web-path")),
        Some(new File(http.getString("web-content"))),
        Option.when(config.hasPath("kvarg.example.spnego"))(config.getConfig("kvarg.example.spnego")),
        restTimeout = timeout, cometTimeout = 20.seconds))
    ).boot()

    Await.ready(booted, Duration.Inf).value.get match {
      case Success(_) ⇒
        system.log.info("Serving http://{}:{}/{}/index.html", http.getString("interface"), http.getInt("port"), http.getString("web-path"))
        Await.ready(system.whenTerminated, Duration.Inf)
      case Failure(e) ⇒
        system.log.error(e, "Boot failed")
        Await.ready(system.terminate(), 10.seconds)
        sys.exit(1)
    }
  }
}
