/*
 * Checks that snakify leaves "sha5", a lowercase name with a digit, unchanged, calling it on an
 * anonymous Common built from null.
 */
package no.obderex.kvarg.util

import org.junit.Assert.assertEquals
import org.junit.Test

class SnakeTest {

  @Test
  def snakifyRespectsNumbers(): Unit = {
    val sha5 = "sha5"
    val sha5snaked = (new Common(null) {}).snakify(sha5)
    assertEquals(sha5, sha5snaked)
  }

}
