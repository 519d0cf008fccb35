/*
 * Defines InitSuccess, a field-less singleton that code matching on InitMessage can select.
 */
package no.obderex.kvarg.message

case object InitSuccess extends InitMessage
