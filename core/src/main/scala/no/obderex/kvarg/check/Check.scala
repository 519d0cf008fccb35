package no.obderex.kvarg

import cats.syntax.option._
import no.obderex.kvarg.patch._
import no.obderex.kvarg.refs.Refs
import shapeless._
import shapeless.ops.hlist._
import shapeless.ops.record.{SelectAll, UnzipFields}

import scala.language.dynamics
import scala.language.experimental.macros

package object check {

  import no.obderex.kvarg.util._

  sealed trait CheckedT {
    val valid: Boolean
    val messages: List[String]
  }

  /**
   * path holds one segment per nesting level. The defaults describe a passing result with no
   * messages.
   */
  case class Checked(path: List[String] = Nil, valid: Boolean = true, messages: List[String] = Nil)
    extends CheckedT

  case class CheckedNoPath(valid: Boolean = true, messages: List[String] = Nil)
    extends CheckedT

  /**
   * A validation of C that yields one Checked per path. The plain-value and patch overloads must
   * agree: && and || combine both, and results from either path are read the same way.
   */
  sealed trait Check[C] {
    def &&(cc: Check[C]): Check[C] =
      CheckAnd(this, cc)

    def ||(cc: Check[C]): Check[C] =
      CheckOr(this, cc)

    def apply(c: C, path: Option[String]): List[Checked]

    def apply(c: C): List[Checked] =
      apply(c, None)

    def apply(c: Patch[C], includeMissing: Boolean = false, path: Option[String] = None): List[Checked]

    /**
     * Only unresolved refs are reported, one failing entry per key, with the key name as the path.
     * Resolved refs produce nothing, so a fully resolved Refs yields an empty list.
     */
    def apply(r: Refs[C]): List[Checked] =
      r.asMap.toList.collect {
        case (key, None) => Checked(List(key.name), false, List("Ref not found"))
      }
  }

  case class CheckOne[C](func: C => Boolean, msg: String = "") extends Check[C] {
    /**
     * Narrows the return type to CheckAnd so callers can access merge on the result.
     */
    override def &&(cc: Check[C]): CheckAnd[C] =
      CheckAnd(this, cc)

    override def apply(c: C, path: Option[String]): List[Checked] = {
      val r = func(c)
      if (!r)
        // The message is kept even when it is the default empty string, so a failure always
        // carries exactly one message.
        List(Checked(path.toList, r, List(msg)))
      else
        List(Checked(path.toList))
    }

    override def apply(c: Patch[C], includeMissing: Boolean = false, path: Option[String] = None): List[Checked] =
      // includeMissing is not used here. When build yields nothing, no results are returned, and
      // readers using forall treat that as valid.
      c.build.toList.flatMap(apply(_, path))
  }

  case class CheckAnd[C](cc0: Check[C], cc1: Check[C]) extends Check[C] {
    override def apply(c: C, path: Option[String]): List[Checked] = {
      // merge prefixes the path, so the parts are checked without it
      val c0 = cc0(c, None)
      val c1 = cc1(c, None)
      merge(c0, c1, path)
    }

    override def apply(c: Patch[C], includeMissing: Boolean = false, path: Option[String] = None): List[Checked] = {
      val c0 = cc0(c, includeMissing, None)
      val c1 = cc1(c, includeMissing, None)
      merge(c0, c1, path)
    }

    /**
     * Results that share a path become one entry: valid is the AND of all of them, and messages
     * are concatenated with duplicates dropped. groupBy goes through a Map, so the output order
     * does not follow the input order.
     */
    def merge(cs0: List[Checked], cs1: List[Checked], path: Option[String]) =
      (cs0 ++ cs1).groupBy(_.path).map {
        case (path, cs) =>
          cs.foldLeft(Checked(path, true, Nil)) {
            case (c0, c1) =>
              Checked(path, c0.valid && c1.valid, (c0.messages ++ c1.messages).distinct)
          }
      }.toList.map(c => c.copy(path = path.toList ++ c.path))
  }

  case class CheckOr[C](cc0: Check[C], cc1: Check[C]) extends Check[C] {
    override def apply(c: C, path: Option[String]): List[Checked] = {
      val c0 = cc0(c, path)
      // forall on an empty list is true, so a branch that reports nothing counts as passing and
      // wins.
      if (c0.forall(_.valid))
        c0
      else {
        val c1 = cc1(c, path)
        if (c1.forall(_.valid))
          c1
        else
          // Both branches failed, so both are evaluated again as a conjunction so that every
          // message is reported. Each side therefore runs twice on this path.
          CheckAnd(cc0, cc1)(c, path)
      }
    }

    override def apply(c: Patch[C], includeMissing: Boolean = false, path: Option[String] = None): List[Checked] = {
      val c0 = cc0(c, includeMissing, path)
      if (c0.forall(_.valid))
        c0
      else {
        val c1 = cc1(c, includeMissing, path)
        if (c1.forall(_.valid))
          c1
        else
          CheckAnd(cc0, cc1)(c, includeMissing, path)
      }
    }
  }

  object Check {
    /** The results of a validation of A, one Checked per path */
    type Valid[A] = List[Checked]

    /** Runs a field's check on its value, using the field name as path */
    object check extends Poly1 {
      implicit def apply[S <: Symbol, C, CC <: Check[C]] =
        at[(S, C, CC)] {
          // The field name becomes the one-segment path for this field's results.
          case (key, c, check) => check(c, Some(key.name))
        }
    }

    /** Runs a field's check on a patch field: a value is checked, a string is reported as an invalid type
     * and any other field is reported as required when `includeMissing` is set */
    object patchCoprodCheck extends Poly1 {
      implicit def apply[S <: Symbol, C, CC <: Check[C]]: Case.Aux[(S, Boolean, Poption[C], CC), Option[List[Checked]]] =
        at[(S, Boolean, Poption[C], CC)] {
          case (key, includeMissing, pcc, check) =>
            pcc match {
              case Pvalue(p) => check(p, key.name.some).some
              case Pstring(_) => List(Checked(List(key.name), false, List("Invalid type"))).some
              // Case order matters: Pvalue and Pstring are matched first, so includeMissing only
              // affects the remaining field states.
              case _ if includeMissing => List(Checked(List(key.name), false, List("Required field"))).some
              // None drops the field from the output entirely. The double flatten in the patch
              // apply relies on this.
              case _ => None
            }
        }
    }

    def apply[Checkable](func: Checkable => Boolean, msg: String) =
      CheckOne[Checkable](func, msg)

    /**
     * Check[Foo](field = check, ...) reaches applyDynamicNamed through Dynamic. The macro turns
     * the named arguments into the record passed as spec.
     */
    def apply[Checkable] = new MkCheck[Checkable]()

    class MkCheck[Checkable] extends Dynamic {
      /** Forwards named arguments as a record to `applyRecord` */
      def applyDynamicNamed(method: String)(rec: Any*): Check[Checkable] = macro RecordMacros.forwardNamedImpl

      def applyRecord[CheckableFields <: HList, CheckableKeys <: HList, CheckableValues <: HList,
        CheckableValuesCoprod <: HList, CheckableValuesCheck <: HList, CheckableCoprod <: HList, CheckableLength <: Nat,
        Spec <: HList, SpecKeys <: HList, SpecValues <: HList, NotSpecKeys <: HList, NotSpecCheckableValues <: HList,
        NotSpecValues <: HList, NotSpec <: HList, CheckableCheck <: HList, KeysIntersect <: HList,
        KeysIntersectLength <: Nat, SpecCheckable <: HList, SpecCheckableZip <: HList, Checkeds <: HList,
        CheckableCheckCoprodZip <: HList, CoprodCheckeds <: HList, IncludeMissing <: HList
      ](spec: Spec)(implicit
        /** Transform `Checkable` to `CheckableFields`, an `HList` of key/value-pairs ([[FieldType]]s) where each `key`
         * is a `Symbol` singleton (`Checkable` field name) and `value` is a field value */
        checkableLG: LabelledGeneric.Aux[Checkable, CheckableFields],
        /** Transform `CheckableFields` to `CheckableKeys`, an `HList` of keys and
         * `CheckableValues`, an `HList` of values */
        checkableUnzip: UnzipFields.Aux[CheckableFields, CheckableKeys, CheckableValues],
        /** Transform `CheckableValues` to `CheckableValuesCoprod`, an `HList` of single value coproducts */
        checkableValuesToCoprod: Mapped.Aux[CheckableValues, Poption, CheckableValuesCoprod],
        /** Transform `CheckableValues` to `CheckableValuesCheck`, an `HList` of [[Check]]s */
        checkableValuesToCheck: Mapped.Aux[CheckableValues, Check, CheckableValuesCheck],
        /** Transform `CheckableKeys` and `CheckableValuesCoprod` to `CheckableCoprod`, an `HList` of key/value
         * pairs ([[FieldType]]s) where value is a one field coproduct */
        checkableCoprodZip: ZipWithKeys.Aux[CheckableKeys, CheckableValuesCoprod, CheckableCoprod],
        /** Transform `CheckableCoprod` to `CheckableKeys` and `CheckableValuesCoprod` */
        checkableCoprodUnzip: UnzipFields.Aux[CheckableCoprod, CheckableKeys, CheckableValuesCoprod],
        /** Number of fields in `Checkable` */
        checkableLength: Length.Aux[CheckableKeys, CheckableLength],
        /** Transform `Spec` to `SpecKeys` and `SpecValues`. */
        specUnzip: UnzipFields.Aux[Spec, SpecKeys, SpecValues],
        /** Compute intersection of `SpecKeys` and `CheckableKeys` to obtain `KeysIntersect` */
        keysIntersect: Intersection.Aux[SpecKeys, CheckableKeys, KeysIntersect],
        /** Together with `keysLength`, requires every key of `Spec` to be a field of `Checkable` */
        keysIntersectLength: Length.Aux[KeysIntersect, KeysIntersectLength],
        keysLength: Length.Aux[Spec, KeysIntersectLength],
        /** "Subtract" `SpecKeys` from `CheckableKeys` to obtain `NotSpecKeys` and some irrelevant remainder */
        specKeysRemoveAll: RemoveAll.Aux[CheckableKeys, SpecKeys, (SpecKeys, NotSpecKeys)],
        /** Pick out `NotSpecKeys` from `CheckableFields` to obtain `NotSpecCheckableValues` */
        notSpecCheckableValues: SelectAll.Aux[CheckableFields, NotSpecKeys, NotSpecCheckableValues],
        /** Default checks for the fields not in `Spec` */
        notSpecTypeChecks: DefaultChecks.Aux[NotSpecCheckableValues, NotSpecValues],
        /** Key the default checks with `NotSpecKeys` to obtain `NotSpec` */
        notSpec: ZipWithKeys.Aux[NotSpecKeys, NotSpecValues, NotSpec],
        /** Key `CheckableValuesCheck` with `CheckableKeys` to obtain `CheckableCheck` */
        checkableCheckZipWithKeys: ZipWithKeys.Aux[CheckableKeys, CheckableValuesCheck, CheckableCheck],
        /** Transform `CheckableCheck` to `CheckableKeys` and `CheckableValuesCheck` */
        checkableCheckValues: UnzipFields.Aux[CheckableCheck, CheckableKeys, CheckableValuesCheck],
        /** Combine `Spec` and `NotSpec` into `CheckableCheck` */
        checkableCheckRemoveAll: RemoveAll.Aux[CheckableCheck, Spec, (Spec, NotSpec)],
        /** Pick out `SpecKeys` from `CheckableFields` to obtain `SpecCheckable` */
        specCheckable: SelectAll.Aux[CheckableFields, SpecKeys, SpecCheckable],
        /** Zip `SpecKeys`, `SpecCheckable` and `SpecValues` to obtain `SpecCheckableZip` */
        specCheckableZip: Zip.Aux[SpecKeys :: SpecCheckable :: SpecValues :: HNil, SpecCheckableZip],
        /** Perform checks on `SpecCheckableZip` to obtain `Checkeds` */
        checkeds: Mapper.Aux[check.type, SpecCheckableZip, Checkeds],
        /** Create `IncludeMissing`, an `HList` of `Boolean`, with same Length as `CheckableKeys` */
        includeMissingFill: Fill.Aux[CheckableLength, Boolean, IncludeMissing],
        /** Transform `CheckableKeys`, `IncludeMissing`, `CheckableValuesCheck` and `CheckableValuesCoprod`
         * to obtain `CheckableCheckCoprodZip` */
        checkableCheckCoprodZip: Zip.Aux[CheckableKeys :: IncludeMissing :: CheckableValuesCoprod :: CheckableValuesCheck :: HNil, CheckableCheckCoprodZip],
        /** Perform coproduct checks on `CheckableCheckCoprodZip` to obtain `CoprodCheckeds` */
        coprodCheckeds: Mapper.Aux[patchCoprodCheck.type, CheckableCheckCoprodZip, CoprodCheckeds]
      ): Check[Checkable] = new Check[Checkable] {

        // Only fields named in spec are checked for a plain value. Fields left out of spec get
        // default checks only on the patch path below.
        def apply(c: Checkable, path: Option[String]): List[Checked] = {
          val specCheckable0 = specCheckable(checkableLG.to(c))
          val keys = specUnzip.keys()
          val specValues = specUnzip.values(spec)
          val specCheckableZip0 = specCheckableZip(keys :: specCheckable0 :: specValues :: HNil)
          val checkeds0 = checkeds(specCheckableZip0)
          hlistToList[List[Checked]](checkeds0).flatten.map(c => c.copy(path = path.toList ++ c.path))
        }

        def apply(c: Patch[Checkable], includeMissing: Boolean, path: Option[String]): List[Checked] = {
          // The zip below pairs elements by position, so these patch fields must come in the same
          // order as the fields of Checkable.
          val checkableCoprod = listToHList[CheckableCoprod](c.patcher.keys.map(c.poptions))
          val notSpecTypeChecks0 = notSpecTypeChecks()
          val notSpec0 = notSpec(notSpecTypeChecks0)
          // Rebuilds one check per field in Checkable order. Fields in spec use the spec check;
          // all others use their default check.
          val checkableCheckRemoveAll0 = checkableCheckRemoveAll.reinsert((spec, notSpec0))
          val checkableCheckValues0 = checkableCheckValues.values(checkableCheckRemoveAll0)
          val checkableValuesCoprod0 = checkableCoprodUnzip.values(checkableCoprod)
          // The same flag is repeated once per field so it can be zipped alongside each field.
          val includeMissing0 = includeMissingFill(includeMissing)
          val keys = checkableUnzip.keys()
          val checkableCheckCoprodZip0 = checkableCheckCoprodZip(keys :: includeMissing0 :: checkableValuesCoprod0 :: checkableCheckValues0 :: HNil)
          val coprodCheckeds0 = coprodCheckeds(checkableCheckCoprodZip0)
          // The first flatten removes the Option from patchCoprodCheck, and the second flattens
          // each field's list.
          hlistToList[Option[List[Checked]]](coprodCheckeds0).flatten.flatten.map(c => c.copy(path = path.toList ++ c.path))
        }
      }
    }

    object defaults {

      class MkDefaults[Checkable](val check: Check[Checkable])

      implicit def apply[Checkable](implicit mkDefaults: MkDefaults[Checkable]): Check[Checkable] =
        mkDefaults.check

      /**
       * Derives a check for every field of Checkable from DefaultChecks. Strict on specValues lets
       * derivation recurse into field types that need defaults themselves.
       */
      implicit def mkDefaults[Checkable,
        CheckableFields <: HList, CheckableKeys <: HList, CheckableValues <: HList, CheckableValuesCoprod <: HList,
        CheckableValuesCheck <: HList, CheckableCoprod <: HList, CheckableLength <: Nat, CheckableCheck <: HList,
        KeysIntersect <: HList, KeysIntersectLength <: Nat, SpecCheckable <: HList, SpecCheckableZip <: HList,
        Checkeds <: HList, CheckableCheckCoprodZip <: HList, CoprodCheckeds <: HList, IncludeMissing <: HList
      ](implicit
        /** Transform `Checkable` to `CheckableFields`, an `HList` of key/value-pairs ([[FieldType]]s) where each `key`
         * is a `Symbol` singleton (`Checkable` field name) and `value` is a field value */
        checkableLG: LabelledGeneric.Aux[Checkable, CheckableFields],
        /** Transform `CheckableFields` to `CheckableKeys`, an `HList` of keys and
         * `CheckableValues`, an `HList` of values */
        checkableUnzip: UnzipFields.Aux[CheckableFields, CheckableKeys, CheckableValues],
        /** Transform `CheckableValues` to `CheckableValuesCoprod`, an `HList` of single value coproducts */
        checkableValuesToCoprod: Mapped.Aux[CheckableValues, Poption, CheckableValuesCoprod],
        /** Transform `CheckableKeys` and `CheckableValuesCoprod` to `CheckableCoprod`, an `HList` of key/value
         * pairs ([[FieldType]]s) where value is a one field coproduct */
        checkableCoprodZip: ZipWithKeys.Aux[CheckableKeys, CheckableValuesCoprod, CheckableCoprod],
        /** Transform `CheckableCoprod` to `CheckableKeys` and `CheckableValuesCoprod` */
        checkableCoprodUnzip: UnzipFields.Aux[CheckableCoprod, CheckableKeys, CheckableValuesCoprod],
        /** Number of fields in `Checkable` */
        checkableLength: Length.Aux[CheckableKeys, CheckableLength],
        /** Default checks for all fields of `Checkable` */
        specValues: Strict[DefaultChecks.Aux[CheckableValues, CheckableValuesCheck]],
        /** Zip `CheckableKeys`, `CheckableValues` and `CheckableValuesCheck` to obtain `SpecCheckableZip` */
        checkableZip: Zip.Aux[CheckableKeys :: CheckableValues :: CheckableValuesCheck :: HNil, SpecCheckableZip],
        /** Perform checks on `SpecCheckableZip` to obtain `Checkeds` */
        checkeds: Mapper.Aux[check.type, SpecCheckableZip, Checkeds],
        /** Create `IncludeMissing`, an `HList` of `Boolean`, with same Length as `CheckableKeys` */
        includeMissingFill: Fill.Aux[CheckableLength, Boolean, IncludeMissing],
        /** Transform `CheckableKeys`, `IncludeMissing`, `CheckableValuesCheck` and `CheckableValuesCoprod`
         * to obtain `CheckableCheckCoprodZip` */
        checkableCheckCoprodZip: Zip.Aux[CheckableKeys :: IncludeMissing :: CheckableValuesCoprod :: CheckableValuesCheck :: HNil, CheckableCheckCoprodZip],
        /** Perform coproduct checks on `CheckableCheckCoprodZip` to obtain `CoprodCheckeds` */
        coprodCheckeds: Mapper.Aux[patchCoprodCheck.type, CheckableCheckCoprodZip, CoprodCheckeds],
      ) = new MkDefaults[Checkable](
        new Check[Checkable] {
          // Unlike applyRecord, every field is checked here, each with its default check.
          def apply(c: Checkable, path: Option[String]): List[Checked] = {
            val checkableFields: CheckableFields = checkableLG.to(c)
            val keys = checkableUnzip.keys()
            val values = checkableUnzip.values(checkableFields)
            val checkValues = specValues.value()
            val specCheckableZip0 = checkableZip(keys :: values :: checkValues :: HNil)
            val checkeds0 = checkeds(specCheckableZip0)
            hlistToList[List[Checked]](checkeds0).flatten.map(c => c.copy(path = path.toList ++ c.path))
          }

          def apply(c: Patch[Checkable], includeMissing: Boolean, path: Option[String]): List[Checked] = {
            val checkableCoprod = listToHList[CheckableCoprod](c.patcher.keys.map(c.poptions))
            val checkableCheckValues0 = specValues.value()
            val checkableValuesCoprod0 = checkableCoprodUnzip.values(checkableCoprod)
            val includeMissing0 = includeMissingFill(includeMissing)
            val keys = checkableUnzip.keys()
            val checkableCheckCoprodZip0 = checkableCheckCoprodZip(keys :: includeMissing0 :: checkableValuesCoprod0 :: checkableCheckValues0 :: HNil)
            val coprodCheckeds0 = coprodCheckeds(checkableCheckCoprodZip0)
            hlistToList[Option[List[Checked]]](coprodCheckeds0).flatten.flatten.map(c => c.copy(path = path.toList ++ c.path))
          }
        })

    }

    trait DefaultChecks[L <: HList] extends DepFn0 with Serializable {
      type Out <: HList
    }

    object DefaultChecks extends Serializable {
      def apply[L <: HList](implicit defaultChecks: DefaultChecks[L]): defaultChecks.type = defaultChecks

      type Aux[L <: HList, Out0 <: HList] = DefaultChecks[L] {type Out = Out0}

      implicit def hnilDefaultChecks[L <: HNil]: Aux[L, HNil] =
        new DefaultChecks[L] {
          type Out = HNil

          def apply(): Out = HNil
        }

      implicit def hlistDefaultChecks[Checkable, Rest <: HList](implicit
        defaultChecksRest: DefaultChecks[Rest],
        defaultCheck: defaults.MkDefaults[Checkable] = null
      ): DefaultChecks[Checkable :: Rest] {type Out = Check[Checkable] :: defaultChecksRest.Out} =
        new DefaultChecks[Checkable :: Rest] {
          type Out = Check[Checkable] :: defaultChecksRest.Out

          def apply(): Out = {
            val check = if (defaultCheck == null)
              // Field types without derived defaults always pass.
              CheckOne[Checkable](_ => true)
            else
              defaultCheck.check
            check :: defaultChecksRest()
          }
        }
    }

  }

  object syntax {

    implicit def checkedOps(cs: List[Checked]): CheckedOps =
      new CheckedOps(cs)

    /**
     * The reverse of asMap: each key is split on '.', so a path segment that itself contains a '.'
     * comes back as several segments.
     */
    implicit def checkedOps(cs: Map[String, CheckedNoPath]): CheckedOps =
      new CheckedOps(cs.map {
        case (path, checked) => Checked(path.split('.').toList, checked.valid, checked.messages)
      }.toList)

    class CheckedOps(cs: List[Checked]) {
      /**
       * Paths are joined with '.'. If two entries share a path, toMap keeps the later one and the
       * earlier result is lost.
       */
      def asMap: Map[String, CheckedNoPath] =
        cs.map { c =>
          c.path.mkString(".") -> CheckedNoPath(c.valid, c.messages)
        }.toMap

      /**
       * An empty result list counts as valid.
       */
      def valid: Boolean =
        cs.forall(_.valid)

      def merge(checks: List[Checked]): List[Checked] =
        ???
    }

  }

  object checks {
    object IsDigits {
      def apply(msg: String = "Only digits allowed"): Check[String] =
        // An empty string passes, because forall on no characters is true. isDigit also accepts
        // non-ASCII Unicode digits.
        Check((s: String) => s.forall(_.isDigit), msg)
    }
  }

}
