package no.obderex.kvarg.patch

import cats.syntax.option._
import no.obderex.kvarg.model.Guf

class PatchTest {

  def anonfunPatchFromCaseClass2: String = "String"

  def anonfunTestDefaults6(duckDefaults: Patch, name: Symbol) = duckDefaults.poptions(name)

  def anonfunTestDefaults9(pondDefaults: Patch, name: Symbol) = pondDefaults.poptions(name)

  /**
   * Always wraps the input in Some, never None; the Plist and Pmap variants below do the same.
   */
  def anonfunTestTransform7(x: Long): Option[Long] = x.some

  def anonfunTestTransform6(patch: Patch): Patch =
    // The 'bub function is typed Long to Option[Long].
    patch.transform[Guf]('gnom, 'bub -> (anonfunTestTransform7 _))

  def anonfunTestTransformPlist10(x: Long): Option[Long] = x.some

  def anonfunTestTransformPlist9(patch: Patch): Patch =
    patch.transform[Guf]('gnom, 'bub -> (anonfunTestTransformPlist10 _))

  def anonfunTestTransformPlist32(patch: Patch): Patch =
    patch.copy('gnom -> "gnom")

  def anonfunTestTransformPmap10(x: Long): Option[Long] = x.some

  def anonfunTestTransformPmap9(patch: Patch): Patch =
    patch.transform[Guf]('gnom, 'bub -> (anonfunTestTransformPmap10 _))

  def anonfunTestTransformPmap32(patch: Patch): Patch =
    patch.copy('gnom -> "gnom")

  /**
   * Throws NumberFormatException when the string is not a decimal integer or is outside the Int
   * range.
   */
  def anonfunTestTransformWrongType3(x: String): Int = x.toInt

  def anonfunIncompletePlistsWithEqualLengthsBecomeCompleteTogether3: String = "Gob"

  def anonfunIncompletePmapAndPvalueMapsBecomeIncompleteTogheter51: String = "Gob"
}
