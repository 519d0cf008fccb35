/*
 * Request to boot one named service from a Bootable and prior values.
 */
package no.obderex.kvarg.actor

case class Boot[Booted](name: String, booted: Booted, bootable: Bootable[Booted])
