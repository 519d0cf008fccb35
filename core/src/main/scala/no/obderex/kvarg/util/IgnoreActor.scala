package no.obderex.kvarg.util

import akka.actor._

/**
 * Unhandled messages are published to the event stream as UnhandledMessage.
 */
trait IgnoreActor extends Actor {
  // An empty map handles no message, so everything received is left unhandled
  def receive: Receive = Map()
}
