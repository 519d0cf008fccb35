/*
 * Declares InitMessage, a trait with no members or methods.
 */
package no.obderex.kvarg.message

trait InitMessage
