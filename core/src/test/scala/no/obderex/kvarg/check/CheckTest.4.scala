// This file shows part of the CheckTest class: a test that combines a default check with another check
// and verifies the patched results. Members declared in other parts of the class and used here:
//   def duckDefaults: package_.Check[no.obderex.kvarg.model.package_.Duck]
//   def duckCheck: package_.Check[no.obderex.kvarg.model.package_.Duck]
package no.obderex.kvarg.check

import no.obderex.kvarg.patch._
import org.junit.Test

class CheckTest {

  @Test
  def canCombineDefaultWithAnotherCheck(): Unit = {
    val dc = duckDefaults && duckCheck

    // A result not matching the single case throws MatchError, and that is what fails the test.
    dc(Patch.of(Map('age -> "-123abc"))) match {
      case List(Checked(List(), false, List("Invalid type"))) ⇒
    }

    // A numeric negative age yields only the positivity message, with no "Invalid type".
    dc(Patch.of(Map('age -> -123))) match {
      case List(Checked(List(), false, List("number must be positive"))) ⇒
    }

  }
}
