/*
 * Runs the Size and Pattern checks. Each match has no fallback case, so any unexpected result
 * throws MatchError and fails the test.
 */
package no.obderex.kvarg.check.lib

import no.obderex.kvarg.check._
import org.junit.Test

class CheckLibTest {
  @Test def size(): Unit = {
    Size(3, 6)(
      12L) match {
      case List(Checked(Nil, false, List("Size must be between 3 and 6"))) ⇒
    }
    Size(3, 6)(
      1234567L) match {
      case List(Checked(Nil, false, List("Size must be between 3 and 6"))) ⇒
    }
    Size(3, 6)(
      123L) match {
      case List(Checked(Nil, true, Nil)) ⇒
    }
    // Three and six digits both pass, so both bounds are inclusive.
    Size(3, 6)(
      123456L) match {
      case List(Checked(Nil, true, Nil)) ⇒
    }
  }

  @Test def pattern(): Unit = {
    Pattern("\\d.").apply("12L") match {
      case List(Checked(Nil, false, List("Value must pass regex \\d. with flags 0"))) ⇒
    }

    // A Long input is accepted here as well as a string.
    Pattern("\\d.").apply(12L) match {
      case List(Checked(Nil, true, Nil)) ⇒
    }
  }
}
