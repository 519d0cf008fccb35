/*
 * Defines InitTimeout, a field-less InitMessage singleton, distinct from InitSuccess and
 * InitFailure.
 */
package no.obderex.kvarg.message

case object InitTimeout extends InitMessage
