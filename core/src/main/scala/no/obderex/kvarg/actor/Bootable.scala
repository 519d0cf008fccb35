/*
 * How to create a service actor, whether it is local, a pre-boot hook and an optional dispatcher.
 */
package no.obderex.kvarg.actor

import akka.actor._

case class Bootable[Booted](boot: (ActorRef, Booted) => Actor, local: Boolean = true, preBoot: Booted => Unit = { _: Booted => }, dispatcher: Option[String] = None)
