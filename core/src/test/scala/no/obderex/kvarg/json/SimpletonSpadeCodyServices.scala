package no.obderex.kvarg.json

import akka.actor.ActorRef
import shapeless.{::, HNil}

case class SimpletonSpadeCodyServices(
  simpletonService: ActorRef,
  spadeService: ActorRef,
  codyService: ActorRef)

object SimpletonSpadeCodyServices {
  type Simpletons = Simpleton :: HNil
  type Spades = Spade :: HNil
  type Codys = Cody :: HNil
  /**
   * Each entity type sits in its own one-element HList, nested in the order Simpleton, Spade,
   * Cody.
   */
  type SimpletonSpadeCodyDomain = Simpletons :: Spades :: Codys :: HNil
}
