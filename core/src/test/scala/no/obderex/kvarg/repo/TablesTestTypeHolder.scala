/*
 * Holds two shapeless HList types listing ponds then pirates, as domain and model types.
 */
package no.obderex.kvarg.repo

import no.obderex.kvarg.model.Domain.{Pirates, Ponds}
import no.obderex.kvarg.model.{Pirate, Pond}
import shapeless.{::, HNil}

object TablesTestTypeHolder {
  type Domains = Ponds :: Pirates :: HNil
  type Dom = Pond :: Pirate :: HNil
}
