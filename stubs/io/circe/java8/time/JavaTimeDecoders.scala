/*
 * Stand-in for circe-java8's JavaTimeDecoders, which is not published for Scala 2.13.
 * Since circe 0.12 the java.time decoders live in circe-core's Decoder companion, where implicit
 * search finds them without an import, so this trait hands on to them and adds no members.
 */
package io.circe.java8.time

trait JavaTimeDecoders
