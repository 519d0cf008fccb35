/*
 * Sends an Akka LoggingAdapter's error, warning, info and debug calls to an SLF4J logger named
 * after the simple name of type T.
 */
package no.obderex.kvarg

import akka.event.LoggingAdapter
import no.obderex.kvarg.util._
import org.slf4j.LoggerFactory
import shapeless.Typeable

class TestLogging[T](implicit tt: Typeable[T]) extends LoggingAdapter {
  val log = LoggerFactory.getLogger(typeableToSimpleName(tt, false))

  /**
   * Every level reports enabled, so the adapter itself drops nothing and the SLF4J backend decides
   * what is written.
   */
  final override def isErrorEnabled = true
  final override def isWarningEnabled = true
  final override def isInfoEnabled = true
  final override def isDebugEnabled = true

  final override protected def notifyError(message: String) {
    log.error(message)
  }
  /**
   * SLF4J takes the message first and the cause last, the reverse of this method's order.
   */
  final override protected def notifyError(cause: Throwable, message: String) {
    log.error(message, cause)
  }
  final override protected def notifyWarning(message: String) {
    log.warn(message)
  }
  final override protected def notifyInfo(message: String) {
    log.info(message)
  }
  final override protected def notifyDebug(message: String) {
    log.debug(message)
  }
}
