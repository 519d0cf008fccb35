package no.obderex.kvarg

import no.obderex.kvarg.json.Codec._
import no.obderex.kvarg.json.SimpletonSpadeCodyServices._
import no.obderex.kvarg.util.DomainRouter._
import no.obderex.kvarg.util.DomainsRouter

/**
 * This only compiles if an implicit router can be derived for every domain in
 * SimpletonSpadeCodyDomain.
 */
object DomainsRouterTest {
  // Routers for each domain are derived implicitly
  val dr = DomainsRouter[SimpletonSpadeCodyDomain]
}
