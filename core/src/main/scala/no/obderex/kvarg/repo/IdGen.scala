package no.obderex.kvarg.repo

import no.obderex.kvarg.repo.IdGen.startId

final class IdGen { g =>
  /**
   * Returns the current id, then advances it, so a fresh generator yields 1, then 2.
   */
  def getAndIncId() = {
    val c = id
    id = c + 1
    c
  }

  // Continues numbering right after the given id
  private[repo] def setAndIncId(id: Long) = g.id = id + 1

  var id: Long = startId
}

object IdGen {
  val startId = 1L
}
