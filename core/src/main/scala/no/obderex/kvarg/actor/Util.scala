/*
 * Runs asynchronous steps in list order, feeding each step's result to the next; an empty list
 * yields acc unchanged.
 */
package no.obderex.kvarg.actor

import scala.concurrent.{ExecutionContext, Future}

object Util {
  def process[A](list: List[A => Future[A]], acc: A)(implicit ec: ExecutionContext): Future[A] = list match {
    case head :: tail =>
      head(acc).flatMap(process(tail, _))
    case Nil =>
      Future.successful(acc)
  }
}
