/*
 * Boots one service actor on request and answers the sender of the Boot with a BootResult. Without
 * a cluster, it creates the service at once and waits for the service's InitMessage. With a
 * cluster, it switches to clusterBehavior and follows membership and leader events. It then
 * creates the service only after its own node is up, a leader is known and stablePeriod has passed
 * quietly. A PoisonPill scheduled after timeout stops the box, and postStop answers InitFailure if
 * the asker is still waiting.
 */
package no.obderex.kvarg.actor

import scala.concurrent.ExecutionContext
import scala.concurrent.duration._
import akka.actor._
import akka.cluster.{Cluster, ClusterEvent, MemberStatus}
import akka.util.Timeout
import no.obderex.kvarg.actor.Booter.Stable
import no.obderex.kvarg.message.{InitFailure, InitMessage, InitSuccess}

class BootBox[Booted](ac: ActorSystem, dispatcher: ExecutionContext = null, timeout: Timeout = 30.seconds, cluster: Option[Cluster] = None, clusterHost: String = "127.0.0.1", clusterPort: Int = 2552, stablePeriod: Timeout = 5.seconds) extends Actor with ActorLogging {
  val startedAt = System.currentTimeMillis()

  /**
   * Sender of the Boot; set to null once answered, so postStop reports failure only for a request
   * still pending.
   */
  var asker: ActorRef = _
  var terminator: Cancellable = _

  var boot: Boot[Booted] = _
  var svc: ActorRef = _
  var stableTimer: Cancellable = _

  /**
   * stable latches once Stable arrives. amLeader means the leader address equals
   * clusterHost:clusterPort. multipleLeaderChange means a leader was already set when another
   * LeaderChanged arrived.
   */
  var stable, amUp, leaderSet, amLeader, multipleLeaderChange = false

  override def preStart() {
    log info "BootService born"
    cluster.foreach { c =>
      context become clusterBehavior

      c.subscribe(self, ClusterEvent.InitialStateAsSnapshot, classOf[ClusterEvent.ClusterDomainEvent])
    }
    // Fires even after a successful boot; by then asker is null, so stopping sends nothing.
    terminator = context.system.scheduler.scheduleOnce(timeout.duration, self, PoisonPill)(context.dispatcher, self)
  }

  override def postStop() {
    log info "BootService Died"
    if (stableTimer != null) {
      stableTimer.cancel()
      stableTimer = null
    }
    if (terminator != null) {
      terminator.cancel()
      terminator = null
    }
    if (asker != null) {
      asker ! BootResult(boot, svc, InitFailure)
      asker = null
    }

    boot = null
    svc = null
  }

  def doLeader(host: String, port: Int) {
    leaderSet = true
    amLeader = if (host == clusterHost && port == clusterPort) {
      log info "\n\n----==== THIS NODE IS LEADER ====----\n"
      true
    } else {
      log info "\n\n----==== THIS NODE IS SLAVE ====----\n"
      false
    }
    doStableTimer()
  }

  def clusterBehavior: Actor.Receive = {
    case state @ ClusterEvent.CurrentClusterState(_, _, _, Some(Address(_, _, Some(host), Some(port))), _) =>
      log debug("Cluster state: {}", state)
      // No MemberUp follows the snapshot for members already up, so a box started later learns it here.
      amUp = state.members.exists(m => m.status == MemberStatus.Up && m.address.host.contains(clusterHost) && m.address.port.contains(clusterPort))
      doLeader(host, port)
    case state: ClusterEvent.CurrentClusterState =>
      log debug("Cluster state: {}", state)
    case ClusterEvent.MemberUp(member) =>
      log info "Got memberup after " + (System.currentTimeMillis - startedAt) + " millis"
      member.address match {
        // The own node's MemberUp counts only while no stable timer has been started; every
        // MemberUp still restarts the window below.
        case Address(_, _, Some(`clusterHost`), Some(`clusterPort`)) if stableTimer == null =>
          amUp = true
        case address =>
          log info("Got irrelevant memberup: {}", address)
      }
      doStableTimer()

    case m: ClusterEvent.MemberLeft =>
      log error("Illegal member left/exited/removed during boot: {}", m)
    case m: ClusterEvent.MemberExited =>
      log error("Illegal member left/exited/removed during boot: {}", m)
    case m: ClusterEvent.MemberRemoved =>
      log error("Illegal member left/exited/removed during boot: {}", m)
    // This guarded case must come before the next one, so that a late leader change stops the box
    // and postStop reports InitFailure if a reply is still pending.
    case ce: ClusterEvent.LeaderChanged if stable =>
      log info "Got leaderchanged after becoming stable, after " + (System.currentTimeMillis - startedAt) + " millis. This is not supported, exiting."
      context stop self

    case ClusterEvent.LeaderChanged(Some(Address(_, _, Some(host), Some(port)))) =>
      log info "Got leaderchanged after " + (System.currentTimeMillis - startedAt) + " millis"

      if (leaderSet) {
        log info "Getting multiple leader changes. This usually means there's already a cluster up and running."
        multipleLeaderChange = true
      }
      doLeader(host, port)

    case ce: ClusterEvent.ClusterDomainEvent =>
      // new nodes joining and etc, ignore for now
      log info "Got other clusterdomainevent, TODO eval: " + ce

      // internal messages
    case Stable =>
      log info "Got stable after " + (System.currentTimeMillis - startedAt) + " millis"
      stable = true
      doBoot()

    // Only records the request; the service is created in doBoot once Stable has also arrived,
    // whichever of the two comes first.
    case b: Boot[Booted] =>
      log info "Got boot " + b.name + " after " + (System.currentTimeMillis - startedAt) + " millis"
      boot = b
      asker = sender
      doBoot()

    // Otherwise the message falls to the catch-all and stops the box. The BootResult names the
    // InitMessage's sender as the service.
    case m: InitMessage if amUp || boot.bootable.local =>
      asker forward BootResult(boot, sender, m)
      asker = null
      svc = null

    case mEh =>
      log error("Unknown error from {}, terminating: {}", sender, mEh)
      context stop self
  }

  def receive: Actor.Receive = {
    case b: Boot[Booted] =>
      boot = b
      asker = sender
      boot.bootable.preBoot(b.booted)

      //TODO human child names!!
      svc = service(ac, boot.bootable.boot(self, b.booted), local = boot.bootable.local, name = Some(boot.name), dispatcher = boot.bootable.dispatcher)
    // Accepts the InitMessage only from an actor whose name is the boot's name, the one the
    // service was created under.
    case m: InitMessage if sender.path.name == boot.name =>
      asker forward BootResult(boot, sender, m)
      asker = null
      svc = null

    case mEh =>
      log error("Unknown error from {}, terminating: {}", sender, mEh)
      context stop self
  }

  def doBoot() {
    if (stable && boot != null) {
      log info ("Attempting boot of " + boot.name)
      val curBoot = boot
      curBoot.bootable.preBoot(curBoot.booted)
      svc = service(ac, curBoot.bootable.boot(self, curBoot.booted), local = curBoot.bootable.local, name = Some(curBoot.name), dispatcher = curBoot.bootable.dispatcher)

      // if we're gonna stay here after boot, the boot is done.
      if ((multipleLeaderChange || !amLeader) && !boot.bootable.local) {
        asker ! BootResult(boot, svc, InitSuccess)
        asker = null
        svc = null
      }
    } else log info ("Ignoring boot until stable state is reached: {}", boot)
  }

  /**
   * Each relevant event restarts the window, so Stable needs stablePeriod (5 seconds by default)
   * with no such events. Once stable, no window starts again, so the service boots only once.
   */
  def doStableTimer() {
    if (stableTimer != null) {
      stableTimer.cancel()
    }
    if (amUp && leaderSet && !stable) {
      stableTimer = ac.scheduler.scheduleOnce(stablePeriod.duration, self, Stable)(context.dispatcher)
    }
  }
}
