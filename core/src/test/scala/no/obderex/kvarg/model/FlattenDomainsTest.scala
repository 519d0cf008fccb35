/*
 * Builds a FlattenDomains value for a two-level nested shapeless HList.
 */
package no.obderex.kvarg.model

object FlattenDomainsTest {
  import shapeless._
  import FlattenDomains._

  /**
   * Outer list holds two inner lists: Car; Persona and Pirate.
   */
  val fd = FlattenDomains[(Car :: HNil) :: (Persona :: Pirate :: HNil) :: HNil]
}
