/*
 * Plain two-field record that the test tables map rows to.
 */
package no.obderex.kvarg.repo

case class Fesk(species: String, nFins: Int)
