/*
 * Defines predicates over a value type and over its Patch form, composable with and/or, plus circe
 * decoders that read them from JSON. Each filter answers both apply on a whole value and
 * filterPatch on a Patch; PartialFilter and PatchFunctionFilter route apply through their Patcher,
 * so both paths run the same per-key test. Decoding tries the derived ADT decoder first, then a
 * bare patch read as per-key equality, then a shorthand object expanded into and/or/eq partial
 * filters. Low-priority traits hold decoders that always fail, used when the generic PartialFilter
 * decoder cannot be derived.
 */
package no.obderex.kvarg

import no.obderex.kvarg.json.AdtConfiguredIncompleteDecoders
import no.obderex.kvarg.json.JsonUtil.circeCfg
import no.obderex.kvarg.ordering.TimeOrderings
import no.obderex.kvarg.ordering.GenericOrdering
import no.obderex.kvarg.patch._
import no.obderex.kvarg.util.hlistToList
import io.circe._
import io.circe.export.Exported
import io.circe.generic.extras.AutoDerivation
import io.circe.generic.extras.Configuration
import shapeless._
import shapeless.ops.record.UnzipFields

import scala.util.Try

package object filter {
  sealed trait Filter[F] extends (F ⇒ Boolean) {
    def filterPatch(pp: Patch[F]): Boolean
  }

  /**
   * Every child filter is evaluated and the results are folded left with combine; an empty filters
   * list makes reduce throw UnsupportedOperationException, so and/or need at least one child.
   */
  sealed trait CombiFilter[F] extends Filter[F] {
    def filters: List[Filter[F]]

    def combine: (Boolean, Boolean) ⇒ Boolean

    //Could short circuit
    override def apply(f: F) = filters.map(_ (f)).reduce(combine)

    override def filterPatch(pp: Patch[F]) = filters.map(_.filterPatch(pp)).reduce(combine)
  }

  case class AndFilter[F](filters: List[Filter[F]]) extends CombiFilter[F] {
    override val combine: (Boolean, Boolean) ⇒ Boolean = (_ && _)
  }

  case class OrFilter[F](filters: List[Filter[F]]) extends CombiFilter[F] {
    override val combine: (Boolean, Boolean) ⇒ Boolean = (_ || _)
  }

  sealed trait ComparableFilter[F] extends Filter[F] {
    def value: F
  }

  sealed trait DirectComparableFilter[F] extends ComparableFilter[F]

  case class EqualsFilter[F](value: F) extends DirectComparableFilter[F] {
    override def apply(f: F) =
      value == f

    /**
     * Passes when converting value with the patch's own patcher yields a patch equal to pp, so the
     * comparison is made in patch form, not on a built value.
     */
    override def filterPatch(pp: Patch[F]) =
      pp.patcher(value) == pp
  }

  sealed trait OrderedFilter[F] extends ComparableFilter[F] {
    def ordering: Ordering[F]

    /**
     * A patch that does not build to a value does not pass.
     */
    override def filterPatch(pp: Patch[F]) =
      pp.build().exists(apply)
  }

  /**
   * Strictly greater under the given ordering, so a value equal to the bound fails here, just as
   * it does in LessThanFilter.
   */
  case class GreaterThanFilter[F](value: F, ordering: Ordering[F]) extends OrderedFilter[F] {
    override def apply(f: F) = ordering.gt(f, value)
  }

  case class LessThanFilter[F](value: F, ordering: Ordering[F]) extends OrderedFilter[F] {
    override def apply(f: F) = ordering.lt(f, value)
  }

  case class PartialFilter[F](key: Symbol, filter: Filter[Any], patcher: Patcher[F]) extends Filter[F] {
    override def apply(f: F): Boolean =
      filterPatch(patcher(f))

    /**
     * A missing key or a non-Pvalue entry gives false, and any exception thrown by the inner
     * Filter[Any] on the untyped value is caught by Try and also counts as false.
     */
    override def filterPatch(pp: Patch[F]): Boolean =
      pp.poptions.get(key)
        .collect { case Pvalue(v) ⇒ v }
        .flatMap(v ⇒ Try(filter(v)).toOption)
        .exists(identity)
  }

  case class PatchFunctionFilter[F](f: Patch[F] ⇒ Boolean, patcher: Patcher[F]) extends Filter[F] {
    override def apply(f: F): Boolean =
      filterPatch(patcher(f))

    override def filterPatch(pp: Patch[F]): Boolean =
      f(pp)
  }

  trait decoderLP2 {
    /**
     * Lowest priority, since decoderLP extends this trait and its implicits win; these decoders
     * always fail with the given message.
     */
    implicit def decodePatchFunctionFilter[F]: Decoder[PatchFunctionFilter[F]] =
      Decoder.failedWithMessage[PatchFunctionFilter[F]]("patch function dead end")

    implicit def decodePartialFilter[F](implicit d: Decoder[F]): Decoder[PartialFilter[F]] =
      Decoder.failedWithMessage[PartialFilter[F]]("partial dead end")
  }

  trait decoderLP extends decoderLP2 {

    implicit def decodeGenericPartialFilter[F, FFields <: HList, FKeys <: HList, FValues <: HList, FValueFilters <: HList](implicit
                                                                                                                           lg: LabelledGeneric.Aux[F, FFields],
                                                                                                                           uz: UnzipFields.Aux[FFields, FKeys, FValues],
                                                                                                                           fs: FieldDecoders.Aux[FValues, FValueFilters],
                                                                                                                           patcher: Patcher[F]): Decoder[PartialFilter[F]] = {
      // Pairs each field name of F with the optional filter decoder for that field's type, by
      // position; for fields a: Int and b: Foo, "a" maps to Some(decoder) and "b" to None when no
      // Decoder[Filter[Foo]] is found.
      val fieldDecoders = hlistToList[Symbol](uz.keys()).map(_.name).zip(hlistToList[Option[Decoder[Filter[Any]]]](fs())).toMap
      Decoder.withReattempt {
        case c: HCursor ⇒
          // A JSON null is rejected up front; otherwise key must be a string naming a field, and
          // filter must be present.
          if (c.focus.exists(_.isNull)) Left(DecodingFailure("[A]PartialFilter[A]", c.history))
          else
            c.downField("key").as[String] match {
              case Right(key) ⇒
                // The flatten folds two cases into one failure: an unknown key, and a known field
                // whose type has no filter decoder.
                fieldDecoders.get(key).flatten match {
                  case Some(d) ⇒
                    c.downField("filter") match {
                      case c: HCursor ⇒
                        d(c) match {
                          case Right(f) ⇒
                            Right(PartialFilter[F](Symbol(key), f, patcher))

                          case Left(df) ⇒ Left(df)
                        }

                      case _ ⇒ Left(DecodingFailure("[F]No filter in partial filter[F]", c.history))
                    }

                  case None ⇒
                    Left(DecodingFailure(s"[F]No decoder for key $key[F]", c.history))
                }
              case Left(df) ⇒ Left(df)
            }
        // withReattempt also passes failed cursors; both branches fail, with a message telling a
        // wrong focus from a failed parent.
        case c: FailedCursor ⇒
          if (!c.incorrectFocus) Left(DecodingFailure("[A]Wrong focus[A]", c.history))
          else Left(DecodingFailure("[A]Poptions[A]", c.history))
      }
    }
  }

  /**
   * Type class turning an HList of field types into an HList of Option[Decoder[Filter[K]]], one
   * element per field in the same order.
   */
  trait FieldDecoders[L <: HList] extends DepFn0 with Serializable {
    type Out <: HList
  }

  object FieldDecoders extends Serializable {
    type Aux[L <: HList, Out0 <: HList] = FieldDecoders[L] {type Out = Out0}

    implicit def hnilFilters[L <: HNil]: Aux[L, HNil] =
      new FieldDecoders[L] {
        type Out = HNil

        def apply() = HNil
      }

    /**
     * filterHead defaults to null when no Decoder[Filter[K]] is found, and Option(null) turns that
     * into None, so derivation still succeeds over fields that cannot be filtered.
     */
    implicit def hlistUnoptionFilters[K, Rest <: HList](implicit
                                                        filterHead: Lazy[Decoder[Filter[K]]] = null,
                                                        filtersRest: FieldDecoders[Rest]): Aux[K :: Rest, Option[Decoder[Filter[K]]] :: filtersRest.Out] =
      new FieldDecoders[K :: Rest] {
        type Out = Option[Decoder[Filter[K]]] :: filtersRest.Out

        def apply(): Out = Option(filterHead).map(fk ⇒ fk.value) :: filtersRest()
      }
  }

  object decoder extends GenericOrdering with TimeOrderings with decoderLP with AdtConfiguredIncompleteDecoders with AutoDerivation with patch.decoder {
    val typeKey = "type"
    val andKey = "and"
    val orKey = "or"
    val filtersKey = "filters"
    val eqKey = "eq"
    val pfKey = "pf"
    val keyKey = "key"
    val filterKey = "filter"
    val valueKey = "value"
    /**
     * Maps the Filter ADT's case class names to the short tags read from JSON; any other name
     * passes through unchanged.
     */
    implicit val configuration: Configuration = circeCfg.copy(transformConstructorNames = {
      case "PartialFilter" ⇒ pfKey
      case "EqualsFilter" ⇒ eqKey
      case "LessThanFilter" ⇒ "lt"
      case "GreaterThanFilter" ⇒ "gt"
      case "AndFilter" ⇒ andKey
      case "OrFilter" ⇒ orKey
      case x ⇒ x
    })

    implicit def decodePatchFilter[F](implicit patcher: Patcher[F], dp: Decoder[Patch[F]], df: Exported[Decoder[Filter[F]]]): Decoder[Filter[F]] = {
      // On failure of the derived decoder the JSON is read as a Patch; every entry must be a
      // Pvalue, or the original failure's message is reported. Each key k with value v becomes
      // PartialFilter(k, EqualsFilter(v), patcher), all under one AndFilter; for entries name=a
      // and age=3 that gives and[pf name eq a, pf age eq 3].
      val patchAndEquals = df.instance.handleErrorWith(
        failure ⇒ dp
          .map(_.buildPatch)
          .ensure(_.poptions.forall(_._2.isInstanceOf[Pvalue[_]]), failure.message)
          .map(p ⇒ (p.patcher, p.poptions.collect { case (k, v: Pvalue[_]) ⇒ k → v.p }))
          .map { case (p, kvs) ⇒ AndFilter[F](kvs.toList.map { case (k, v) ⇒ PartialFilter(k, EqualsFilter(v), p) }) })
      // Retries with the json expanded to an and of partial filters over the patcher's keys
      val patchAndAny =
        Decoder.withReattempt {
          c ⇒
            // A missing focus fails; mapObject leaves non-object JSON unchanged, so arrays or
            // scalars are simply decoded again by patchAndEquals.
            c.focus.map(
              expandAndPartialFilter(_, patcher.keys.map(_.name))).map(
                j ⇒
                  patchAndEquals.decodeJson(j)).getOrElse(Left(DecodingFailure("[A]unable to expand json to and partial filter[A]", c.history)))
        }

      // Tries patchAndEquals first and runs patchAndAny only if it fails, in which case the second
      // decoder's result is returned.
      patchAndEquals or patchAndAny
    }

    /**
     * Keeps only object fields named in pk, dropping the rest, and wraps each in a pf entry under
     * one and. An array becomes an or of eq values, an object an and of its entries, anything else
     * a single eq. For example {"age": {"gt": 3, "lt": 9}, "name": ["a", "b"]} gives and[pf age
     * and[gt 3, lt 9], pf name or[eq a, eq b]].
     */
    def expandAndPartialFilter(json: Json, pk: List[String]): Json = {
      json.mapObject(
        jo ⇒
          JsonObject(
            typeKey → Json.fromString(andKey),
            filtersKey → Json.arr(jo.filterKeys(pk.contains).toList.map {
              case (k, v) ⇒
                Json.obj(typeKey → Json.fromString(pfKey), keyKey → Json.fromString(k), filterKey → v.asArray.map(vs ⇒
                  Json.obj(typeKey → Json.fromString(orKey), filtersKey → Json.arr(vs.map(typeValue(eqKey, _)): _*))).orElse(v.asObject.map(vs ⇒
                  Json.obj(typeKey → Json.fromString(andKey), filtersKey → Json.arr(v.asObject.toList.flatMap(_.toList.map((typeValue _).tupled)): _*)))).getOrElse(
                  typeValue(eqKey, v)))
            }: _*)))
    }

    /**
     * In the object case key is the original JSON field name, so a field named gt or lt picks the
     * operator tag used by the derived decoder.
     */
    private def typeValue(key: String, value: Json): Json =
      Json.obj(typeKey → Json.fromString(key), valueKey → value)
  }

}
