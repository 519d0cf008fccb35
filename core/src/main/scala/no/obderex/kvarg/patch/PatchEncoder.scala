/*
 * Derives circe object encoders for Patch[P], where each field of P is held as a Poption looked up
 * by the field's Symbol key. encodePatch uses LabelledGeneric and UnzipFields to get P's field
 * keys, and PatchFieldEncoders to get one Encoder[Poption[_]] per field type, then pairs them by
 * position. encodePvalue turns one Poption into JSON. The object holds fixed instances for the
 * primitive, String and Option field types, built from encodePvalue with circe's encoders.
 */
package no.obderex.kvarg.patch

import io.circe.{Encoder, Json, JsonObject, ObjectEncoder}
import no.obderex.kvarg.util.hlistToList
import shapeless.{HList, LabelledGeneric}

trait PatchEncoderLP2 {
  implicit def encodePatch[Patchable, PatchableFields0 <: HList, PatchableKeys0 <: HList, PatchableValues0 <: HList, PatchFieldEncoders0 <: HList](
    implicit fields0: LabelledGeneric.Aux[Patchable, PatchableFields0],
    keysValues: shapeless.ops.record.UnzipFields.Aux[PatchableFields0, PatchableKeys0, PatchableValues0],
    patchFieldEncoders0: PatchFieldEncoders.Aux[PatchableValues0, PatchFieldEncoders0]): ObjectEncoder[Patch[Patchable]] = {
    // Both HLists come from the same record, so zip pairs the i-th key with the i-th encoder. For
    // case class P(a: Int, b: String) this yields List('a -> Poption[Int] encoder, 'b ->
    // Poption[String] encoder). The pairs are built once per derived instance, not on every
    // encode.
    val patchFieldEncoders = hlistToList[Symbol](keysValues.keys).zip(hlistToList[Encoder[Poption[_]]](patchFieldEncoders0()))
    new ObjectEncoder[Patch[Patchable]] {
      // JSON keys follow field declaration order, and every field of Patchable is looked up in
      // poptions.
      final def encodeObject(patch: Patch[Patchable]): JsonObject = JsonObject(
        // the encoder zipped with each key fits the Poption stored under that key
        patchFieldEncoders.map { case (key, encoder) => key.name -> encoder.apply(patch.poptions(key)) }: _*
      )
    }
  }

  /**
   * Element encoding is delegated to the implicit pe, so the JSON shape of a Pvalue is whatever
   * Encoder[Patchable] gives.
   */
  implicit def encodePvalue[Patchable](implicit pe: Encoder[Patchable]): Encoder[Poption[Patchable]] =
    new Encoder[Poption[Patchable]] {
      final def apply(field: Poption[Patchable]): Json = field match {
        case Pvalue(p) ⇒ pe(p)
        // The string is written as-is, whatever Patchable is, so a Poption[Int] holding
        // Pstring("x") encodes as "x".
        case Pstring(s) ⇒ Encoder.encodeString(s)
        // Any Poption that is neither Pvalue nor Pstring encodes as JSON null.
        case _ ⇒ Json.Null
      }
    }
}

trait PatchEncoderLP extends PatchEncoderLP2 {
}

object PatchEncoder extends PatchEncoderLP {
  final implicit val encodePatchFieldChar: Encoder[Poption[Char]] = encodePvalue(Encoder.encodeChar)
  final implicit val encodePatchFieldShort: Encoder[Poption[Short]] = encodePvalue(Encoder.encodeShort)
  final implicit val encodePatchFieldInt: Encoder[Poption[Int]] = encodePvalue(Encoder.encodeInt)
  final implicit val encodePatchFieldLong: Encoder[Poption[Long]] = encodePvalue(Encoder.encodeLong)
  final implicit val encodePatchFieldFloat: Encoder[Poption[Float]] = encodePvalue(Encoder.encodeFloat)
  final implicit val encodePatchFieldDouble: Encoder[Poption[Double]] = encodePvalue(Encoder.encodeDouble)
  final implicit val encodePatchFieldString: Encoder[Poption[String]] = encodePvalue(Encoder.encodeString)
  final implicit val encodePatchFieldOptionChar: Encoder[Poption[Option[Char]]] = encodePvalue(Encoder.encodeOption(Encoder.encodeChar))
  final implicit val encodePatchFieldOptionShort: Encoder[Poption[Option[Short]]] = encodePvalue(Encoder.encodeOption(Encoder.encodeShort))
  final implicit val encodePatchFieldOptionInt: Encoder[Poption[Option[Int]]] = encodePvalue(Encoder.encodeOption(Encoder.encodeInt))
  final implicit val encodePatchFieldOptionLong: Encoder[Poption[Option[Long]]] = encodePvalue(Encoder.encodeOption(Encoder.encodeLong))
  final implicit val encodePatchFieldOptionFloat: Encoder[Poption[Option[Float]]] = encodePvalue(Encoder.encodeOption(Encoder.encodeFloat))
  final implicit val encodePatchFieldOptionDouble: Encoder[Poption[Option[Double]]] = encodePvalue(Encoder.encodeOption(Encoder.encodeDouble))
  final implicit val encodePatchFieldOptionString: Encoder[Poption[Option[String]]] = encodePvalue(Encoder.encodeOption(Encoder.encodeString))

  /**
   * Summons the implicit Encoder[Patch[P]], so PatchEncoder[P] returns the derived encoder without
   * naming its type arguments.
   */
  def apply[P](implicit e: Encoder[Patch[P]]): Encoder[Patch[P]] = e
}
