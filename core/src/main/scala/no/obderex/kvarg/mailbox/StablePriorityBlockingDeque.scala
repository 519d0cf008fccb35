package no.obderex.kvarg.mailbox

import java.util
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.{BlockingDeque, TimeUnit}
import java.util.{Comparator, NoSuchElementException}

/**
  * An unbounded BlockingDeque kept in the comparator's order, lowest value first. Elements that
  * compare equal stay in arrival order: add/addLast put an element behind its equals, addFirst
  * puts it ahead of them (the last addFirst ends up first). So Stash's unstash, which calls
  * addFirst from the newest stashed message to the oldest, brings its messages back in their old
  * order ahead of queued messages of the same priority, but never ahead of higher priorities.
  *
  * One lock guards a sorted set of nodes, ordered by the comparator and then by a sequence number
  * that grows for addLast and shrinks for addFirst. Iterators walk a snapshot in deque order.
  *
  * @param initialCapacity kept for the callers' signature; a sorted set needs no preallocation
  * @param cmp             the ordering of the elements, lowest value first
  */
class StablePriorityBlockingDeque[E](initialCapacity: Int, cmp: Comparator[_ >: E])
  extends util.AbstractQueue[E] with BlockingDeque[E] {

  private final class Node(val e: E, val seq: Long)

  private val lock = new ReentrantLock
  private val notEmpty = lock.newCondition()
  private var firstSeq = 0L
  private var lastSeq = 0L
  private val nodes = new util.TreeSet[Node]((a: Node, b: Node) => {
    val c = cmp.compare(a.e, b.e)
    if (c != 0) c else java.lang.Long.compare(a.seq, b.seq)
  })

  private def locked[T](body: => T): T = {
    lock.lock()
    try body finally lock.unlock()
  }

  private def insert(e: E, first: Boolean): Boolean = {
    if (e == null) throw new NullPointerException
    locked {
      val seq = if (first) { firstSeq -= 1; firstSeq } else { lastSeq += 1; lastSeq }
      nodes.add(new Node(e, seq))
      notEmpty.signal()
      true
    }
  }

  /** Removes and returns the first or last element, or null when empty. */
  private def extract(last: Boolean): E = locked {
    if (nodes.isEmpty) null.asInstanceOf[E] else (if (last) nodes.pollLast() else nodes.pollFirst()).e
  }

  private def inspect(last: Boolean): E = locked {
    if (nodes.isEmpty) null.asInstanceOf[E] else (if (last) nodes.last() else nodes.first()).e
  }

  private def await(last: Boolean, nanos0: Long): E = {
    lock.lockInterruptibly()
    try {
      var nanos = nanos0
      while (nodes.isEmpty && nanos > 0) nanos = notEmpty.awaitNanos(nanos)
      extract(last)
    } finally lock.unlock()
  }

  private def orThrow(e: E): E = if (e == null) throw new NoSuchElementException else e

  private def removeOccurrence(o: Any, last: Boolean): Boolean = locked {
    val it = if (last) nodes.descendingIterator() else nodes.iterator()
    var found = false
    while (!found && it.hasNext) if (it.next().e == o) { it.remove(); found = true }
    found
  }

  private class Snapshot(ns: Array[Node]) extends util.Iterator[E] {
    private var i = 0
    private var lastNode: Node = null
    def hasNext: Boolean = i < ns.length
    def next(): E = {
      if (!hasNext) throw new NoSuchElementException
      lastNode = ns(i)
      i += 1
      lastNode.e
    }
    override def remove(): Unit = {
      if (lastNode == null) throw new IllegalStateException
      locked(nodes.remove(lastNode))
      lastNode = null
    }
  }

  def offerFirst(e: E): Boolean = insert(e, first = true)
  def offerLast(e: E): Boolean = insert(e, first = false)
  def offer(e: E): Boolean = offerLast(e)
  def addFirst(e: E): Unit = offerFirst(e)
  def addLast(e: E): Unit = offerLast(e)
  def push(e: E): Unit = addFirst(e)
  // Unbounded: nothing ever waits for room.
  def putFirst(e: E): Unit = offerFirst(e)
  def putLast(e: E): Unit = offerLast(e)
  def put(e: E): Unit = offerLast(e)
  def offerFirst(e: E, timeout: Long, unit: TimeUnit): Boolean = offerFirst(e)
  def offerLast(e: E, timeout: Long, unit: TimeUnit): Boolean = offerLast(e)
  def offer(e: E, timeout: Long, unit: TimeUnit): Boolean = offerLast(e)
  def remainingCapacity(): Int = Integer.MAX_VALUE

  def pollFirst(): E = extract(last = false)
  def pollLast(): E = extract(last = true)
  def poll(): E = pollFirst()
  def peekFirst(): E = inspect(last = false)
  def peekLast(): E = inspect(last = true)
  def peek(): E = peekFirst()
  def getFirst: E = orThrow(peekFirst())
  def getLast: E = orThrow(peekLast())
  def removeFirst(): E = orThrow(pollFirst())
  def removeLast(): E = orThrow(pollLast())
  def pop(): E = removeFirst()

  def takeFirst(): E = await(last = false, Long.MaxValue)
  def takeLast(): E = await(last = true, Long.MaxValue)
  def take(): E = takeFirst()
  def pollFirst(timeout: Long, unit: TimeUnit): E = await(last = false, unit.toNanos(timeout))
  def pollLast(timeout: Long, unit: TimeUnit): E = await(last = true, unit.toNanos(timeout))
  def poll(timeout: Long, unit: TimeUnit): E = pollFirst(timeout, unit)

  def removeFirstOccurrence(o: Any): Boolean = removeOccurrence(o, last = false)
  def removeLastOccurrence(o: Any): Boolean = removeOccurrence(o, last = true)
  override def remove(o: Any): Boolean = removeFirstOccurrence(o)

  def size(): Int = locked(nodes.size)
  def iterator(): util.Iterator[E] = new Snapshot(locked(nodes.toArray(new Array[Node](0))))
  def descendingIterator(): util.Iterator[E] = new Snapshot(locked(nodes.descendingSet().toArray(new Array[Node](0))))

  def drainTo(c: util.Collection[_ >: E]): Int = drainTo(c, Integer.MAX_VALUE)
  def drainTo(c: util.Collection[_ >: E], maxElements: Int): Int = {
    if (c eq this) throw new IllegalArgumentException
    locked {
      var n = 0
      while (n < maxElements && !nodes.isEmpty) { c.add(nodes.pollFirst().e); n += 1 }
      n
    }
  }
}
