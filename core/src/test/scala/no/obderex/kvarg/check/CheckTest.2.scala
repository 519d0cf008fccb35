package no.obderex.kvarg.check

import io.circe.syntax._
import no.obderex.kvarg.check.syntax._
import no.obderex.kvarg.model._
import no.obderex.kvarg.patch.Patch
import no.obderex.kvarg.patch.Patcher.patcher
import org.junit.Assert._
import org.junit.Test

class CheckTest {

  object IsEvenNumber {
    /**
     * Negative odd numbers also fail, since -3 % 2 is -1 rather than 0.
     */
    def apply(msg: String = "number must be even"): Check[Int] = Check(0 == _ % 2, msg)
  }
  object IsPositiveNumber {
    /**
     * Zero passes because the test is 0 <= n, so this check only rejects negatives.
     */
    def apply(msg: String = "number must be positive"): Check[Int] = Check(0 <= _, msg)
  }
  object IsUppercase {
    /**
     * An empty string passes because forall over no characters is true. Digits, spaces and
     * punctuation fail because they are not uppercase.
     */
    def apply(msg: String = "names must be UPPERCASE"): Check[String] = Check(_.forall(_.isUpper), msg)
  }

  @Test
  def testIncludeMissing: Unit = {
    val map = Map(
      'name -> "QUACKER",
    )
    // Only name is set, so every other field stays absent in the patch.
    val patch = Patch.of[Duck](map)
    val checkeds = duckCheck(patch, includeMissing = true)

    assertTrue("missing fields should produce failing checks: " + checkeds, checkeds.exists(!_.valid))
  }

  @Test
  def testCheck: Unit = {
    import io.circe.generic.extras.auto._

    val duckChecked = duckCheck(duck).asMap

    println("validated duck:\n" + duckChecked.asJson.spaces2)

    assertTrue(duckChecked.contains("pond.name"))
  }

  @Test
  def testIncomplete: Unit = {
    import io.circe.generic.extras.auto._

    locally {
      val dc = duckCheck(duckPatch)

      val duckChecked = dc.asMap

      println("validated incomplete duck:\n" + duckChecked.asJson.spaces2)

      assertTrue(duckChecked.contains("pond.name"))
      assertTrue(duckChecked.contains("pond.color"))
      assertTrue(duckChecked.contains("name"))
      assertTrue(duckChecked.contains("pond.depth"))
      assertFalse(duckChecked.contains("walkingStyle"))
    }

    locally {
      val dc = duckCheck(duckPatch, includeMissing = true)

      val duckChecked = dc.asMap

      println("validated incomplete duck2:\n" + duckChecked.asJson.spaces2)

      assertTrue(duckChecked.contains("pond.depth"))
    }
  }

}
