/*
 * Tests the REST routes that @mkRouter and the implicit DomainsRouter build for two domains: Seas
 * (Pirate and Pond) served by one Service actor and Hunters (PirateHunter) by another. TestProbes
 * receive the boot, database and comet messages, and the constructor scripts the database load so
 * that every test starts with pirate 7 only. The hunters service looks up pirateId refs in the
 * pirates service, so it is built after it. Each test sends requests through a route built by
 * routeOf and checks the JSON bodies, statuses and the messages the probes get.
 */
package no.obderex.kvarg.util

import akka.actor.{Actor, ActorLogging, ActorRef, Props}
import akka.http.scaladsl.model.StatusCodes._
import akka.http.scaladsl.model.{ContentTypes, HttpEntity}
import akka.http.scaladsl.testkit.{RouteTest, RouteTestTimeout, TestFrameworkInterface}
import akka.stream.{ActorMaterializer, Materializer}
import akka.testkit.{TestActorRef, TestProbe}
import akka.util.Timeout
import io.circe.Decoder
import no.obderex.kvarg.actor.CometActor.CometSend
import no.obderex.kvarg.actor.DbService
import no.obderex.kvarg.check.CheckOne
import no.obderex.kvarg.filter.Filter
import no.obderex.kvarg.http.mkRouter
import no.obderex.kvarg.message.InitSuccess
import no.obderex.kvarg.patch.{Patch, Pnone, Pvalue}
import no.obderex.kvarg.model.{Domain, Pirate, PirateHunter, Pond}
import no.obderex.kvarg.refs.{RefLookup, ServiceLookup}
import no.obderex.kvarg.repo.Repos
import org.junit.Assert._
import org.junit.{After, Test}
import shapeless.{::, HList, HNil}

import scala.concurrent.duration._
import RestTest._

object RestTest {
  /**
   * Seas and Hunters are each a domain, an HList of models; Domains lists the domains in the order
   * the routers use.
   */
  type Seas = Pirate :: Pond :: HNil
  type Hunters = PirateHunter :: HNil
  type Domains = Seas :: Hunters :: HNil
  /**
   * One service ref per domain of Domains, in the same order.
   */
  case class HuntServices(pirateService: ActorRef, pirateHunterService: ActorRef)

  object filters {
    import no.obderex.kvarg.filter.decoder._
    /**
     * The filter decoders are derived once here and imported into RestRoutes.
     */
    implicit val pirateFilter = implicitly[Decoder[Filter[Pirate]]]
    implicit val pondFilter = implicitly[Decoder[Filter[Pond]]]
    implicit val pirateHunterFilter = implicitly[Decoder[Filter[PirateHunter]]]
  }

  /** A domain's service actor, as an application writes it */
  class Service(repos: Repos[_ <: HList], refLookups: Map[String, RefLookup[_, _]] = Map.empty) extends AtLeastOnceDelivery {
    /**
     * The repos get this actor, a 3 second timeout and a materializer on this actor's context;
     * init runs in the constructor, so loading starts as soon as the actor is made.
     */
    val serviceRepos = repos.serviceRepos(this, Timeout(3.seconds), Materializer(context), refLookups)
    serviceRepos.init()
    override def receive = super.receive orElse serviceRepos.receive()
  }

  /**
   * The routes only need an actor to run under; Host has no behaviour of its own.
   */
  class Host extends Actor with ActorLogging { def receive = Actor.emptyBehavior }
}

/** The routers by @mkRouter, and by the implicit form */
@mkRouter[Domains] object RestRoutes {
  import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport._
  import io.circe.generic.extras.auto._
  import no.obderex.kvarg.json.Codec._
  import no.obderex.kvarg.json.JsonUtil.{circeCfg, circePrinter}
  import filters._
  /**
   * Built by implicit derivation rather than the annotation; the domains test uses it with
   * prefixedResponses.
   */
  val implicitForm = DomainsRouter[Domains]
}

class RestTest extends RouteTest with TestFrameworkInterface {
  def failTest(msg: String) = throw new AssertionError(msg)
  /**
   * Rethrows, so an exception in a route fails the test instead of becoming an error response.
   */
  def testExceptionHandler = akka.http.scaladsl.server.ExceptionHandler { case e ⇒ throw e }
  @After def down(): Unit = cleanUp()

  implicit val routeTimeout = RouteTestTimeout(5.seconds)
  /**
   * Three separate probes: the right-hand side is evaluated once per name.
   */
  val boot, db, comet = TestProbe()
  // Pirate 7 is loaded through DbService; pirate names must not be empty
  val pirates = system.actorOf(Props(new Service(Repos[Seas](boot.ref, dbService = Some(db.ref), cometService = Some(comet.ref))(
    CheckOne[Pirate](_.yell.nonEmpty, "Yell!") :: CheckOne[Pond](_ ⇒ true) :: HNil))))
  // The pirates service asks for its models' type names at start.
  db.expectMsg(DbService.Load("pirate", "pond"))
  // Only pirate 7 is loaded and no ponds, so the first new pirate gets id 8.
  db.reply(DbService.Loaded(Map("pirate" -> Seq(Pirate("Arr", Some(7))))))
  // A hunter's pirateId and pondyId refer to the pirates service
  val hunters = system.actorOf(Props(new Service(Repos[Hunters](boot.ref)(CheckOne[PirateHunter](_ ⇒ true) :: HNil),
    Map("pirateHunter" -> Domain.pirateHunterRefs(ServiceLookup[Domains, HuntServices].apply(HuntServices(pirates, null)))))))
  boot.expectMsg(InitSuccess)
  // Each service reports InitSuccess once loaded; waiting for both means the tests run only after
  // both loads.
  boot.expectMsg(InitSuccess)
  val host = TestActorRef[Host](Props(new Host)).underlyingActor
  /**
   * Taking the router as an argument lets tests pair the routes with other services.
   */
  def routeOf(router: DomainsRouter[Domains]) = router.route(host, ActorMaterializer(), Timeout(5.seconds))
  val route = routeOf(RestRoutes.mkRouter(HuntServices(pirates, hunters)))

  /**
   * The checks part of a reply for a pirate that passes its one check.
   */
  val valid = """"checkeds":[{"path":[],"valid":true,"messages":[]}]"""
  def json(s: String) = HttpEntity(ContentTypes.`application/json`, s)
  def body = responseAs[String]

  @Test def crud(): Unit = {
    Post("/pirates", json("""{"yell":"Yo"}""")) ~> route ~> check {
      // The new id is 8, one above the loaded pirate 7, in both the data and the diff.
      assertEquals(s"""{"data":{"yell":"Yo","id":8},"diff":{"yell":"Yo","id":8},$valid,"type":"SaveInserted"}""", body)
    }
    assertEquals(DbService.Insert(Pirate("Yo", Some(8))), db.expectMsgType[DbService.Insert])
    assertEquals("pirate", comet.expectMsgType[CometSend[_]].typeName)
    Get("/pirate/8") ~> route ~> check { assertEquals("""{"yell":"Yo","id":8}""", body) }
    // %5B and %5D are the URL-encoded brackets of filter[yell].
    Get("/pirates?filter%5Byell%5D=Arr") ~> route ~> check { assertEquals("""[{"yell":"Arr","id":7}]""", body) }
    // The path id wins over the body's
    Put("/pirates/8", json("""{"yell":"Ho","id":7}""")) ~> route ~> check {
      // The diff's id is null because the stored id 8 did not change; only yell did.
      assertEquals(s"""{"data":{"yell":"Ho","id":8},"diff":{"yell":"Ho","id":null},$valid,"type":"SaveUpdated"}""", body)
    }
    assertEquals(DbService.Upsert(Pirate("Ho", Some(8))), db.expectMsgType[DbService.Upsert])
    comet.expectMsgType[CometSend[_]]
    // An invalid pirate is answered with its checks and not stored
    Post("/pirates", json("""{"yell":""}""")) ~> route ~> check {
      // Nothing goes to the database for it: the next database message checked is the Remove.
      assertTrue(body, body.endsWith(""""checkeds":[{"path":[],"valid":false,"messages":["Yell!"]}],"type":"UpdateStashed"}"""))
    }
    Get("/pirates") ~> route ~> check { assertEquals("""[{"yell":"Arr","id":7},{"yell":"Ho","id":8}]""", body) }
    Delete("/pirates/8") ~> route ~> check { assertEquals(NoContent, status) }
    db.expectMsg(DbService.Remove("pirate", 8))
  }

  @Test def patches(): Unit = {
    // Not a whole pirate: stashed, or with stash=false stored as a patch
    Post("/pirates", json("{}")) ~> route ~> check { assertTrue(body, body.endsWith(""""type":"UpdateStashed"}""")) }
    Post("/pirates?stash=false", json("{}")) ~> route ~> check {
      // With stash=false the patch is stored under id 8; yell stays null and no checks run.
      assertEquals("""{"data":{"yell":null,"id":8},"diff":{"yell":null,"id":8},"checkeds":[],"type":"IncompletelyUpdated"}""", body)
    }
    // Only comet hears of the stored patch; the database's next message is the Insert below.
    comet.expectMsgType[CometSend[_]]
    // completes=false&patches=true lists just the stored patch, with only its id.
    Get("/pirates?completes=false&patches=true") ~> route ~> check { assertEquals("""[{"id":8}]""", body) }
    Patch("/pirates/8", json("""{"yell":"Late"}""")) ~> route ~> check { assertTrue(body, body.startsWith("""{"data":{"yell":"Late","id":8}""")) }
    // The patch that fills in yell completes pirate 8, which the database then gets as an Insert.
    assertEquals(DbService.Insert(Pirate("Late", Some(8))), db.expectMsgType[DbService.Insert])
    // A patch kept over pirate 8 is checked again under each later patch
    Patch("/pirates/8?commit=false&stash=false", json("""{"yell":""}""")) ~> route ~> check { assertTrue(body, body.endsWith(""""type":"IncompletelyUpdated"}""")) }
    Patch("/pirates/8", json("{}")) ~> route ~> check {
      // The empty patch adds nothing, yet the result with the kept empty yell fails the Yell!
      // check.
      assertTrue(body, body.endsWith(""""checkeds":[{"path":[],"valid":false,"messages":["Yell!"]}],"type":"UpdateStashed"}"""))
    }
  }

  // With patches in the database, a patch that is stored is persisted
  @Test def dbPatches(): Unit = {
    val patchDb = TestProbe()
    // A separate pirates service with database patches and an empty load, so its first id is 1.
    val service = system.actorOf(Props(new Service(Repos[Seas](boot.ref, dbService = Some(patchDb.ref), useDbPatches = true)(
      CheckOne[Pirate](_ ⇒ true) :: CheckOne[Pond](_ ⇒ true) :: HNil))))
    patchDb.expectMsgType[DbService.Load]
    patchDb.reply(DbService.Loaded(Map.empty))
    Post("/pirates?stash=false", json("{}")) ~> routeOf(RestRoutes.mkRouter(HuntServices(service, hunters))) ~> check {
      assertTrue(body, body.endsWith(""""type":"IncompletelyUpdated"}"""))
    }
    // The stored patch reaches the database as an Upsert: yell unset (Pnone) and id set to 1.
    assertEquals(Map('yell -> Pnone, 'id -> Pvalue(Some(1L))), patchDb.expectMsgType[DbService.Upsert].persistables.head.asInstanceOf[Patch[Pirate]].poptions)
  }

  @Test def refs(): Unit = {
    Post("/pirateHunters", json("""{"firstname":"Hook","pirateId":99}""")) ~> route ~> check {
      // Pirate 99 does not exist, so the hunter is stashed with the failed check on the pirateId
      // path.
      assertTrue(body, body.endsWith("""{"path":["pirateId"],"valid":false,"messages":["Ref not found"]}],"type":"UpdateStashed"}"""))
    }
    // A hunter is not taken for a pirate, though "pirate" starts its path and its body decodes as one
    Post("/pirateHunters", json("""{"firstname":"Hook","pirateId":7,"yell":"Arr"}""")) ~> route ~> check {
      // The extra yell field is ignored; this is the first hunter, so its id is 1.
      assertTrue(body, body.startsWith("""{"data":{"firstname":"Hook","pirateId":7,"pondyId":null,"id":1}"""))
    }
    // A patch's or a whole hunter's refs are looked up too, and the service keeps answering
    Patch("/pirateHunters/1", json("""{"pirateId":99}""")) ~> route ~> check {
      assertTrue(body, body.endsWith("""{"path":["pirateId"],"valid":false,"messages":["Ref not found"]}],"type":"UpdateStashed"}"""))
    }
    Put("/pirateHunters/1", json("""{"firstname":"Smee","pirateId":7}""")) ~> route ~> check {
      assertTrue(body, body.startsWith("""{"data":{"firstname":"Smee","pirateId":7,"pondyId":null,"id":1}"""))
    }
    // The stored hunter's JSON has no pondyId, although the save reply's data shows it as null.
    Get("/pirateHunters/1") ~> route ~> check { assertEquals("""{"firstname":"Smee","pirateId":7,"id":1}""", body) }
  }

  @Test def domains(): Unit = {
    // The domain route answers each model's list keyed by its type name; pond is empty.
    Get("/piratess") ~> route ~> check { assertEquals("""{"pirate":[{"yell":"Arr","id":7}],"pond":[]}""", body) }
    Get("/all") ~> route ~> check { assertEquals("""{"pirateHunter":[],"pirate":[{"yell":"Arr","id":7}],"pond":[]}""", body) }
    // With prefixedResponses, request bodies and answers are wrapped in an object keyed by the
    // type name.
    val prefixed = routeOf(RestRoutes.implicitForm(HuntServices(pirates, hunters), prefixedResponses = true))
    Post("/pirates", json("""{"pirate":{"yell":"Yo"}}""")) ~> prefixed ~> check { assertTrue(body, body.startsWith("""{"pirate":{"yell":"Yo","id":8},""")) }
    Get("/pirates") ~> prefixed ~> check { assertEquals("""{"pirates":[{"yell":"Arr","id":7},{"yell":"Yo","id":8}]}""", body) }
    Get("/pirates/7") ~> prefixed ~> check { assertEquals("""{"pirate":{"yell":"Arr","id":7}}""", body) }
    // A service without the model answers DeleteBadType
    Delete("/pirates/7") ~> routeOf(RestRoutes.mkRouter(HuntServices(hunters, pirates))) ~> check { assertEquals(InternalServerError, status) }
  }
}
