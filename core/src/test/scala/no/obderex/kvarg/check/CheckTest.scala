package no.obderex.kvarg.check

import io.circe.syntax._
import no.obderex.kvarg.check.syntax._
import no.obderex.kvarg.json.JsonUtil.circeCfg
import no.obderex.kvarg.model._
import no.obderex.kvarg.patch.Patch
import no.obderex.kvarg.patch.Patcher.patcher
import no.obderex.kvarg.patch._
import no.obderex.kvarg.patch.syntax._
import no.obderex.kvarg.refs.Refs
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

  val duck = Duck("QUACKER", Pond("Deep Green Sea", 532, 0.5))

  /** Sets a name and a pond but no age or walking style */
  val duckPatch: Patch[Duck] = Patch.of[Duck]('name -> "Quacker", 'pond -> Pond("Deep Green Sea", -2, 5.5))

  /** The pond check sits in an && so that field paths below a combined check are covered */
  val duckCheck: Check[Duck] = Check[Duck].apply(
    name = IsUppercase(),
    pond = Check[Pond].apply(
      name = IsUppercase(),
      depth = IsPositiveNumber(),
      color = lib.Size[Double](max = 3)) && Check((_: Pond).depth < 1000, "too deep"),
    age = IsPositiveNumber())

  val duckDefaults: Check[Duck] = Check.defaults[Duck]

  @Test
  def testDefault: Unit = {
    val duckPatchFail = Patch.of[Duck](Map(
      'age -> "666abc",
      'pond -> Patch.of[Pond](Map('name -> "pond_patch0"))))
    val duckCheckPatchFail =
      duckDefaults(duckPatchFail, true).asMap
    println(duckCheckPatchFail)
    // The patch is meant to fail checking, so the resulting map must hold at least one entry.
    assertTrue(duckCheckPatchFail.nonEmpty)
  }

  @Test
  def checkIncludesDefaultChecks: Unit = {
    // The result is only printed; no assertion is made.
    val dc = duckCheck(duckPatch)
    println(dc)
  }

  @Test
  def canCombineDefaultWithAnotherCheck(): Unit = {
    val dc = duckDefaults && duckCheck

    // A result not matching the single case throws MatchError, and that is what fails the test.
    dc(Patch.of[Duck](Map('age -> "-123abc"))) match {
      case List(Checked(List("age"), false, List("Invalid type"))) ⇒
    }

    // A numeric negative age yields only the positivity message, with no "Invalid type".
    dc(Patch.of[Duck](Map('age -> -123))) match {
      case List(Checked(List("age"), false, List("number must be positive"))) ⇒
    }

  }

  @Test
  def orDigitsAndRefs(): Unit = {
    val digitsOrEmpty = checks.IsDigits() || Check((_: String).isEmpty, "empty")
    assertTrue(digitsOrEmpty("123").valid && digitsOrEmpty("").valid)
    assertEquals(Set("Only digits allowed", "empty"), digitsOrEmpty("12a").flatMap(_.messages).toSet)

    val refs = new Refs[Duck] {
      val asMap = Map('pond -> None, 'name -> Some("QUACKER"))
    }
    assertEquals(List(Checked(List("pond"), false, List("Ref not found"))), duckCheck(refs))
  }
}
