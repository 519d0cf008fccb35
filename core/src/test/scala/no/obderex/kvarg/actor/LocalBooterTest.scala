/*
 * Tests Booter, which boots a chain of Bootable services in an actor system and gives a future of
 * their actor refs as an HList. Each test gets a fresh system from withSystem, or builds two
 * clustered systems, and waits on the boot future with Await. The failure tests check that a
 * service sending InitFailure, or never answering within the timeout, makes that future fail.
 */
package no.obderex.kvarg.actor

import java.net.{InetAddress, ServerSocket}
import java.util.concurrent.atomic.AtomicInteger

import akka.actor._
import akka.cluster.{Cluster, MemberStatus}
import akka.testkit.TestKit.awaitCond
import com.typesafe.config.ConfigFactory
import no.obderex.kvarg.message.InitFailure
import org.junit.Assert._
import org.junit.Test
import shapeless._

import scala.concurrent.Await
import scala.concurrent.duration._

class LocalBooterTest {
  def withSystem[T](f: ActorSystem ⇒ T): T = {
    val ac = ActorSystem("localBooterTest")
    // The finally shuts the system down even when f throws; terminate starts the shutdown but is
    // not awaited.
    try f(ac) finally ac.terminate()
  }

  /** Await.ready throws unless the boot completes within 5 seconds */
  def assertBootFails(timeout: FiniteDuration, bootable: Bootable[Any]): Unit = withSystem { ac ⇒
    val boot = Booter(ac, timeout = timeout)(failing = bootable).boot()
    // value.get is defined because Await.ready returned, so a boot that succeeds gives isFailure
    // false and fails the assertion.
    assertTrue(Await.ready(boot, 5.seconds).value.get.isFailure)
  }

  @Test
  def bootsInOrderPassingWhatIsBooted(): Unit = withSystem { ac ⇒
    // Records the booted value the second factory receives; the assertion below shows it holds
    // first's ref, with null in second's own slot.
    var seen: Any = null
    val first :: second :: HNil = Await.result(Booter(ac, timeout = 10.seconds)(
      first = Bootable((box, _: Any) ⇒ new LocalService(box) { def name = "first" }),
      second = Bootable((box, booted: Any) ⇒ { seen = booted; new LocalService(box) { def name = "second" } })
    ).boot(), 20.seconds)
    assertEquals(List("first", "second"), List(first.path.name, second.path.name))
    assertEquals(first :: null :: HNil, seen)
  }

  @Test
  def failsOnInitFailure(): Unit =
    assertBootFails(30.seconds, Bootable((box, _: Any) ⇒ new Actor {
      box ! InitFailure
      def receive = Actor.emptyBehavior
    }))

  // A node that joins after this one has booted does not boot the service again
  @Test
  def bootsOnceThoughANodeJoinsLater(): Unit = {
    // Both sockets are bound before either is closed, so the two ports differ, and sorting puts
    // the lower one first for the seed node.
    val ports = List.fill(2)(new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))).map(s ⇒ try s.getLocalPort finally s.close()).sorted
    def node(port: Int) = ActorSystem("bootOnce", ConfigFactory.parseString(
      s"""akka.actor.provider = cluster
         |akka.remote.artery.canonical { hostname = "127.0.0.1", port = $port }
         |akka.cluster { seed-nodes = ["akka://bootOnce@127.0.0.1:${ports.head}"], jmx.multi-mbeans-in-same-jvm = on }""".stripMargin))
    // The first node has the lower port, so it stays leader when the second joins
    val first = node(ports.head)
    val preBoots = new AtomicInteger
    try {
      Await.result(Booter(first, timeout = 30.seconds, cluster = Some(Cluster(first)), clusterPort = ports.head, stablePeriod = 1.second)(
        once = Bootable((box, _: Any) ⇒ new LocalService(box) { def name = "once" }, preBoot = (_: Any) ⇒ preBoots.incrementAndGet())
      ).boot(), 25.seconds)
      val second = node(ports(1))
      try {
        awaitCond(Cluster(first).state.members.count(_.status == MemberStatus.Up) == 2, 20.seconds)
        // Leaves time after the join, longer than the one-second stablePeriod, for a second boot
        // to happen before preBoots is read.
        Thread.sleep(3000)
        assertEquals(1, preBoots.get)
      } finally second.terminate()
    } finally first.terminate()
  }

  // The receive is built for each message
  @Test
  def extractMessageBuildsTheReceiveForEachMessage(): Unit = {
    var got: Any = null
    val receive = extractMessage(msg ⇒ { case m if m == msg ⇒ got = m })
    receive("hi")
    assertEquals("hi", got)
  }

  @Test
  def failsWhenNoAnswerWithinTimeout(): Unit =
    assertBootFails(1.second, Bootable((_, _: Any) ⇒ new Actor {
      def receive = Actor.emptyBehavior
    }))
}
