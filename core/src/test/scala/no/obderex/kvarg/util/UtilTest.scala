package no.obderex.kvarg.util

import cats.TraverseFilter
import no.obderex.kvarg.model.Duck
import org.junit.Assert.assertEquals
import org.junit.Test
import shapeless.Typeable
import shapeless.Typeable._

class UtilTest {

  @Test
  def testTypeableToSimpleName(): Unit = {
    val simpleName = typeableToSimpleName(Typeable[Duck])
    // The simple type name is lower-cased: Duck becomes "duck".
    assertEquals("duck", simpleName)
  }

  // Sets are not filterable, so a list of them is filtered as a list
  @Test
  def testNestedTraverseFilterOfUnfilterableInner(): Unit = {
    val filter = NestedTraverseFilter[List[Set[Int]]].apply().get.asInstanceOf[TraverseFilter[List]]
    assertEquals(List(Set(2)), filter.filter(List(Set(1), Set(2)))(_ == Set(2)))
  }
}
