/*
 * Tests that one field transformation maps whole and partial PlistTrans0 patches to the expected
 * PlistTrans1 patches, then completes the transformed list and checks that it builds.
 */
package no.obderex.kvarg.patch

import cats.syntax.option._
import no.obderex.kvarg.model._
import org.junit.Assert._
import org.junit.Test

class PatchTest {

  @Test
  def testTransformPlist() {
    val gob = Gob("sabel", 521L)
    val plistTrans0 = PlistTrans0(List(gob))
    val source0 = Patch.of(plistTrans0)
    val source1 = Patch.of[PlistTrans0](site478 ->
      List(
        Patch.of[Gob](site479 -> 444L)
      ))
    // One field transformation, applied to both source patches
    val transformation = List((site486, site487, anonfunTestTransformPlist9 _))
    val target0 = source0.transform[PlistTrans1](transformation)
    val target1 = source1.transform[PlistTrans1](transformation)
    val expect0 = Patch.of[PlistTrans1](site492 ->
      List(Patch.of[Guf](site493 -> "sabel", site494 -> 521L.some))
    )
    // The partial source sets only the 444L field, so its Guf patch holds just that value, wrapped
    // as an option.
    val expect1 = Patch.of[PlistTrans1](site503 ->
      List(Patch.of[Guf](site504 -> 444L.some))
    )
    assertEquals(expect0, target0)
    assertEquals(expect1, target1)

    val complete = target0.copy(site513 -> Plist(target0.poptions(site514).asInstanceOf[Plist[Guf]].pl.map(patch => anonfunTestTransformPlist32(patch))))
    // With no None case, a build that returns None ends the test in a MatchError.
    complete.build match {
      case Some(_) ⇒
    }
  }
}
