/*
 * Test service actor that logs when it is constructed and started, then, 4 seconds after start,
 * sends InitSuccess to the boot service with itself as sender; it handles no messages.
 */
package no.obderex.kvarg.actor

import akka.actor._
import no.obderex.kvarg.message._

import scala.concurrent.duration._

abstract class ClusterSingletonService(bootService: ActorRef) extends Actor with ActorLogging {
  def name: String

  log.info(s"constructed cluster singleton service")

  override def preStart(): Unit = {
    log.info(s"born ${self.path.name}/$name")
    context.system.scheduler.scheduleOnce(4000.millis, bootService, InitSuccess)(context.dispatcher, self)
  }

  override def receive: Receive = Actor.emptyBehavior
}
