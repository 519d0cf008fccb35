/*
 * Plain case classes used as test data: flat records, records with default fields, and records
 * that nest others inside Lists, Maps and Sets.
 */
package no.obderex.kvarg

package object model {

  /**
   * Pond("x") alone is complete, with depth 4, color 3.2 and id None.
   */
  case class Pond(name: String,
                  depth: Int = 4,
                  color: Double = 3.2,
                  id: Option[Long] = None)

  case class Duck(name: String,
                  pond: Pond,
                  age: Int = 1234,
                  walkingStyle: Int = -1,
                  canQuack: Boolean = false,
                  canFly: Boolean = false)

  case class Pirate(yell: String,
                    id: Option[Long] = None)

  case class PirateHunter(firstname: String,
                          pirateId: Long,
                          pondyId: Option[Long],
                          id: Option[Long] = None)

  case class Boat(pondOfOrigin: Pond,
                  crew: List[Pirate],
                  crewByName: Map[String, Pirate],
                  nemesises: Set[PirateHunter])

  case class Persona(name: String,
                     age: Int,
                     id: Option[Long] = None)

  case class Something(stuff: Double,
                       id: Option[Long] = None)

  /**
   * No field has a default, so all four must be given.
   */
  case class DifferentStuff(very: String,
                            differing: Boolean,
                            indeed: Option[Long],
                            id: Option[Long])

  case class Car(brand: String,
                 id: Option[Long] = None)

  /**
   * It has no fields, so any two Mif() values are equal.
   */
  case class Mif()

  case class Guf(snab: String, gnom: String, bub: Option[Long])

  case class Lupus(sluf: Int, baf: String, xof: Guf)

  /**
   * It mirrors Guf, except that bub is a plain Long rather than Option[Long].
   */
  case class Gob(snab: String, bub: Long)

  /**
   * It has Lupus's shape with Gob in place of Guf, but the fields are named sluff and xoff rather
   * than sluf and xof.
   */
  case class Pif(sluff: Int, baf: String, xoff: Gob)

  case class ListPatchy(iggy: Int, pifs: List[Pif])
  case class PlistTrans0(gobs: List[Gob])
  case class PlistTrans1(gufs: List[Guf])

  case class PmapTrans0(gobs: Map[Long, Gob])
  case class PmapTrans1(gufs: Map[Long, Guf])

  /**
   * It has ListPatchy's shape, with the Pif values held in a Map keyed by Long instead of a List.
   */
  case class MapPatchy(iggy: Int, pifs: Map[Long, Pif])

}
