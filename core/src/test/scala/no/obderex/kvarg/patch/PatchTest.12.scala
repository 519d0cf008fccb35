/*
 * Checks that a patch built from an empty ListPatchy can call patchers(site694).
 */
package no.obderex.kvarg.patch

import no.obderex.kvarg.model
import org.junit.Test

class PatchTest {
  @Test
  def patcherForPlist: Unit = {
    val listPatchyPatch = Patch.of(model.ListPatchy(23, Nil))
    // The test passes unless this call throws.
    listPatchyPatch.patcher.patchers(site694)
  }

}
