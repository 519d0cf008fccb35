/*
 * Local test service actor that logs construction and start, then sends InitSuccess to the boot
 * service 3 seconds after start, with itself as sender; it ignores every message.
 */
package no.obderex.kvarg.actor

import akka.actor._
import no.obderex.kvarg.message._

import scala.concurrent.duration._

abstract class LocalService(bootService: ActorRef) extends Actor with ActorLogging {
  def name: String

  log.info(s"constructed local service")

  override def preStart(): Unit = {
    log.info(s"born ${self.path.name}/$name")
    context.system.scheduler.scheduleOnce(3000.millis, bootService, InitSuccess)(context.dispatcher, self)
  }

  override def receive: Receive = Actor.emptyBehavior
}
