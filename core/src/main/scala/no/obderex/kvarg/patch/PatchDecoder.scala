/*
 * Derives circe decoders that read a JSON object into a Patch of a labelled case class. The
 * derivation pairs each field name with a per-field Poption decoder, reads every field from the
 * cursor and builds the result through the Patcher instance. Per-field decoding falls back through
 * several outcomes, so absent or unexpected values become Pnone or Pstring rather than errors. The
 * trait layers order implicit priority, so the concrete vals in PatchDecoder win over the generic
 * defs inherited from PatchDecoderLP2.
 */
package no.obderex.kvarg.patch

import cats.implicits._
import io.circe.{Decoder, DecodingFailure, FailedCursor, HCursor}
import no.obderex.kvarg.util._
import shapeless._
import shapeless.ops.record.UnzipFields

trait PatchDecoderLP2 {
  /**
   * Keys and decoders both come from the same LabelledGeneric record, so the zip pairs them by
   * position. The Either sequence stops at the first failing field: with fields a and b, a Left
   * for b fails the whole patch.
   */
  implicit def decodePatch[Patchable, PatchableFields0 <: HList, PatchableKeys0 <: HList, PatchableValues0 <: HList, PatchFieldDecoders0 <: HList]
  (implicit patcher: Patcher[Patchable],
   fields0: LabelledGeneric.Aux[Patchable, PatchableFields0],
   keysValues: UnzipFields.Aux[PatchableFields0, PatchableKeys0, PatchableValues0],
   patchFieldDecoders0: PatchFieldDecoders.Aux[PatchableValues0, PatchFieldDecoders0]
  ): Decoder[Patch[Patchable]] = {
    // pairs each field key with the decoder for that field's value
    val patchFieldDecoders = hlistToList[Symbol](keysValues.keys()).zip(hlistToList[Decoder[Poption[_]]](patchFieldDecoders0()))
    // withReattempt passes the raw cursor, including failed ones, so a missing value reaches the
    // FailedCursor case instead of failing straight away.
    Decoder.withReattempt {
      case c: HCursor => c.focus match {
        // Null is rejected for the patch as a whole, whereas a null field value becomes Pnone in
        // decodePatchFields.
        case x if x.exists(_.isNull) =>
          Left(DecodingFailure(s"Cannot decode null as patch", c.history))
        case _ =>
          patchFieldDecoders
            .map { case (key, decoder) =>
              c.get(key.name)(decoder)
                .map(key -> _)
            }.sequence
            .map(Patch.of(_: _*)(patcher))
      }
      case c: FailedCursor =>
        Left(DecodingFailure(s"[A]Patch[A]", c.history))
    }
  }

  /**
   * Only the plain value decoder is supplied, so the nested patch attempt always yields None here.
   */
  implicit def decodePvalue[Patchable](implicit pd: Decoder[Patchable]): Decoder[Poption[Patchable]] = decodePatchFields(decoder = Option(pd))

  // Tries, in order: null as Pnone, the plain value decoder, the nested patch decoder, a raw string, and finally Pnone
  def decodePatchFields[Patchable](decoder: Option[Decoder[Patchable]] = None,
                                   patchDecoderOption: Option[Decoder[Patch[Patchable]]] = None,
                                  ): Decoder[Poption[Patchable]] = {
    Decoder.withReattempt {
      case c: HCursor => c.focus match {
        case f if f.exists(_.isNull) => Right(Pnone[Patchable])
        // With no value decoder, or when it fails, control moves on to the nested patch attempt.
        case _ => decoder.map(_.apply(c)) match {
          case Some(Right(a)) =>
            Right(Pvalue(a))
          case _ =>
            patchFromDecoder(c, patchDecoderOption) match {
              case Some(pf) => Right(pf)
              case _ => Decoder[String].apply(c) match {
                case Right(a) =>
                  Right(Pstring(a))
                // Any other value the earlier steps reject, such as an array for an Int field, is
                // dropped as Pnone rather than failing.
                case _ =>
                  Right(Pnone[Patchable])
              }
            }
        }
      }
      // Fails only when the parent focus could not hold the field; a plain missing key falls to
      // the next case and decodes as Pnone.
      case c: FailedCursor if c.incorrectFocus =>
        Left(DecodingFailure(s"[A]PatchFields[A]", c.history))
      case _: FailedCursor =>
        Right(Pnone[Patchable])
    }
  }

  /**
   * Gives None when no patch decoder is supplied, or when the value is no patch, so the caller
   * moves on to the string attempt.
   */
  private def patchFromDecoder[Patchable](c: HCursor, patchDecoderOption: Option[Decoder[Patch[Patchable]]]): Option[Poption[Patchable]] = patchDecoderOption.flatMap {
    patchDecoder =>
      patchDecoder.apply(c) match {
        case Right(a) =>
          Some(Ppatch(a))
        // A failure with empty history is mapped to Pnone; a failure with history returns None.
        case Left(df) if df.history.isEmpty =>
          Some(Pnone[Patchable])
        case Left(_) =>
          None
      }
  }
}

/**
 * Holds no members and only adds a level between the generic defs and the concrete vals.
 */
trait PatchDecoderLP extends PatchDecoderLP2 {
}

trait PatchDecoder extends PatchDecoderLP {
  /**
   * Fixed instances for primitives and their Options, each built once through decodePvalue.
   */
  implicit final val decodePatchFieldChar: Decoder[Poption[Char]] = decodePvalue[Char]
  implicit final val decodePatchFieldShort: Decoder[Poption[Short]] = decodePvalue[Short]
  implicit final val decodePatchFieldInt: Decoder[Poption[Int]] = decodePvalue[Int]
  implicit final val decodePatchFieldLong: Decoder[Poption[Long]] = decodePvalue[Long]
  implicit final val decodePatchFieldFloat: Decoder[Poption[Float]] = decodePvalue[Float]
  implicit final val decodePatchFieldDouble: Decoder[Poption[Double]] = decodePvalue[Double]
  implicit final val decodePatchFieldString: Decoder[Poption[String]] = decodePvalue[String]
  implicit final val decodePatchFieldOptionChar: Decoder[Poption[Option[Char]]] = decodePvalue[Option[Char]]
  implicit final val decodePatchFieldOptionShort: Decoder[Poption[Option[Short]]] = decodePvalue[Option[Short]]
  implicit final val decodePatchFieldOptionInt: Decoder[Poption[Option[Int]]] = decodePvalue[Option[Int]]
  implicit final val decodePatchFieldOptionLong: Decoder[Poption[Option[Long]]] = decodePvalue[Option[Long]]
  implicit final val decodePatchFieldOptionFloat: Decoder[Poption[Option[Float]]] = decodePvalue[Option[Float]]
  implicit final val decodePatchFieldOptionDouble: Decoder[Poption[Option[Double]]] = decodePvalue[Option[Double]]
  implicit final val decodePatchFieldOptionString: Decoder[Poption[Option[String]]] = decodePvalue[Option[String]]
}

object PatchDecoder extends PatchDecoder {
  /**
   * Summons the derived or in-scope decoder for Patch of P.
   */
  def apply[P](implicit d: Decoder[Patch[P]]): Decoder[Patch[P]] = d
}
