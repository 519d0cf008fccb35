/*
 * Test-scope value type pairing a LocalDate with an optional Long id.
 */
package no.obderex.kvarg.filter

import java.time.LocalDate

case class Shade(startofmonth: LocalDate, id: Option[Long])
