/*
 * Describes a record-like type field by field and converts its values to and from partial patches,
 * which map each field Symbol to a Pvalue, Pstring, Pwrap or Pnone. A patch can be made from a
 * value, an HList of options or a loose map, then merged with another patch, diffed, and turned
 * back into a value by buildPatch followed by build. The companion derives a Patcher from
 * shapeless instances by zipping each instance HList with keys, so every per-field map relies on
 * keys and those HLists sharing field order. Nested fields are held as Pwrap values made by the
 * field's Pwrapper.
 */
package no.obderex.kvarg.patch

import cats._
import cats.syntax.option._
import no.obderex.kvarg.ordering.Orderings
import no.obderex.kvarg.util.{FromStrings  , _}
import shapeless._
import shapeless.ops.hlist.LiftAll
import shapeless.ops.record.UnzipFields

import scala.util.Try

/**
 * Each map below is keyed by field Symbol, and keys lists the fields in the order of the
 * LabelledGeneric record, which is the order every HList conversion here zips against.
 */
abstract class Patcher[Patchable] extends Serializable {

  type PatchableFields <: HList
  type PatchableOptions <: HList

  /**
   * In the shown code this is used only to name the type in toString.
   */
  val typeable: Typeable[Patchable]

  val keys: List[Symbol]

  val fields: LabelledGeneric.Aux[Patchable, PatchableFields]

  val nestedTraverseFilters: Map[Symbol, TraverseFilter[Any]]

  val patchers: Map[Symbol, Patcher[_]]

  val pwrappers: Map[Symbol, Pwrapper[_]]

  /**
   * In the derived patcher every key has an entry here, unlike the other maps, so types(k) does
   * not throw for a key of keys.
   */
  val types: Map[Symbol, Typeable[_]]

  val fromStrings: Map[Symbol, FromString[_]]

  val orderings: Map[Symbol, Ordering[_]]

  val defaults: Patch[Patchable]

  /**
   * Each field becomes Pvalue of the unwrapped option content if that casts to the field type,
   * else Pvalue of the option itself if the field is an Option, else Pnone; for an Int field
   * Some(3) gives Pvalue(3) and None gives Pnone.
   */
  def fromOptions(options: PatchableOptions): Patch[Patchable] =
    Patch.of[Patchable](
      keys
        .zip(hlistToList[Option[Any]](options))
        .map { case (k, o) =>
          k -> o.flatMap(types(k).cast)
            .orElse(types(k).cast(o))
            .map(Pvalue(_))
            .getOrElse(Pnone)
        }
        .toMap
    )(this)

  /**
   * A Pvalue holding an Option is passed through unchanged, any other Pvalue is wrapped in Some,
   * and every other field, Pwrap included, becomes None; the result is always Some.
   */
  def toOptions(patch: Patch[Patchable]): Option[PatchableOptions] =
    listToHList[PatchableOptions](keys.map { k =>
      patch.patchFields(k) match {
        case Pvalue(p)        => p.asInstanceOf[Any] match {
          case o: Option[_] => o.asInstanceOf[Option[Any]]
          case p => p.some
        }
        case _ => None
      }
    }).some

  def apply(patch0: Patch[Patchable], patchable: Patchable): Patch[Patchable] =
    // The value is first expanded to a full patch, so fields that patch0 leaves unset fall back to
    // the value's fields.
    apply(patch0, apply(patchable))

  /**
   * Keys come from patch0. A Pvalue, Pstring or Pwrap in patch0 wins, two Pwraps merge, and
   * otherwise patch1's field is used.
   */
  def apply(patch0: Patch[Patchable], patch1: Patch[Patchable]): Patch[Patchable] =
    new Patch[Patchable](
      patch0.patchFields.keys.map { k =>
        // patch1 must hold every key of patch0, or the map lookup throws.
        k -> ((patch0.patchFields(k), patch1.patchFields(k)) match {
          case (v@Pvalue(_), _) => v
          case (s@Pstring(_), _) => s
          case (p0: Pwrap[_], p1: Pwrap[_]) => p0.asInstanceOf[Pwrap[Any]].merge(p1.asInstanceOf[Pwrap[Any]])
          case (p0: Pwrap[_], _) => p0
          // This also covers a Pnone in patch0, which takes patch1's field even when that is Pnone
          // too.
          case (_, p1) => p1
        })
      }.toMap,
      patcher = this
    )

  def apply(patch: Patch[Patchable]): Option[Patchable] =
    build(patch)

  /**
   * Parsing and nested building happen first; a field still left as Pstring or Pnone fails the
   * match, and an empty Pwrap fails value.get, and the Try turns these failures into None.
   */
  def build(patch: Patch[Patchable]): Option[Patchable] = {
    val patch0 = buildPatch(patch)

    Try(
      fields.from {
        listToHList(
          keys
            .map { key =>
              patch0.patchFields(key) match {
                case Pvalue(p) => p
                case w: Pwrap[_] => w.value.get
              }
            })
      }).toOption
  }

  /**
   * The result takes its patcher from the incoming patch rather than from this.
   */
  def buildPatch(patch: Patch[Patchable]): Patch[Patchable] =
    Patch.of[Patchable](
      keys.map { key =>
        key ->
          (patch.patchFields(key) match {
            // If the string does not parse, or the field has no FromString, the Pstring is kept, so
            // build later yields None.
            case p@Pstring(s) => fromStrings.get(key).flatMap(_(s)).map(Pvalue(_)).getOrElse(p)
            // A nested patch that builds is rewrapped by this field's Pwrapper; one that cannot
            // build is kept unchanged.
            case p: Pwrap[_] => p.build.map(x => pwrappers(key).asInstanceOf[Pwrapper[Any]](x)).getOrElse(p)
            case p => p
          })
      }.toMap
    )(patch.patcher)

  def apply(patchable: Patchable): Patch[Patchable] =
    ofPatchable(patchable)

  /**
   * Every key is present in the result, and fields that have a Pwrapper are wrapped rather than
   * stored as Pvalue.
   */
  def ofPatchable(patchable: Patchable): Patch[Patchable] =
    new Patch[Patchable](
      keys
        .zip(
          hlistToList[Any](
            fields
              .to(patchable)
          )
        )
        .map { case (k, v) =>
          if (pwrappers.contains(k))
            k -> pwrappers(k).asInstanceOf[Pwrapper[Any]](v)
          else
            k -> Pvalue(v)
        }
        .toMap,
      patcher = this
    )

  /**
   * Cases are tried in order, so for a key with a Pwrapper a raw String is handed to the Pwrapper
   * and becomes Pnone if that throws, never Pstring; map entries not in keys are ignored and
   * missing keys become Pnone.
   */
  def apply(patchFields: Map[Symbol, Any], withDefaults: Boolean = false): Patch[Patchable] = {
    val popts = new Patch[Patchable](
      keys.map { key =>
        key -> patchFields
          .get(key)
          .map {
            case pvalue: Pvalue[_] if !types(key).cast(pvalue.p).nonEmpty => Pnone
            case pwrap: Pwrap[_] if !pwrappers.get(key).exists { case pw: Pwrapper[w] => Try(pw(pwrap.asPatch.asInstanceOf[w])).isSuccess } => Pnone
            case f: PatchField[_] => f
            case p: Any if pwrappers.contains(key) => Try(pwrappers(key).asInstanceOf[Pwrapper[Any]](p)).getOrElse(Pnone)
            case p: Any if types(key).cast(p).nonEmpty => Pvalue(p)
            // A string for a field it cannot be cast to, such as "42" for an Int, stays a Pstring
            // until buildPatch parses it with fromStrings.
            case s: String => Pstring(s)
            case _ => Pnone
          }
          .getOrElse(Pnone)
      }.toMap,
      this
    )
    if (withDefaults)
      popts(defaults)
    else
      popts
  }

  /**
   * Only fields that differ survive: equal fields become Pnone, so with age Pvalue(3) on both
   * sides the result is Pnone, while Pvalue(3) against Pvalue(4) keeps Pvalue(3).
   */
  def diff(patch0: Patch[Patchable], patch1: Patch[Patchable]): Patch[Patchable] =
    new Patch[Patchable](
      patch0.patchFields.keys.map { k =>
        k -> diffPatchField(patch0.patchFields(k), patch1.patchFields(k))
      }.toMap,
      patcher = this
    )

  private def diffPatchField(p0: PatchField[_], p1: PatchField[_]): PatchField[_] =
    (p0, p1) match {
      case (a, b) if a == b => Pnone
      case (v@Pvalue(_), _) => v
      case (w: Pwrap[_], p: Pwrap[_]) => w.asInstanceOf[Pwrap[Any]].diff(p.asInstanceOf[Pwrap[Any]])
      case (s@Pstring(_), _) => s
      // A Pnone in p0, or a Pwrap set against a field that is not a Pwrap, gives Pnone.
      case _ => Pnone
    }

  override def toString: String =
    s"Patcher[${typeable.describe}](keys=${
      keys.map(_.name)
    },patchers=$patchers,pwrappers=$pwrappers,types=$types,fromStrings=$fromStrings,orderings=$orderings,defaults=$defaults)"
}

object Patcher {
  /**
   * Refines Patcher with its type members so callers can rely on the exact record and options
   * HList types.
   */
  type Aux[Patchable, PatchableFields0 <: HList, PatchableOptions0 <: HList] = Patcher[Patchable] {
    type PatchableFields = PatchableFields0
    type PatchableOptions = PatchableOptions0
  }

  /**
   * Each implicit yields one entry per field in record order; the Strict wrappers let nested field
   * types that need their own instances resolve during recursive derivation.
   */
  implicit def patcher[
  Patchable,
  PatchableFields0 <: HList,
  PatchableKeys0 <: HList,
  PatchableValues0 <: HList,
  PatchableOptions0 <: HList,
  Wrappeds0 <: HList,
  NestedTraverseFilters <: HList,
  PatcherOptions <: HList,
  PwrapperOptions <: HList,
  Typeables0 <: HList,
  FromStringOptions <: HList,
  OrderingOptions <: HList
  ](implicit
    fields0: LabelledGeneric.Aux[Patchable, PatchableFields0],
    keysValues: UnzipFields.Aux[PatchableFields0, PatchableKeys0, PatchableValues0],
    options: Options.Aux[PatchableValues0, PatchableOptions0],
    nu: NestedUnwraps.Aux[PatchableValues0, Wrappeds0],
    nestedTraverseFilters0: LiftAll.Aux[NestedTraverseFilter, PatchableValues0, NestedTraverseFilters],
    patcherOptions: Strict[Patchers.Aux[Wrappeds0, PatcherOptions]],
    pwrapperOptions: Strict[Pwrappers.Aux[PatchableValues0, PwrapperOptions]],
    typeable0: Typeable[Patchable],
    typeables: Strict[LiftAll.Aux[Typeable, PatchableValues0, Typeables0]],
    fromStringOptions: Strict[FromStrings.Aux[PatchableValues0, FromStringOptions]],
    orderingOptions: Strict[Orderings.Aux[PatchableValues0, OrderingOptions]],
    defaultsAsOptions: Default.AsOptions[Patchable]
  ): Patcher.Aux[Patchable, PatchableFields0, PatchableOptions0] =
    new Patcher[Patchable] {
      type PatchableFields = PatchableFields0
      type PatchableOptions = PatchableOptions0

      val typeable: Typeable[Patchable] = typeable0

      val keys: List[Symbol] = hlistToList(keysValues.keys)

      val fields: LabelledGeneric.Aux[Patchable, PatchableFields0] = fields0

      // Each NestedTraverseFilter is invoked to get an Option, and only fields that yield Some get
      // an entry.
      val nestedTraverseFilters: Map[Symbol, TraverseFilter[Any]] =
        keys
          .zip(hlistToList[NestedTraverseFilter[Any]](nestedTraverseFilters0.instances).map(_ ()))
          .collect { case (k, Some(t)) => k -> t.asInstanceOf[TraverseFilter[Any]] }
          .toMap

      val patchers: Map[Symbol, Patcher[_]] =
        keys
          .zip(
            hlistToList(patcherOptions.value()))
          .collect { case (k, Some(p)) => k -> p }
          .toMap

      val pwrappers: Map[Symbol, Pwrapper[_]] =
        keys
          .zip(
            hlistToList(pwrapperOptions.value()))
          .collect { case (k, Some(p)) => k -> p }
          .toMap

      // Not filtered, since every field type has a Typeable here.
      val types: Map[Symbol, Typeable[_]] =
        keys
          .zip(
            hlistToList(typeables.value.instances))
          .toMap

      val fromStrings: Map[Symbol, FromString[_]] =
        keys
          .zip(
            hlistToList(fromStringOptions.value()))
          .collect { case (k, Some(p)) => k -> p }
          .toMap

      val orderings: Map[Symbol, Ordering[_]] =
        keys
          .zip(
            hlistToList(orderingOptions.value()))
          .collect { case (k, Some(p)) => k -> p }
          .toMap

      // A field with a declared default becomes Pvalue of it; otherwise a nested patcher whose
      // defaults set at least one field is wrapped by this field's Pwrapper, and everything else
      // is Pnone.
      val defaults: Patch[Patchable] = new Patch[Patchable](
        keys
          .zip(
            hlistToList(defaultsAsOptions.apply()))
          .map {
            case (k, Some(p)) => k -> Pvalue(p)
            case (k, _) =>
              k ->
                patchers
                  .get(k)
                  .map(_.defaults.asInstanceOf[Patch[Any]])
                  .filter(p => !p.patchFields.values.forall(_ == Pnone))
                  .map(pp => pwrappers(k).asInstanceOf[Pwrapper[Any]].apply(pp))
                  .getOrElse(Pnone)
          }
          .toMap,
        patcher = this
      )
    }

  /**
   * Returns the singleton type so the summoned instance's type members stay visible to the caller.
   */
  def apply[Patchable](implicit patcher: Patcher[Patchable]): patcher.type = patcher

}
