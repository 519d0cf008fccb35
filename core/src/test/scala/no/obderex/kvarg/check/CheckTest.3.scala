package no.obderex.kvarg.check

import no.obderex.kvarg.check.syntax._
import no.obderex.kvarg.model._
import no.obderex.kvarg.patch.Patch
import no.obderex.kvarg.patch.syntax._
import org.junit.Assert._
import org.junit.Test

class CheckTest {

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
    println((dc))
  }
}
