package no.obderex.kvarg.mailbox

import java.util.{Comparator, Deque}

import akka.actor.{ActorRef, ActorSystem}
import akka.dispatch._

object UnboundedStablePriorityDequeBasedMailbox {

  class MessageQueue(initialCapacity: Int, cmp: Comparator[Envelope])
    extends StablePriorityBlockingDeque[Envelope](initialCapacity, cmp)
      with UnboundedDequeBasedMessageQueue {

    /**
     * The deque itself is the storage the deque-based queue trait operates on, so enqueue and
     * dequeue use its priority ordering.
     */
    final def queue: Deque[Envelope] = this
  }

}

/**
  * UnboundedStablePriorityDequeBasedMailbox is an unbounded mailbox backed by a stable priority deque
  *
  * @param cmp             The comparator to prioritize with (Envelope priority is the natural ordering) Lowest value first
  * @param initialCapacity The initial size of the priority queue
  */
class UnboundedStablePriorityDequeBasedMailbox(val cmp: Comparator[Envelope], val initialCapacity: Int) extends MailboxType with ProducesMessageQueue[UnboundedStablePriorityDequeBasedMailbox.MessageQueue] {
  /**
   * Without a capacity, the queue starts at 11 elements; it still grows without bound.
   */
  def this(cmp: Comparator[Envelope]) = this(cmp, 11)

  /**
   * Each call builds a new queue, and owner and system are ignored.
   */
  final override def create(owner: Option[ActorRef], system: Option[ActorSystem]): MessageQueue =
    new UnboundedStablePriorityDequeBasedMailbox.MessageQueue(initialCapacity, cmp)
}
