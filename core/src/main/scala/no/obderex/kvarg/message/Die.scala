/*
 * Defines Die, a single shared value with no fields, usable in pattern matches.
 */
package no.obderex.kvarg.message

case object Die
