/*
 * Defines InitFailure, a single shared value with no fields that is an InitMessage.
 */
package no.obderex.kvarg.message

case object InitFailure extends InitMessage
