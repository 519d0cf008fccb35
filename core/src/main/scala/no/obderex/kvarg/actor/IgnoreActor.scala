/*
 * Mixin actor whose empty receive leaves every incoming message unhandled.
 */
package no.obderex.kvarg.actor

import akka.actor._

trait IgnoreActor extends Actor {
  def receive: Receive = Map()
}
