/*
 * Groups four ActorRef handles in a case class, which gives structural equality and copy.
 */
package no.obderex.kvarg
package model

import akka.actor.ActorRef

case class TheServices(pondService: ActorRef,
                       duckService: ActorRef,
                       pirateService: ActorRef,
                       pirateHunterService: ActorRef)
