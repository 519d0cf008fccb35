/*
 * Holds a page name with its session; toString gives only the page name.
 */
package no.obderex.kvarg.model

case class Page(page: String, session: String) {
  override def toString: String = page
}
