/*
 * Sequential Long id counter starting at one; setAndIncId(7) makes the next getAndIncId return 8.
 */
package no.obderex.kvarg.util

import no.obderex.kvarg.util.IdGen._
final class IdGen {
  var id: Long = startId
  def getAndIncId: Long = {
    val current = id
    id += 1
    current
  }
  def setAndIncId(id: Long): Unit =
    this.id = id + 1
}
object IdGen {
  val startId: Long = 1l
}
