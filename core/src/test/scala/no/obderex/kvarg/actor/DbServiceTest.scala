/*
 * Tests the DbService actor against in-memory H2 databases. Each test starts a service whose boot
 * probe must get InitSuccess, or InitFailure, before any command is sent. Commands then go through
 * a second probe, and the test checks the typed replies: Inserted, Loaded, Upserted and Removed.
 * TroutDb maps the trout table by hand, while TroutPatchDb has its tables generated by the tables
 * annotation. Each test uses its own H2 URL so that no two tests share rows, and the actor system
 * is terminated after each test.
 */
package no.obderex.kvarg.actor

import java.util.concurrent.CountDownLatch

import akka.actor.{Actor, ActorSystem, Props}
import akka.testkit.TestProbe
import com.typesafe.config.ConfigFactory
import no.obderex.kvarg.actor.DbService._
import no.obderex.kvarg.db.{Db, tables}
import no.obderex.kvarg.message.{InitFailure, InitSuccess}
import no.obderex.kvarg.patch.Patcher
import org.junit.Assert._
import org.junit.{After, Test}
import shapeless.{::, HNil}
import slick.basic.DatabaseConfig
import slick.jdbc.JdbcProfile

import scala.concurrent.Await
import scala.concurrent.duration._

/**
 * An id of None marks an unsaved trout, and the auto-increment column assigns ids in insert order:
 * a gets 1, b gets 2.
 */
case class Trout(name: String, id: Option[Long] = None)

object TroutDb {
  /**
   * Overrides only db.db.url and takes every other setting from the loaded config, so each caller
   * gets its own database by URL.
   */
  def h2(url: String) = DatabaseConfig.forConfig[JdbcProfile]("db", ConfigFactory.parseString(s"db.db.url = \"$url\"").withFallback(ConfigFactory.load()))
}

/**
 * Used by testInsertPatch, which relies on the annotation with patch = true to give the service a
 * table that accepts Trout patches.
 */
@tables[Trout :: HNil](patch = true) trait TroutPatchDb extends Db {
  val dbCfg = TroutDb.h2("jdbc:h2:mem:troutPatch")
}

class TroutDb(url: String) extends Db {
  val dbCfg = TroutDb.h2(url)
  import dbCfg.profile.api._

  class Trouts(tag: Tag) extends Table[Trout](tag, "trout") {
    def name = column[String]("name")
    /**
     * The auto-increment primary key is why Load returns Some(1) and Some(2) for trouts that were
     * inserted with no id.
     */
    def id = column[Option[Long]]("id", O.PrimaryKey, O.AutoInc)
    def * = (name, id) <> (Trout.tupled, Trout.unapply)
  }
  object Trouts extends TableQuery(new Trouts(_))

  /**
   * Only testDownStashReplay calls this, because it starts the service with schema = false and
   * creates the table later.
   */
  def create() = dbCfg.db.run(Trouts.schema.create)

  /**
   * Registers the table under the name "trout", which is the name that Load and Remove use to
   * address it.
   */
  override def tableQuerys = List(Trouts)
  override def tables = Map("trout" -> Trouts)
}

class DbServiceTest {
  implicit val system = ActorSystem("dbServiceTest")
  /**
   * Evaluates TestProbe() once for each name, so boot and probe are separate probes.
   */
  val boot, probe = TestProbe()

  @After def stop(): Unit = system.terminate()

  /**
   * Waits for InitSuccess so that no command reaches the service before it has started.
   */
  def start(db: Db, schema: Boolean = true) = {
    val s = system.actorOf(Props(new DbService(db, "h2", system.settings.config, boot.ref, schema)))
    boot.expectMsg(InitSuccess)
    s
  }

  /**
   * Sends from the probe so that the reply comes back to it, and returns whatever message comes
   * next.
   */
  def ask(s: akka.actor.ActorRef, m: Any) = { probe.send(s, m); probe.expectMsgType[AnyRef] }

  @Test def testInsertLoad(): Unit = {
    val s = start(new TroutDb("jdbc:h2:mem:insertLoad"))
    // Inserted echoes the trouts as they were sent, without ids, while Load shows the ids that
    // were assigned.
    assertEquals(Inserted(Set(Trout("a"), Trout("b"))), ask(s, Insert(Trout("a"), Trout("b"))))
    // The unknown name "eel" ends up in errors, while "trout" still loads.
    val loaded = ask(s, Load("trout", "eel")).asInstanceOf[Loaded]
    assertEquals(Map("trout" -> Vector(Trout("a", Some(1)), Trout("b", Some(2)))), loaded.data)
    assertEquals(Set("eel"), loaded.errors.keySet)
  }

  // A patch goes to the table named after its patcher's type
  @Test def testInsertPatch(): Unit = {
    val s = start(new TroutPatchDb {})
    val patch = Patcher[Trout].fromOptions(Some("a") :: Some(1L) :: HNil)
    assertEquals(Inserted(Set(patch)), ask(s, Insert(patch)))
  }

  @Test def testUpsertRemove(): Unit = {
    val s = start(new TroutDb("jdbc:h2:mem:upsertRemove"))
    ask(s, Insert(Trout("a")))
    // Trout("c", Some(1)) replaces a, and Trout("d") is inserted with id 2; that row is then
    // removed, and a second remove of id 2 reports an error.
    assertEquals(Map.empty, ask(s, Upsert(Trout("c", Some(1)), Trout("d"))).asInstanceOf[Upserted].errors)
    assertEquals(Removed(), ask(s, Remove("trout", 2)))
    assertTrue(ask(s, Remove("trout", 2)).asInstanceOf[Removed].error.isDefined)
    assertEquals(Loaded(Map("trout" -> Vector(Trout("c", Some(1))))), ask(s, Load("trout")))
  }

  // A nameless trout breaks a constraint, and would again on every replay: the service stays up
  @Test def testDataErrorsStayUp(): Unit = {
    val s = start(new TroutDb("jdbc:h2:mem:dataErrors"))
    assertEquals(Set(Trout(null)), ask(s, Insert(Trout(null))).asInstanceOf[Inserted].errors.keySet)
    assertEquals(Loaded(Map("trout" -> Vector())), ask(s, Load("trout")))
    // Upsert reports its errors under Long keys, here 0L, while Insert keys them by the trout
    // itself.
    assertEquals(Set(0L), ask(s, Upsert(Trout(null, Some(1)))).asInstanceOf[Upserted].errors.keySet)
    assertEquals(Loaded(Map("trout" -> Vector())), ask(s, Load("trout")))
  }

  @Test def testRefusedConnection(): Unit = {
    // Does not use start, because this service is expected to report InitFailure, and it allows up
    // to ten seconds for that.
    system.actorOf(Props(new DbService(new TroutDb("jdbc:h2:tcp://127.0.0.1:1/mem:refused"), "h2", system.settings.config, boot.ref)))
    boot.expectMsg(10.seconds, InitFailure)
  }

  // The table is missing, so the insert fails and sends the service down with the insert
  // stashed; once the table exists the up check brings it up and the insert replays.
  @Test def testDownStashReplay(): Unit = {
    val db = new TroutDb("jdbc:h2:mem:downStash")
    val s = start(db, schema = false)
    // The insert is answered with an error for Trout("a"), but, as the comment above states, it is
    // also stashed for replay.
    assertEquals(Set(Trout("a")), ask(s, Insert(Trout("a"))).asInstanceOf[Inserted].errors.keySet)
    Await.result(db.create(), 5.seconds)
    // Retries the Load for up to fifteen seconds, and each try waits 500 ms for a reply, until the
    // replayed insert shows up with id 1.
    probe.awaitAssert({
      probe.send(s, Load("trout"))
      assertEquals(Loaded(Map("trout" -> Vector(Trout("a", Some(1))))), probe.expectMsgType[Loaded](500.millis))
    }, 15.seconds)
  }

  // The one dispatcher thread is held by a blocked actor while an insert and then a GoDown queue
  // up; the DbMailbox hands over the GoDown first, so the insert is stashed until GoUp.
  @Test def testControlOvertakesCommands(): Unit = {
    // started shows that the blocker holds the thread, and release lets it go once both messages
    // are queued.
    val started, release = new CountDownLatch(1)
    val blocker = system.actorOf(Props(new Actor { def receive = { case _ => started.countDown(); release.await() } }).withDispatcher("one-thread-dispatcher"))
    val s = system.actorOf(Props(new DbService(new TroutDb("jdbc:h2:mem:overtake"), "h2", system.settings.config, boot.ref))
      .withDispatcher("one-thread-dispatcher").withMailbox("db-mailbox"))
    boot.expectMsg(InitSuccess)
    blocker ! "block"
    started.await()
    probe.send(s, Insert(Trout("a")))
    s ! GoDown
    release.countDown()
    // Silence for a second shows that the insert was not run while the service was down.
    probe.expectNoMessage(1.second)
    s ! GoUp
    assertEquals(Inserted(Set(Trout("a"))), probe.expectMsgType[Inserted])
  }
}
