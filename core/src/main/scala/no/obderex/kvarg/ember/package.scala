/*
 * Generates the source text of an Ember Data model from a case class's field names and types.
 * EmberGen splits the class's labelled fields into names and value types, and ValueStrings gives
 * each value type a ValueString holding a simple type name. The jsonValueStrings function maps
 * each ValueString to an attribute type, and names and types are zipped into DS.attr lines,
 * skipping the field named id.
 */
package no.obderex.kvarg

import no.obderex.kvarg.util._
import shapeless.ops.record.UnzipFields
import shapeless.{::, DepFn0, HList, HNil, LabelledGeneric, Poly1, Typeable}
import shapeless.HList._
import shapeless.UnaryTCConstraint._
import shapeless.ops.hlist

package object ember {

  sealed class EmberGen[Model] {
    /**
     * Names and types line up because both come from the same unzipped field list in declaration
     * order. For fields id: Long, name: String, age: Option[Int], the body becomes "\tname:
     * DS.attr('string'),\n\n\tage: DS.attr('number')".
     */
    def apply[
    ModelFields <: HList,
    Keys <: HList,
    Values <: HList,
    ValueStrings <: HList,
    JsonValueStrings <: HList
    ](implicit
      lg: LabelledGeneric.Aux[Model, ModelFields],
      uz: UnzipFields.Aux[ModelFields, Keys, Values],
      valueStrings: ValueStrings.Aux[Values, ValueStrings],
      jsonValueStrings0: hlist.Mapper.Aux[jsonValueStrings.type, ValueStrings, JsonValueStrings]
    ): String =
      "export default DS.Model.extend({\n" +
        (
          (hlistToList[Symbol](uz.keys()) map (_.name)) zip hlistToList[String](jsonValueStrings0(valueStrings()))
          collect { case (key, value) if key != "id" =>
          s"\t$key: DS.attr('$value')"
        }
        ).mkString(",\n\n") +
        "\n" +
        "});"

  }

  object EmberGen {
    /**
     * Fixing Model here leaves the five HList parameters of the class's apply to be inferred from
     * the implicits.
     */
    def apply[Model]: EmberGen[Model] = new EmberGen()
  }

  // Low-priority fallback: uses the value string itself as the attribute type
  trait jsonValueStringsLP {
    this: Poly1 =>
    /**
     * Cases declared directly in jsonValueStrings outrank this inherited one during implicit
     * search, so only a type with no specific case falls back to its simple name as the attribute
     * type.
     */
    implicit def any[T]: Case.Aux[ValueString[T], String] = at[ValueString[T]](kv => kv.value)
  }

  object jsonValueStrings extends Poly1 with jsonValueStringsLP {
    implicit def boolean[T <: Boolean]: Case.Aux[ValueString[T], String] = at[ValueString[T]](_ => "boolean")
    implicit def short[T <: Short]: Case.Aux[ValueString[T], String] = at[ValueString[T]](_ => "number")
    implicit def int[T <: Int]: Case.Aux[ValueString[T], String] = at[ValueString[T]](_ => "number")
    implicit def long[T <: Long]: Case.Aux[ValueString[T], String] = at[ValueString[T]](_ => "number")
    implicit def double[T <: Double]: Case.Aux[ValueString[T], String] = at[ValueString[T]](_ => "number")
    implicit def string[T <: String]: Case.Aux[ValueString[T], String] = at[ValueString[T]](_ => "string")
    /**
     * Optional fields map to the same attribute type as their bare types.
     */
    implicit def oboolean[T <: Boolean]: Case.Aux[ValueString[Option[T]], String] = at[ValueString[Option[T]]](_ => "boolean")
    implicit def oshort[T <: Short]: Case.Aux[ValueString[Option[T]], String] = at[ValueString[Option[T]]](_ => "number")
    implicit def oint[T <: Int]: Case.Aux[ValueString[Option[T]], String] = at[ValueString[Option[T]]](_ => "number")
    implicit def olong[T <: Long]: Case.Aux[ValueString[Option[T]], String] = at[ValueString[Option[T]]](_ => "number")
    implicit def odouble[T <: Double]: Case.Aux[ValueString[Option[T]], String] = at[ValueString[Option[T]]](_ => "number")
    implicit def ostring[T <: String]: Case.Aux[ValueString[Option[T]], String] = at[ValueString[Option[T]]](_ => "string")
  }

  /**
   * Value is phantom: it carries the field type for case selection, while value holds only its
   * name.
   */
  case class ValueString[Value](value: String)

  trait ValueStrings[L <: HList] extends DepFn0 {
    type Out <: HList
  }

  object ValueStrings {
    type Aux[L <: HList, Out0 <: HList] = ValueStrings[L] {type Out = Out0}

    def apply[L <: HList](implicit valueStrings: ValueStrings[L]): valueStrings.Out = valueStrings()

    implicit def hnilValueStrings[L <: HNil]: Aux[L, HNil] =
      new ValueStrings[L] {
        type Out = HNil

        def apply() = HNil
      }

    implicit def hlistValueStrings[V, Rest <: HList]
    (implicit
      valueStringsRest: ValueStrings[Rest],
      tt: Typeable[V]
    ): Aux[V :: Rest, ValueString[V] :: valueStringsRest.Out] =
      new ValueStrings[V :: Rest] {
        type Out = ValueString[V] :: valueStringsRest.Out

        // Prepends this element's name to the rest, keeping field order.
        def apply(): Out = ValueString[V](typeableToSimpleName(tt, false)) :: valueStringsRest()
      }
  }

}
