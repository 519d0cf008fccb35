/*
 * Nests two HList types inside a third and reads FlattenHList's Out type for that nesting.
 */
package no.obderex.kvarg.model

import shapeless._

object FlattenHListTest {
  type Cars = Car :: HNil
  type Personas = Persona :: Pirate :: HNil
  type Domains = Cars :: Personas :: HNil

  /**
   * Holding the result in a val makes fd.Out a usable path-dependent type.
   */
  val fd = FlattenHList[Domains]

  type FlatDomains = fd.Out
}
