/*
 * Checks the order of StablePriorityBlockingDeque: lower priority values come out first, equal
 * ones in arrival order, except that addFirst puts an element ahead of its equals. The actor test
 * follows the same rule through a mailbox and Stash's unstashAll.
 */
package no.obderex.kvarg.mailbox

import java.util.concurrent.CountDownLatch

import akka.actor.{Actor, ActorRef, ActorSystem, Props, Stash}
import akka.dispatch.PriorityGenerator
import akka.testkit.{TestKit, TestProbe}
import com.typesafe.config.{Config, ConfigFactory}
import org.junit.Assert._
import org.junit.Test

/** Configured like DbMailbox: "control" goes ahead of all other messages. */
class ControlFirstMailbox(settings: ActorSystem.Settings, config: Config)
  extends UnboundedStablePriorityDequeBasedMailbox(
    PriorityGenerator {
      // PriorityGenerator serves lower numbers first, so "control" at 0 goes ahead of everything
      // else at 1.
      case "control" => 0
      case _ => 1
    },
    config.getInt("mailbox-capacity")
  )

/** Stashes messages starting with "s" until "control" comes, and reports everything else. */
class Stasher(probe: ActorRef) extends Actor with Stash {
  def receive = {
    // Blocking on the latch holds the actor, so the messages sent meanwhile pile up in the
    // mailbox.
    case release: CountDownLatch => probe ! "blocked"; release.await()
    case "control" => probe ! "control"; unstashAll(); context.become { case m => probe ! m }
    case m: String if m.startsWith("s") => stash()
    case m => probe ! m
  }
}

class StablePriorityBlockingDequeTest {

  @Test def priorityFirstThenArrivalWithAddFirstAheadOfEquals(): Unit = {
    val deque = new StablePriorityBlockingDeque[(Int, String)](11, Ordering.by[(Int, String), Int](_._1))
    deque.add(1 -> "a")
    deque.add(0 -> "c1")
    deque.add(1 -> "b")
    // Stash's unstashAll: newest stashed message first, each with addFirst.
    deque.addFirst(1 -> "s2")
    // s1 goes in front of s2 and leads the priority-1 group, so the drain gives c1, c2, s1, s2, a,
    // b.
    deque.addFirst(1 -> "s1")
    deque.add(0 -> "c2")
    // poll returns null once the deque is empty, which ends the drain.
    val drained = Iterator.continually(deque.poll()).takeWhile(_ != null).map(_._2).toList
    assertEquals(List("c1", "c2", "s1", "s2", "a", "b"), drained)
  }

  @Test def controlOvertakesQueuedMessagesAndUnstashedComeBackAheadOfThem(): Unit = {
    val system = ActorSystem("mailbox", ConfigFactory.parseString(
      """control-first { mailbox-type = "no.obderex.kvarg.mailbox.ControlFirstMailbox", mailbox-capacity = 4 }"""))
    try {
      val probe = TestProbe()(system)
      val release = new CountDownLatch(1)
      val stasher = system.actorOf(Props(new Stasher(probe.ref)).withMailbox("control-first"))
      Seq("s1", "s2", release).foreach(stasher ! _)
      probe.expectMsg("blocked")
      // "control" overtakes a and b, and the unstashAll it triggers puts s1 and s2 back ahead of
      // them.
      Seq("a", "b", "control").foreach(stasher ! _)
      release.countDown()
      assertEquals(Seq("control", "s1", "s2", "a", "b"), probe.receiveN(5))
    } finally TestKit.shutdownActorSystem(system)
  }
}
