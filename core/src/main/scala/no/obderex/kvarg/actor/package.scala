/*
 * Creates service actors, either as plain local actors or as cluster singletons reached through a
 * proxy, with service choosing by its local flag. Both paths default the name from the actor
 * class, add optional dispatcher and mailbox settings to the Props, and log the creation.
 */
package no.obderex.kvarg

import akka.actor._
import akka.cluster.singleton._
import akka.event.LoggingAdapter
import no.obderex.kvarg.util._

import scala.reflect.ClassTag

package object actor {

  /**
   * The default name is the runtime class's simple name passed through lowerFirstChar.
   */
  def serviceName[A <: Actor : ClassTag]: String = lowerFirstChar(implicitly[ClassTag[A]].runtimeClass.getSimpleName)

  def service[A <: Actor : ClassTag](ac: ActorSystem, a: => A, local: Boolean, name: Option[String] = None, dispatcher: Option[String] = None, mailbox: Option[String] = None, logOpt: Option[LoggingAdapter] = None): ActorRef =
    if (local)
      localService(ac, a, name, dispatcher, mailbox, logOpt)
    else
      // Only the proxy is returned; the manager reference is dropped.
      singletonService(ac, a, name, dispatcher, mailbox, logOpt)._1

  def singletonService[A <: Actor : ClassTag](ac: ActorSystem, a: => A, name: Option[String], dispatcher: Option[String] = None, mailbox: Option[String] = None, logOpt: Option[LoggingAdapter] = None): (ActorRef, ActorRef) = {
    val log = logOpt getOrElse ac.log
    val name0 = name getOrElse serviceName[A]

    log.info(s"Creating cluster singleton service named $name0")
    // For name0 "cache" these are "cache_manager" and "cache_proxy"; the proxy path below must
    // point at managerName under /user.
    val managerName = s"${name0}_manager"
    val proxyName = s"${name0}_proxy"

    var props = Props(a)
    if (dispatcher.nonEmpty)
      props = props.withDispatcher(dispatcher.get)
    if (mailbox.nonEmpty)
      props = props.withMailbox(mailbox.get)

    val manager = ac.actorOf(
      ClusterSingletonManager.props(
        singletonProps = props,
        terminationMessage = PoisonPill,
        settings = ClusterSingletonManagerSettings(ac) withSingletonName name0),
      name = managerName)
    val proxy = ac.actorOf(
      ClusterSingletonProxy.props(singletonManagerPath = s"/user/$managerName",
        settings = ClusterSingletonProxySettings(ac) withSingletonName name0),
      name = proxyName)
    // The proxy comes first in the pair and the manager second.
    proxy -> manager
  }

  def localService[A <: Actor : ClassTag](ac: ActorSystem, a: => A, name: Option[String], dispatcher: Option[String] = None, mailbox: Option[String] = None, logOpt: Option[LoggingAdapter] = None): ActorRef = {
    val log = logOpt getOrElse ac.log
    val name0 = name getOrElse serviceName[A]

    log.info(s"Creating local service named $name0")
    var props = Props(a)
    if (dispatcher.nonEmpty)
      props = props.withDispatcher(dispatcher.get)
    if (mailbox.nonEmpty)
      props = props.withMailbox(mailbox.get)
    ac.actorOf(props, name0)
  }

  /**
    * Records the incoming message in the guard of a never-matching case,
    * then falls back to the receive that msgToReceive builds for that message.
    */
  def extractMessage(msgToReceive: Any => Actor.Receive): Actor.Receive = {
    // Shared by every call of the returned Receive, so it holds the most recently checked message.
    var msg: Any = null
    ({
      // The guard stores x and then yields false, so this case never matches and ??? is never
      // reached, but it runs before the orElse branch reads msg.
      case x if {
        msg = x;
        false
      } => ???
    }: Actor.Receive) orElse ({ case m if msgToReceive(msg).isDefinedAt(m) => msgToReceive(msg)(m) }: Actor.Receive)
  }
}
