/*
 * Builds routers for type-level lists of models by implicit derivation from the imported
 * instances, then calls route with null arguments. With no assertions, each test passes when the
 * instances resolve at compile time and the calls throw nothing.
 */
package no.obderex.kvarg.util

import no.obderex.kvarg.util.DomainRouter.domainRouter
import no.obderex.kvarg.util.DomainsRouter.MkDomainsRouter.mkDomainsRouter
import no.obderex.kvarg.util.DomainsRouter.MkDomainRouters.hlistMkDomainRouters
import no.obderex.kvarg.util.DomainsRouter.MkDomainRouters.hnilMkDomainRouters
import no.obderex.kvarg.util.ModelRouter.modelRouter
import no.obderex.kvarg.patch.Patcher.patcher
import no.obderex.kvarg.json.Codec.{getAllReplyCompleteEncode, getAllReplyEncode, getAllReplyPatchEncode}
import no.obderex.kvarg.json.{Cody, Simpleton, SimpletonSpadeCodyServices, Spade}
import org.junit.Test
import shapeless.{::, HNil}

class RouterTest {
  @Test def testDomainsRouter {
    // one domain router per service: simpleton, and spade with cody
    val mkdsr = DomainsRouter[(Simpleton :: HNil) :: (Spade :: Cody :: HNil) :: HNil]

    // The summoned value is applied to the services object, and that application yields the router
    // whose route is called below.
    val dsr = mkdsr(
      SimpletonSpadeCodyServices(null, null,null)
    )
    dsr.route(null,null,null)
  }

  @Test def testDomainRouter {
    val dr = DomainRouter[Spade :: Cody :: HNil]
    dr.route(null,null,null,null)
  }

  /**
   * ModelRouter takes a single model type, where DomainRouter takes an HList of them and
   * DomainsRouter a list of such lists.
   */
  @Test def testModelRouter {
    val mr = ModelRouter[Spade]
    mr.route(null,null,null,null)
  }
}
