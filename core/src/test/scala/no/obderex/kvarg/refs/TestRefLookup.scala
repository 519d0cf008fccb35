/*
 * Exercises reference lookups for the pirate test domain: deriving symbol keys from types,
 * rejecting a service map whose key differs from the derived one, resolving a pirate hunter's refs
 * through a stub actor, and reading the domain's service map by key.
 */
package no.obderex.kvarg.refs

import akka.actor.{Actor, ActorSystem, Props}
import akka.util.Timeout
import no.obderex.kvarg.message.{Get, GetReplyComplete}
import no.obderex.kvarg.testdata.{pirate, pirateHunter, pond}
import org.junit.Assert.assertEquals
import org.junit.Test
import shapeless.HList._
import shapeless._
import shapeless.labelled.FieldType
import shapeless.tag.@@

import scala.concurrent.Await
import scala.concurrent.duration._
import no.obderex.kvarg.model.{Domain, Pirate, PirateHunter, Pond, TheServices}

class TestRefLookup {

  @Test
  def sameKeyOneDuplicate() {
  }

  @Test
  def sameKeyWrongType() {
  }

  @Test
  def linkWithServices() {
    Domain.pirateHunterRefs(Map('pirate -> null, 'pond -> null))
  }

  @Test
  def testToKeys(): Unit = {
    // Nesting mirrors implicit derivation, so the outermost type, Pirate, becomes the head key and
    // the innermost, Pond, the last key.
    val toKeys = ToKeys.hlistToKeys(ToKeys.hlistToKeys(ToKeys.hlistToKeys(ToKeys.hnilToKeys, implicitly[Typeable[Pond]]), implicitly[Typeable[PirateHunter]]), implicitly[Typeable[Pirate]])
    assertEquals('pirate :: 'pirateHunter :: 'pond :: HNil, toKeys())
  }

  // The service map's key does not match the one derived from the ref type
  @Test(expected = classOf[IllegalArgumentException])
  def linkWithServicesDifferentKey {
    val mkPirateHunterRefs = RefLookup[PirateHunter, FieldType[Symbol @@ "pirateId", Pirate] :: HNil]
    mkPirateHunterRefs(Map('differentPirate -> null))
  }

  @Test
  def refLookupToRef() {
    implicit val ac = ActorSystem("TestRefLookup_refLookupToRef")
    import ac.dispatcher
    implicit val to = Timeout(2 seconds)
    // Stub service that picks its reply by the described type of the requested entity, so one
    // actor can serve every key.
    val svc = ac.actorOf(Props(new Actor {
      override def receive: Receive = {
        case g: Get[_] if g.tt.describe == "PirateHunter" =>
          println(s"get pirateHunter ${g.id}")
          sender ! GetReplyComplete(pirateHunter)
        case g: Get[_] if g.tt.describe == "Pirate" =>
          println(s"get pirate ${g.id}")
          sender ! GetReplyComplete(pirate)
        case g: Get[_] if g.tt.describe == "Pond" =>
          println(s"get pond ${g.id}")
          sender ! GetReplyComplete(pond)
        // Unmatched requests get no reply, so the Await below would fail after the two-second
        // timeout.
        case g: Get[_] =>
          println(s"bad stuff $g, g.tt: ${g.tt.describe}")
      }
    }))
    // Both keys map to the same stub, so routing relies only on the type inside each Get.
    val refLookup = Domain.pirateHunterRefs(Map('pirate -> svc, 'pond -> svc))
    val value = refLookup(pirateHunter)
    try {
      // The wait is bounded by the implicit Timeout; the finally block shuts down the actor system
      // even on failure.
      val x = Await.result(value, to.duration)
      println(s"x: ${x.asMap}")
    } finally ac.terminate()
  }

  @Test
  def matchingKeys() {
    val serviceLookup = Domain.mkServiceLookup
    val map = serviceLookup(TheServices(null, null, null, null))
    println(s"map: $map")
    // Each lookup must find its key for the test to pass, since there are no assertions.
    map('pond)
    map('duck)
    map('pirate)
    map('pirateHunter)
  }

  @Test
  def domainsNotHlists() {
  }

  @Test
  def domainsSameSizeAsServices() {
  }
}
