package no.obderex.kvarg.actor

import akka.actor._
import no.obderex.kvarg.message.InitFailure
import org.junit.Assert._
import org.junit.Test
import shapeless._

import scala.concurrent.Await
import scala.concurrent.duration._

class LocalBooterTest {
  def withSystem[T](f: ActorSystem ⇒ T): T = {
    val ac = ActorSystem("localBooterTest")
    try f(ac) finally ac.terminate()
  }

  /** Await.ready throws unless the boot completes within 5 seconds */
  def assertBootFails(timeout: FiniteDuration, bootable: Bootable[Any]): Unit = withSystem { ac ⇒
    val boot = Booter(ac, timeout = timeout)(failing = bootable).boot()
    assertTrue(Await.ready(boot, 5.seconds).value.get.isFailure)
  }

  @Test
  def bootsInOrderPassingWhatIsBooted(): Unit = withSystem { ac ⇒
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

  @Test
  def failsWhenNoAnswerWithinTimeout(): Unit =
    assertBootFails(1.second, Bootable((_, _: Any) ⇒ new Actor {
      def receive = Actor.emptyBehavior
    }))
}
