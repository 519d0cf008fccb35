/*
 * Declares test models as one-element HLists nested into a single domain list, then derives from
 * it the implicit service lookup, the PirateHunter reference lookup and a flattened model list.
 */
package no.obderex.kvarg.model

import no.obderex.kvarg.refs.{MkRefLookup, RefLookup, ServiceLookup, mkRefLookup}
import shapeless.labelled.FieldType
import shapeless.tag.@@
import shapeless.{::, HNil}

object Domain {
  type Ponds = Pond :: HNil
  type Ducks = Duck :: HNil
  type Pirates = Pirate :: HNil
  type PirateHunters = PirateHunter :: HNil

  type RouterDomains = Ponds :: Ducks :: Pirates :: PirateHunters :: HNil

  implicit val mkServiceLookup: ServiceLookup[RouterDomains, TheServices] = ServiceLookup[RouterDomains, TheServices](ServiceLookup.serviceLookup)

  /**
   * Ties PirateHunter's pirateId field to Pirate and its pondyId field to Pond.
   */
  implicit val pirateHunterRefs: MkRefLookup[PirateHunter, FieldType[Symbol @@ "pirateId", Pirate] :: FieldType[Symbol @@ "pondyId", Pond] :: HNil] = RefLookup[PirateHunter, FieldType[Symbol @@ "pirateId", Pirate] :: FieldType[Symbol @@ "pondyId", Pond] :: HNil](mkRefLookup)

  type RepoDomains = RouterDomains

  /**
   * Left without a type annotation so the inferred type keeps the concrete Out member that Models
   * reads.
   */
  implicit val fd = FlattenHList[RepoDomains]

  type Models = fd.Out
}
