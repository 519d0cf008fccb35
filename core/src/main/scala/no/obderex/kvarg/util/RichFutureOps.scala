package no.obderex.kvarg.util

import scala.concurrent.{ExecutionContext, Future}
import scala.util.{Success, Try}

object RichFutureOps {
  implicit class RichFuture[T](val future: Future[T]) extends AnyVal {
    /**
     * Maps the outcome, success or failure, so the resulting Future always succeeds with f's value
     * (unless f itself throws).
     */
    def mapAll[B](f: Try[T] => B)(implicit ec: ExecutionContext): Future[B] =
      future.transform(t => Success(f(t)))
  }
}
