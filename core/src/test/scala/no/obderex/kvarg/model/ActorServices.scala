/*
 * Bundles four ActorRef handles into one immutable value that is passed around whole.
 */
package no.obderex.kvarg.model

import akka.actor.ActorRef

case class ActorServices(carService: ActorRef,
                         personaService: ActorRef,
                         locoService: ActorRef,
                         gunService: ActorRef)
