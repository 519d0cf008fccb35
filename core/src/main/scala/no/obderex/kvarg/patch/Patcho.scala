/*
 * Declares an empty object named Patcho with no members.
 */
package no.obderex.kvarg.patch

object Patcho
