/*
 * Builds one DomainRouter for each domain type, combines them in a DomainsRouter, and applies it
 * to a services instance when Testy is first initialised.
 */
import no.obderex.kvarg.json.Codec._
import no.obderex.kvarg.json.{Cody, Simpleton, SimpletonSpadeCodyServices, Spade}
import no.obderex.kvarg.util.{DomainRouter, DomainsRouter}
import shapeless.{::, HNil}

trait mkRouterTest {
  /**
   * The routers in the value list follow the same order as the type-level list; nested objects
   * initialise lazily, so referring to them before their declarations works.
   */
  val mkRouter = DomainsRouter[
    (Simpleton :: HNil) ::
    (Spade :: HNil) ::
    (Cody :: HNil) ::
    HNil](
    SimpletonsDomainRouter.router ::
    SpadesDomainRouter.router ::
    CodysDomainRouter.router ::
    HNil)

  object SimpletonsDomainRouter {
    val router = DomainRouter[Simpleton :: HNil]
  }

  object SpadesDomainRouter {
    val router = DomainRouter[Spade :: HNil]
  }

  object CodysDomainRouter {
    val router = DomainRouter[Cody :: HNil]
  }
}

object mkRouterTesty extends mkRouterTest

object Testy {
  mkRouterTesty.mkRouter(new SimpletonSpadeCodyServices(null, null, null))
}
