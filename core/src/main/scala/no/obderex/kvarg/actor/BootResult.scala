/*
 * Reply from a BootBox: the boot request, the service ref and the outcome.
 */
package no.obderex.kvarg.actor

import akka.actor._
import no.obderex.kvarg.message.InitMessage

case class BootResult(boot: Boot[_], service: ActorRef, initMessage: InitMessage)
