/*
 * Exposes the JavaTimeDecoders instances through this package as a mixin trait.
 */
package io.circe.java8.time

import io.circe._

trait TimeDecoders extends JavaTimeDecoders
