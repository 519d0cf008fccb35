/*
 * Mailbox for the database actor: DbService.DbControl messages are ranked ahead of every other
 * message, and the capacity is read from the mailbox-capacity config key.
 */
package no.obderex.kvarg.actor

import akka.actor.ActorSystem.Settings
import akka.dispatch.PriorityGenerator
import com.typesafe.config.Config
import no.obderex.kvarg.mailbox.UnboundedStablePriorityDequeBasedMailbox

class DbMailbox(settings: Settings, config: Config)
  extends UnboundedStablePriorityDequeBasedMailbox(
    PriorityGenerator {
      // Akka's PriorityGenerator serves lower numbers first, so 0 outranks everything else.
      case _: DbService.DbControl => 0
      case _ => 1
    },
    config.getInt("mailbox-capacity")
  )
