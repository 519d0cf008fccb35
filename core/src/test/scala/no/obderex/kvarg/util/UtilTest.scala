package no.obderex.kvarg.util

import no.obderex.kvarg.model.Duck
import org.junit.Assert.assertEquals
import org.junit.Test
import shapeless.Typeable
import shapeless.Typeable._

class UtilTest {

  @Test
  def testTypeableToSimpleName(): Unit = {
    val tt = typeableToSimpleName(Typeable[Duck])
    // The simple type name is lower-cased: Duck becomes "duck".
    assertEquals("duck", tt)
  }
}
