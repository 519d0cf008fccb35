/*
 * Exercises Patch, which is built either from a case class value or from symbol-keyed field values
 * for a given case class, and whose poptions map each field to an option such as Pvalue, Pstring,
 * Plist, Pmap or Pnone. The tests check that a value of the wrong type becomes Pnone, that merging
 * fills the unset fields of one patch from another, and that transform renames and maps fields
 * into another case class. Lists merge element by element by index and maps merge entry by entry
 * by key. Build yields Some only when every field can be filled.
 */
package no.obderex.kvarg.patch

import cats.syntax.option._
import no.obderex.kvarg.model._
import org.junit.Assert._
import org.junit._

class PatchTest {

  @Test
  def patchFromCaseClass: Unit = {
    import no.obderex.kvarg.model.Gob

    val gob = Gob("snabby", 422L)

    // the patcher for Gob is derived implicitly
    val p = Patch.of(gob)

    // Keys follow the declared field order of Gob, and each field value is wrapped as a Pvalue.
    assertTrue(p.poptions.keys.toList == List('snab, 'bub))
    assertTrue(p.poptions.values.toList == List(Pvalue("snabby"), Pvalue(422L)))
  }

  @Test
  def testPatchWrongType() {
    // A Double given for bub, which the earlier test shows holds a Long, gives Pnone for that
    // field rather than throwing.
    val gobPatch = Patch.of[Gob]('snab -> "asdf", 'bub -> 123.3)
    assertEquals(Pnone, gobPatch.poptions('bub))
  }

  @Test
  def testTransform(): Unit = {
    val source = Patch.of[Pif](
      'sluff -> 123,
      'baf -> "i'm baffled",
      'xoff -> Gob("snabel", 42L))

    // A pair renames a field, a bare symbol keeps its name, and a triple renames the field and
    // maps its value through the function, here turning the nested Gob into a Guf patch.
    val transformation = List(
      ('sluff, 'sluf),
      'baf,
      ('xoff, 'xof, anonfunTestTransform6 _)
    )

    // Traced: sluff 123 becomes sluf, baf is kept, and xoff becomes xof holding Guf with snab
    // "snabel" and bub Some(42L); gnom is still unset until target is applied to missingFields.
    val target = source.transform[Lupus](transformation: _*)

    val missingFields = Patch.of[Lupus]('xof -> Patch.of[Guf]('gnom -> "gnomskolt"))

    // Any other result fails the test with a MatchError
    target(missingFields).build() match {
      case Some(Lupus(123, "i'm baffled", Guf("snabel", "gnomskolt", Some(42L)))) =>
    }
  }

  /**
   * The test passes only if the transform call throws IllegalArgumentException when snab is mapped
   * through a String to Int function onto Guf.
   */
  @Test(expected = classOf[IllegalArgumentException])
  def testTransformWrongType(): Unit = {
    Patch.of[Gob](Seq('snab -> "123"): _*)
      .transform[Guf](Seq(('snab, (s: String) => anonfunTestTransformWrongType3(s))): _*)
  }

  // A field patched with a patch of an unrelated type gets no option
  @Test
  def testPatchOfWrongPatchType() {
    import no.obderex.kvarg.model._

    // An empty Guf patch given for the snab field.
    val pp = Patch.of[Gob]('snab -> Patch.of[Guf]())
    assertEquals(Pnone, pp.poptions('snab))
  }

  @Test
  def stringsPromoteToRealTypeWhenPatchIsBuilt(): Unit = {
    // Pstring values stay strings in the patch and are parsed on build; Long.MaxValue as a string
    // checks that the Long field is reached at its full range.
    val pp = Patch.of[Gob](
      'snab -> Pstring("hey"),
      'bub -> Pstring(Long.MaxValue.toString)
    )
    // The pattern throws a MatchError if build returns None.
    val Some(p) = pp.build
    // A string for a field that no string parses into leaves the patch unbuildable
    assertEquals(None, Patch.of[Pif]('sluff -> 1, 'baf -> "b", 'xoff -> "gob").build)
  }

  @Test
  def testListPpatch(): Unit = {
    val pGob = Patch.of[Gob]()
    val pif = Patch.of[Pif](
      'xoff -> pGob
    )
    // Three forms for a list field are compared: a plain List of patches, an explicit Plist, and a
    // List of non-patch values.
    val listPatchy0 = Patch.of[ListPatchy]('pifs -> List(pif))
    val pifs0 = listPatchy0.poptions('pifs)
    Assert.assertEquals(Plist(List(pif)), pifs0)
    val listPatchy1 = Patch.of[ListPatchy]('pifs -> Plist(List(pif)))
    val pifs1 = listPatchy1.poptions('pifs)
    Assert.assertEquals(Plist(List(pif)), pifs1)
    val listPatchy2 = Patch.of[ListPatchy]('pifs -> List("bad stuff"))
    val pifs2 = listPatchy2.poptions('pifs)
    // a list of values that are not patches gives an empty list option
    Assert.assertEquals(Plist(Nil), pifs2)
    // list and map patches stay when merged over a patch that leaves their field unset
    Assert.assertEquals(Plist(List(pif)), (listPatchy0 merge Patch.of[ListPatchy]('iggy -> 1)).poptions('pifs))
    // The same holds for a map field merged over an empty MapPatchy patch.
    Assert.assertEquals(Pmap(Map(1L -> pif)), (Patch.of[MapPatchy]('pifs -> Map(1L -> pif)) merge Patch.of[MapPatchy]()).poptions('pifs))
  }

  @Test
  def incompletePlistsWithEqualLengthsBecomeCompleteTogether() = {

    val gob = Gob("snabb", 123)

    val listPatchy0 = Patch.of[ListPatchy]('iggy -> 32, 'pifs -> List(Patch.of[Pif]('sluff -> 22, 'xoff -> gob)))
    val listPatchy1 = Patch.of[ListPatchy]('pifs -> List(Patch.of[Pif]('baf -> "buffly")))
    // listPatchy1 has only baf in its single element and listPatchy0 has sluff and xoff, so
    // merging at index 0 gives all three, while iggy 32 comes from listPatchy0.
    val listPatchy2 = listPatchy1 merge listPatchy0
    val listPatchy3 = Patch.of[ListPatchy]('iggy -> 32, 'pifs -> List(Patch.of[Pif]('sluff -> 22, 'baf -> "buffly", 'xoff -> gob)))

    Assert.assertEquals(listPatchy3, listPatchy2)

    // Any other build result fails the test with a MatchError.
    listPatchy2.build match {
      case Some(ListPatchy(32, List(Pif(22, "buffly", Gob("snabb", 123L))))) ⇒
    }
  }

  @Test
  def incompletePlistsWithInequalLengthsBecomeCompleteTogether() {
    val gob = new Gob("snabb", 123)
    val listPatchy0 = Patch.of[ListPatchy](
      'iggy -> 32,
      'pifs -> List(
        Patch.of[Pif](
          'sluff -> 22,
          'xoff -> gob
        )
      )
    )

    val pif = Pif(551, "baffydaff", gob)
    val pifPatch = Patch.of(pif)
    val listPatchy1 = Patch.of[ListPatchy]('pifs -> List(
      Patch.of[Pif](
        'baf -> "buffly"
      ),
      pifPatch
    ))
    // Index 0 merges the baf patch with the sluff and xoff patch; index 1 has no counterpart in
    // listPatchy0, so pifPatch is kept unchanged.
    val listPatchy2 = listPatchy1.merge(listPatchy0)

    val listPatchy3 = Patch.of[ListPatchy](
      'iggy -> 32,
      'pifs -> List(
        Patch.of[Pif](
          'sluff -> 22,
          'baf -> "buffly",
          'xoff -> gob
        ),
        pifPatch
      )
    )

    assertEquals(listPatchy3, listPatchy2)
  }

  @Test
  def incompletePlistAndLongerPvalueListsBecomeIncompleteTogheter(): Unit = {
    val gob = new Gob("snabb", 123L)
    val listPatchy0 = Patch.of[ListPatchy](
      'iggy -> 32,
      'pifs -> List(
        Patch.of[Pif]('sluff -> 22, 'xoff -> gob)
      )
    )
    val pif0 = new Pif(551, "baffydaff", gob)
    val pif1 = new Pif(552, "baffydaff2", gob)
    Patch.of(pif0)
    // Whole Pif values in a list are accepted where patches are expected.
    val listPatchy1 = Patch.of[ListPatchy]('pifs -> List(pif0, pif1))
    // Traced: at index 0 sluff stays 22 from listPatchy0 rather than 551, and baf "baffydaff"
    // comes from pif0; index 1 exists only in listPatchy1, so all of pif1 is taken.
    val listPatchy2 = listPatchy0.merge(listPatchy1)

    // The merged patch keeps the values of the first patch and takes the missing ones from the second
    val listPatchy3 = Patch.of[ListPatchy](
      'iggy -> 32,
      'pifs -> List(
        Patch.of[Pif]('sluff -> 22, 'baf -> "baffydaff", 'xoff -> gob),
        Patch.of[Pif]('sluff -> 552, 'baf -> "baffydaff2", 'xoff -> gob)
      )
    )

    assertEquals(listPatchy3, listPatchy2)
  }

  @Test
  def noPatcherForPrimitives(): Unit = {
  }

  @Test
  def testMapPpatch: Unit = {
    // Map keys are Long, so the Int literal is widened to match the key type of the map field.
    val k  = 42.toLong

    val pGob = Patch.of[Gob]()

    val pif = Patch.of[Pif]('xoff -> pGob)

    val mapPatchy0 = Patch.of[MapPatchy]('pifs -> Map(k -> pif))

    val pifs0 = mapPatchy0.poptions('pifs)
    assertEquals(Pmap(Map(k -> pif)), pifs0)

    val mapPatchy1 = Patch.of[MapPatchy]('pifs -> Pmap(Map(k -> pif)))

    val pifs1 = mapPatchy1.poptions('pifs)
    assertEquals(Pmap(Map(k -> pif)), pifs1)

    // entries that are not patches are left out of the resulting Pmap
    val mapPatchy2 = Patch.of[MapPatchy]('pifs -> Map(k -> "bad stuff"))
    val pifs2 = mapPatchy2.poptions('pifs)
    assertEquals(Pmap(Map.empty[Long, Patch[Pif]]), pifs2)
  }

  @Test
  def incompletePmapsWithEqualLengthsBecomeCompleteTogether(): Unit = {
    val gob = Gob("snabb", 123L)
    val k = 23L
    val mapPatchy0 =
      Patch.of[MapPatchy](
        'iggy -> 32,
        'pifs -> Map(
          k -> Patch.of[Pif](
            'sluff -> 22,
            'xoff -> gob
          )
        )
      )
    val mapPatchy1 =
      Patch.of[MapPatchy](
        'pifs -> Map(
          k -> Patch.of[Pif]('baf -> "buffly")
        )
      )
    // Entries with the same key k are merged the way list elements at the same index are.
    val mapPatchy2 = mapPatchy1.merge(mapPatchy0)
    val mapPatchy3 =
      Patch.of[MapPatchy](
        'iggy -> 32,
        'pifs -> Map(
          k -> Patch.of[Pif](
            'sluff -> 22,
            'baf -> "buffly",
            'xoff -> gob
          )
        )
      )
    Assert.assertEquals(mapPatchy3, mapPatchy2)
    // The nested matches fail the test with a MatchError unless both the outer and the inner shape
    // hold.
    mapPatchy2.build() match {
      case Some(MapPatchy(32, pifs)) =>
        pifs(k) match {
          case Pif(22, "buffly", Gob("snabb", 123L)) =>
        }
    }
  }

  @Test
  def incompletePmapAndPvalueMapsBecomeIncompleteTogheter(): Unit = {
    val gob = Gob("snabb", 123L)
    val k0 = 35L
    val k1 = 102L
    val k2 = 66L

    val mapPatchy0 = Patch.of[MapPatchy]('iggy -> 32, 'pifs -> Map(
      k0 -> Patch.of[Pif]('sluff -> 35, 'xoff -> gob),
      k2 -> Patch.of[Pif]('sluff -> 66, 'xoff -> gob)))
    val pif0 = Pif(551, "baffydaff", gob)
    val pif1 = Pif(552, "baffydaff2", gob)
    Patch.of(pif0)
    val mapPatchy1 = Patch.of[MapPatchy]('pifs -> Map(k0 -> pif0, k1 -> pif1))
    // Traced per key: k0 is in both maps, so sluff 35 stays and baf comes from pif0; k1 is only in
    // mapPatchy1 and is taken whole; k2 is only in mapPatchy0 and stays without baf.
    val mapPatchy2 = mapPatchy0 merge mapPatchy1
    val mapPatchy3 = Patch.of[MapPatchy]('iggy -> 32, 'pifs -> Map(
      k0 -> Patch.of[Pif]('sluff -> 35, 'baf -> "baffydaff", 'xoff -> gob),
      k1 -> Patch.of[Pif]('sluff -> 552, 'baf -> "baffydaff2", 'xoff -> gob),
      k2 -> Patch.of[Pif]('sluff -> 66, 'xoff -> gob)))
    assertEquals(mapPatchy3, mapPatchy2)
  }

  def anonfunPatchFromCaseClass2: String = "String"

  def anonfunTestDefaults6(duckDefaults: Patch[_], name: Symbol) = duckDefaults.poptions(name)

  def anonfunTestDefaults9(pondDefaults: Patch[_], name: Symbol) = pondDefaults.poptions(name)

  def anonfunTestTransform7(x: Long): Option[Long] = x.some

  /**
   * Maps a Gob patch into a Guf patch, keeping gnom and mapping bub into Some, which gives
   * Some(42L) in testTransform.
   */
  def anonfunTestTransform6(patch: Patch[_]): Patch[_] =
    patch.transform[Guf]('gnom, 'bub -> (anonfunTestTransform7 _))

  def anonfunTestTransformPlist10(x: Long): Option[Long] = x.some

  def anonfunTestTransformPlist9(patch: Patch[_]): Patch[_] =
    patch.transform[Guf]('gnom, 'bub -> (anonfunTestTransformPlist10 _))

  /**
   * Returns a copy of the patch with gnom set to "gnom".
   */
  def anonfunTestTransformPlist32(patch: Patch[_]): Patch[_] =
    patch.copy('gnom -> "gnom")

  def anonfunTestTransformPmap10(x: Long): Option[Long] = x.some

  def anonfunTestTransformPmap9(patch: Patch[_]): Patch[_] =
    patch.transform[Guf]('gnom, 'bub -> (anonfunTestTransformPmap10 _))

  def anonfunTestTransformPmap32(patch: Patch[_]): Patch[_] =
    patch.copy('gnom -> "gnom")

  /**
   * toInt throws NumberFormatException for any string that is not a valid Int.
   */
  def anonfunTestTransformWrongType3(x: String): Int = x.toInt

  def anonfunIncompletePlistsWithEqualLengthsBecomeCompleteTogether3: String = "Gob"

  def anonfunIncompletePmapAndPvalueMapsBecomeIncompleteTogheter51: String = "Gob"

  import no.obderex.kvarg.ordering._

  import scala.concurrent.duration._

  @Test
  def testPatchOfWrongPpatchType(): Unit = {
    // a nested Ppatch on a field that holds no case class gives Pnone
    val patch0 = Patch.of[Gob]('bub -> new Ppatch(Patch.of[Guf]()))
    // The Ppatch wraps an empty Guf patch and is given to bub.
    Assert.assertEquals(Pnone, patch0.poptions('bub))
  }
}
