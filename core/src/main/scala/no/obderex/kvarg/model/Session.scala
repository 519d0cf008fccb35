/*
 * Session record with uuid, selector, token hash and expiry; state and id start as None.
 */
package no.obderex.kvarg.model

case class Session(uuid: String
                   , selector: String
                   , tokenHash: String
                   , expires: Long
                   , state: Option[Long] = None
                   , id: Option[Long] = None
                  )
