package no.obderex.kvarg.patch

import io.circe.{Encoder, Json}
import no.obderex.kvarg.util.hlistToList
import shapeless.{HList, LabelledGeneric}

/**
 * Lowest-priority implicits: when an instance in PatchEncoderLP or PatchEncoder also applies, that
 * one wins.
 */
trait PatchEncoderLP2 {
  implicit def encodePatch[Patchable, PatchableFields0 <: HList, PatchableKeys0 <: HList, PatchableValues0 <: HList, PatchFieldEncoders0 <: HList](
    implicit fields0: LabelledGeneric.Aux[Patchable, PatchableFields0],
    keysValues: shapeless.ops.record.UnzipFields.Aux[PatchableFields0, PatchableKeys0, PatchableValues0],
    patchFieldEncoders0: PatchFieldEncoders.Aux[PatchableValues0, PatchFieldEncoders0]): Encoder[Patch[Patchable]] = {
    // Keys and encoders come from the same field list, so the zip pairs each field name with its
    // own encoder, in declaration order.
    val patchFieldEncoders = hlistToList[Symbol](keysValues.keys).zip(hlistToList[Encoder[PatchField[_]]](patchFieldEncoders0()))
    new Encoder[Patch[Patchable]] {
      // JSON keys follow field declaration order, and every field of Patchable is looked up in
      // patchFields.
      final def apply(patch: Patch[Patchable]): Json = Json.obj(
        // the encoder zipped with each key fits the PatchField stored under that key
        patchFieldEncoders.map { case (key, encoder) => key.name -> encoder.apply(patch.patchFields(key)) }: _*
      )
    }
  }

  implicit def encodePvalue[Patchable](implicit pe: Encoder[Patchable]): Encoder[PatchField[Patchable]] =
    new Encoder[PatchField[Patchable]] {
      final def apply(field: PatchField[Patchable]): Json = field match {
        case Pvalue(p) ⇒ pe(p)
        case Pstring(s) ⇒ Encoder.encodeString(s)
        // Any PatchField that is neither Pvalue nor Pstring encodes as JSON null.
        case _ ⇒ Json.Null
      }
    }
}

trait PatchEncoderLP extends PatchEncoderLP2 {
  implicit def encodePwrapPatch[P](implicit pw: Pwrapper[P], ppe: Encoder[Patch[P]]): Encoder[PatchField[P]] =
    new Encoder[PatchField[P]] {
      final def apply(field: PatchField[P]): Json = field match {
        // Expects a Pwrap; any other PatchField ends in a MatchError.
        case pwrap: Pwrap[_] ⇒ ppe(pwrap.asPatch.asInstanceOf[Patch[P]])
      }
    }

  implicit def encodePwrapOneParam[P, Wrap[P]](implicit wp: Pwrapper[Wrap[P]], epfp: Encoder[Wrap[PatchField[P]]]): Encoder[PatchField[Wrap[P]]] =
    new Encoder[PatchField[Wrap[P]]] {
      final def apply(field: PatchField[Wrap[P]]): Json = field match {
        case pwrap: Pwrap[_] ⇒
          // Each element inside the wrapper becomes a PatchField through wp.next, then the whole
          // wrapper is encoded with epfp.
          epfp(wp.trav.map(pwrap.asPatch.asInstanceOf[wp.Wrap[Any]])(x ⇒ wp.next(x)).asInstanceOf[Wrap[PatchField[P]]])
      }
    }
}

object PatchEncoder extends PatchEncoderLP {
  /**
   * Concrete vals for primitives and their Options, chosen ahead of the generic derivations in the
   * parent traits.
   */
  final implicit val encodePatchFieldChar: Encoder[PatchField[Char]] = encodePvalue(Encoder.encodeChar)
  final implicit val encodePatchFieldShort: Encoder[PatchField[Short]] = encodePvalue(Encoder.encodeShort)
  final implicit val encodePatchFieldInt: Encoder[PatchField[Int]] = encodePvalue(Encoder.encodeInt)
  final implicit val encodePatchFieldLong: Encoder[PatchField[Long]] = encodePvalue(Encoder.encodeLong)
  final implicit val encodePatchFieldFloat: Encoder[PatchField[Float]] = encodePvalue(Encoder.encodeFloat)
  final implicit val encodePatchFieldDouble: Encoder[PatchField[Double]] = encodePvalue(Encoder.encodeDouble)
  final implicit val encodePatchFieldString: Encoder[PatchField[String]] = encodePvalue(Encoder.encodeString)
  final implicit val encodePatchFieldOptionChar: Encoder[PatchField[Option[Char]]] = encodePvalue(Encoder.encodeOption(Encoder.encodeChar))
  final implicit val encodePatchFieldOptionShort: Encoder[PatchField[Option[Short]]] = encodePvalue(Encoder.encodeOption(Encoder.encodeShort))
  final implicit val encodePatchFieldOptionInt: Encoder[PatchField[Option[Int]]] = encodePvalue(Encoder.encodeOption(Encoder.encodeInt))
  final implicit val encodePatchFieldOptionLong: Encoder[PatchField[Option[Long]]] = encodePvalue(Encoder.encodeOption(Encoder.encodeLong))
  final implicit val encodePatchFieldOptionFloat: Encoder[PatchField[Option[Float]]] = encodePvalue(Encoder.encodeOption(Encoder.encodeFloat))
  final implicit val encodePatchFieldOptionDouble: Encoder[PatchField[Option[Double]]] = encodePvalue(Encoder.encodeOption(Encoder.encodeDouble))
  final implicit val encodePatchFieldOptionString: Encoder[PatchField[Option[String]]] = encodePvalue(Encoder.encodeOption(Encoder.encodeString))

  def apply[P](implicit e: Encoder[Patch[P]]): Encoder[Patch[P]] = e
}
