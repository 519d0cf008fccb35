/*
 * Declares one shared SaveReply object whose type parameter is Nothing.
 */
package no.obderex.kvarg.message

case object SaveUnknownId extends SaveReply[Nothing]
