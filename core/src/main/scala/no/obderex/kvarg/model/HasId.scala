/*
 * Derives a HasId instance from a shapeless lens on a type's id field, reading and replacing its
 * Option[Long] value.
 */
package no.obderex.kvarg.model

import shapeless._

trait HasId[HasIdable] {
  def id(hasIdable: HasIdable): Option[Long]

  def withId(hasIdable: HasIdable, id: Option[Long]): HasIdable
}

object HasId {
  /**
   * Resolves only when the type has an 'id field of type Option[Long].
   */
  implicit def instance[HasIdable](implicit idLens0: MkFieldLens.Aux[HasIdable, Witness.`'id`.T, Option[Long]]): HasId[HasIdable] = new HasId[HasIdable] {
    private val idLens: Lens[HasIdable, Option[Long]] = lens[HasIdable] >> 'id

    def id(hasIdable: HasIdable): Option[Long] = idLens.get(hasIdable)

    def withId(hasIdable: HasIdable, id: Option[Long]): HasIdable = idLens.set(hasIdable)(id)
  }
}
