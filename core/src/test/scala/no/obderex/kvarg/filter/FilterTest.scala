package no.obderex.kvarg.filter

import java.time.LocalDate

import io.circe.Json
import io.circe.parser.parse
import no.obderex.kvarg.db.Preparation
import no.obderex.kvarg.patch.{Patch, Patcher}
import no.obderex.kvarg.util.QueryParams
import org.junit.Assert._
import org.junit.Test

class FilterTest {
  val patcher = Patcher[Shade]
  val jan = Shade(LocalDate.of(2018, 1, 1), Some(1L))
  val mar = Shade(LocalDate.of(2018, 3, 1), Some(3L))
  val jul = Shade(LocalDate.of(2018, 7, 1), Some(4L))
  val shades = List(jan, mar, jul)

  @Test
  def filtersValuesAndPatches(): Unit = {
    // GenericOrdering and TimeOrderings give Ordering[Shade]
    import decoder._
    val isThree = PartialFilter[Shade]('id, EqualsFilter[Any](Some(3L)), patcher)
    val early = PatchFunctionFilter[Shade](_.get[LocalDate]('startofmonth).exists(_.getMonthValue < 6), patcher)
    val both = AndFilter(List(isThree, early))
    val either = OrFilter(List(isThree, early))
    assertEquals(List(List(false, true, false), List(true, true, false)), List(both, either).map(shades.map(_)))

    // Only id is set, so the filters on the date do not pass
    val idPatch = Patch.of[Shade]('id -> Some(3L))
    val afterMar = GreaterThanFilter(mar, implicitly[Ordering[Shade]])
    assertEquals(List(true, false, false, true, false), List(isThree, early, both, either, afterMar).map(_.filterPatch(idPatch)))
    assertEquals(List(false, false, true), shades.map(afterMar))
    assertTrue(afterMar.filterPatch(Patch.of(jul)) && LessThanFilter(mar, afterMar.ordering)(jan))
    assertEquals(List(true, true, false), List(EqualsFilter(mar)(mar), EqualsFilter(mar).filterPatch(Patch.of(mar)), EqualsFilter(mar).filterPatch(idPatch)))
  }

  @Test
  def decodesFilters(): Unit = {
    // Derived before the filter decoders are imported, since their automatic derivation diverges on it
    val decodePatch = no.obderex.kvarg.patch.decoder[Shade]
    import decoder._
    val filterDecoder = decodePatchFilter[Shade](patcher, decodePatch, implicitly)
    def decode(json: Json) = filterDecoder.decodeJson(json).map(shades.map(_))

    val explicit = """{"type":"and","filters":[{"type":"pf","key":"startofmonth","filter":{"type":"gt","value":"2018-01-01"}},
      {"type":"or","filters":[{"type":"pf","key":"startofmonth","filter":{"type":"lt","value":"2018-06-01"}},{"type":"pf","key":"id","filter":{"type":"eq","value":4}}]}]}"""
    assertEquals(Right(List(false, true, true)), parse(explicit).flatMap(decode))
    // A plain patch is an and of equals
    assertEquals(Right(List(false, true, false)), parse("""{"startofmonth":"2018-03-01","id":3}""").flatMap(decode))
    // The shorthand, here from a query string: a list is an or of equals, an object an and of comparisons
    assertEquals(Right(List(true, false, false)), decode(QueryParams.toJson("startofmonth[lt]=2018-06-01&id[]=1&id[]=4")))
    // Neither a filter, a patch nor an object to expand
    assertTrue(decode(Json.arr(Json.fromInt(1))).isLeft)
    // A model's own filter decoder, which its router takes implicitly
    val byNumber = Preparation.decodeFilterPreparation.decodeJson(Json.obj("usedCarNumber" -> Json.fromInt(3)))
    assertEquals(Right(true), byNumber.map(_.filterPatch(Patch.of[Preparation]('usedCarNumber -> 3))))
  }
}
