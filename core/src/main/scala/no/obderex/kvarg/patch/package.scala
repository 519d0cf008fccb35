package no.obderex.kvarg

import cats.syntax.option._
import io.circe._
import no.obderex.kvarg.ordering.Orderings
import no.obderex.kvarg.util.{FromString, FromStrings, _}
import shapeless._
import shapeless.ops.hlist.LiftAll
import shapeless.ops.record.UnzipFields

import scala.collection.immutable
import scala.util.Try

package object patch {

  /**
   * Superclass of all field value patch options, representing the possible states of a patch field.
   * @tparam P The type of the given field in the patch class
   */
  sealed trait Poption[P] extends Serializable
  /**
   * Puts the poption encoders and decoders in the implicit scope of Poption, so patches of
   * nested case classes derive without imports.
   */
  object Poption extends encoderLP with decoder
  /**
   * Instance of Poption[P] representing a patch where no change is to be made.
   */
  case object Pnone extends Poption[Nothing] {
    /**
     * Pnone holds no value, so this one object serves every field type; the cast is unchecked and
     * cannot fail at runtime.
     */
    def apply[P]: Poption[P] = this.asInstanceOf[Poption[P]]
  }
  /**
   * A poption representing a change of value for the associated field
   * @param p The patchable value
   * @tparam P/Patchable The type of the given field in the patchable class
   */
  case class Pvalue[P](p: P) extends Poption[P]
  /**
   * A poption representing a change to the underlying case class field in scope
   * @param pp The patch of the case class field in scope
   * @tparam P/Patchable The type of the patchable (the non-patch type) of the case class field in scope
   */
  case class Ppatch[P](pp: Patch[P]) extends Poption[P]
  /**
   * A poption representing a patch that is an attempt to parse the incoming value into the correct type.
   * @param s the string before the attempted parsing
   * @tparam P/Patchable The type of the given field in the patchable class
   */
  case class Pstring[P](s: String) extends Poption[P]
  /**
   * A poption representing a list of patches, for patching list values.
   * @param pl The list of patches making up this patch
   * @tparam P the element type of the patchable list
   */
  case class Plist[P](pl: List[Patch[P]]) extends Poption[List[P]]
  /**
   * A poption representing a map of patches, for patching map values.
   * @param pm the map of patches making up this patch, where the keys are the same as the keys in the underlying map, and the patches are the patches for each of the corresponding values.
   * @tparam K the type of the keys of the patchable map
   * @tparam P the type of the patchable map values
   */
  case class Pmap[K, P](pm: Map[K, Patch[P]]) extends Poption[Map[K, P]] {
    // entries are compared sorted by key, independent of the map's iteration order
    override def equals(other: Any): Boolean = other match {
      // Type arguments are erased, so any Pmap matches here.
      case that: Pmap[K, P] ⇒
        (that canEqual this) &&
          pm.toSeq.sortBy(_._1.toString) == that.pm.toSeq.sortBy(_._1.toString)
      case _ ⇒ false
    }

    override def toString: String = {
      // Keys are sorted by toString so the output does not depend on map iteration order.
      s"Pmap(${pm.toSeq.sortBy(_._1.toString).mkString(", ")})"
    }
  }

  /**
   * A generic patcher for type Patchable. A Patch[Patchable] contains a map of field keys to Poptions of the
   * fields of Patchable, i.e. a representation of a patch operation on a value of Patchable.
   * The patcher can convert between patches and patchables, and merge patches.
   *
   * @tparam Patchable The type patches of this patcher operates on
   */
  abstract class Patcher[Patchable] extends Serializable { self ⇒
    type PatchableFields <: HList
    type PatchableOptions <: HList
    val typeable: Typeable[Patchable]
    val keys: List[Symbol]
    val fields: LabelledGeneric.Aux[Patchable, PatchableFields]
    val patchers: Map[Symbol, Patcher[_]]
    val types: Map[Symbol, Typeable[_]]
    val fromStrings: Map[Symbol, FromString[_]]
    val orderings: Map[Symbol, Ordering[_]]
    val defaults: Patch[Patchable]

    /**
     * Create a patch from some options of fields of Patchable
     * @param options The options to use to create the patch
     * @return A patch created from the given options
     */
    def fromOptions(options: PatchableOptions): Patch[Patchable] =
      // Options come in field order, the same order as keys. A field typed Option gets its whole
      // Option cast, other fields get the inner value: for an Int field Some(3) gives Pvalue(3)
      // and None gives Pnone; for an Option[Int] field Some(3) gives Pvalue(Some(3)) and None
      // gives Pvalue(None).
      Patch.of(poptions = keys.zip(hlistToList(options).asInstanceOf[List[Option[Any]]])
        .map {
          case (k, o) ⇒ k → (
            o.flatMap(
              x => types(k).cast(x)
            ) orElse
              types(k).cast(o) map Pvalue.apply getOrElse Pnone
          )
        }.toMap)(this)

    /**
     * Create an HList of options from a patch
     * @param patch The patch to use to create the options
     * @return An HList of options from a patch
     */
    def toOptions(patch: Patch[Patchable]): Option[PatchableOptions] =
      // An Option field's value is passed as is and other values are wrapped in Some, matching
      // Options; Pnone, Pstring, Ppatch, Plist and Pmap all become None, so only Pvalues survive.
      // The result is always Some.
      listToHList(keys.map(k ⇒ patch.poptions(k) match {
        case Pvalue(po: Option[_]) ⇒ po
        case Pvalue(p) ⇒ p.some
        case _ ⇒ None
      })).asInstanceOf[PatchableOptions].some

    /**
     * Applies the first patch on top of a patch of the given patchable.
     * @param patch0 The patch to apply
     * @param patchable The patchable providing the values not set by the patch
     * @return The resulting patch
     */
    def apply(patch0: Patch[Patchable], patchable: Patchable): Patch[Patchable] =
      // The patchable is first turned into a patch with every field set, so every Pnone field of
      // patch0 is filled from it.
      apply(patch0, apply(patchable))

    /**
     * Merges two patches, with any conflicts decided in favour of the first patch, so that
     * patch0(patch1) is patch0 "on top of" patch1. Fields unset in the first patch take the second patch's poption.
     * Nested patches are merged, and list and map patches are merged item by item.
     *
     * @param patch0 The first patch
     * @param patch1 The second patch
     * @return The two patches merged into one
     */
    def apply(patch0: Patch[Patchable], patch1: Patch[Patchable]): Patch[Patchable] =
      // Only patch0's keys are visited and patch1 is looked up by each; patches from one patcher
      // hold all its keys, and a key missing from patch1 throws NoSuchElementException.
      new Patch[Patchable](patch0.poptions.keys.map(k ⇒ {
        // list patches are merged item by item, padding the shorter list with empty patches
        def mergePlist(pl0: List[Patch[Any]], pl1: List[Patch[Any]]) = {
          val empty = Patch.of[Any]()(patchers(k).asInstanceOf[Patcher[Any]])
          // zipAll pads the shorter side with empty patches, so the result is as long as the
          // longer list: with three items over one, item 0 is merged over item 0 and items 1 and 2
          // over empty patches.
          Plist(pl0.zipAll(pl1, empty, empty).map { case (pp0: Patch[Any], pp1: Patch[Any]) ⇒ pp0.merge(pp1) })
        }
        // map patches are merged by key, with the patches of pm0 on top
        def mergePmap(pm0: Map[Any, Patch[Any]], pm1: Map[Any, Patch[Any]]) =
          // HashMap.merged passes the colliding entry of the receiver (pm1) first and that of the
          // argument (pm0) second, so v1 is pm0's patch and v1.merge(v0) puts it on top; keys
          // found in only one map are kept as they are.
          Pmap(immutable.HashMap(pm1.toSeq: _*).
            merged(immutable.HashMap(pm0.toSeq: _*))({
              case ((k0, v0), (_, v1)) ⇒ k0 → v1.merge(v0)
            }))
        (k,
          (patch0.poptions(k), patch1.poptions(k)) match {
            // the first patch has a value for this field, so it is kept
            case (p0@Pvalue(_), _) ⇒ p0
            // the first patch has a nested patch and the second a value, so the nested patch is applied to the value
            case (Ppatch(pp0), Pvalue(p1)) if patchers contains k ⇒
              // The result stays a Ppatch and is not built here; buildPatch turns it into a value
              // later.
              Ppatch(pp0.asInstanceOf[Patch[Any]](
                Patch.of[Any](p1)(patchers(k).asInstanceOf[Patcher[Any]])))
            // Without a patcher for the field the nested patch is kept unchanged.
            case (ppatch@Ppatch(_), Pvalue(_)) ⇒ ppatch
            // both patches have a nested patch for this field, so we merge them
            case (Ppatch(pp0), Ppatch(pp1)) ⇒
              Ppatch(pp0.asInstanceOf[Patch[Any]](
                pp1.asInstanceOf[Patch[Any]]))
            // the first patch has a nested patch for this field, but the second does not, so we keep it
            case (ppatch@Ppatch(_), _) ⇒ ppatch
            // the first patch has a string for this field (we couldn't parse it), so we keep the unparsed patch
            case (pstring@Pstring(_), _) ⇒ pstring
            // a list value is turned into patches before merging
            case (Plist(pl0), Pvalue(pl1)) ⇒
              mergePlist(
                pl0.asInstanceOf[List[Patch[Any]]],
                pl1.asInstanceOf[List[Any]]
                  .map(Patch.of[Any](_)(patchers(k).asInstanceOf[Patcher[Any]]))
              )
            case (Plist(pl0), Plist(pl1)) ⇒
              mergePlist(pl0.asInstanceOf[List[Patch[Any]]], pl1.asInstanceOf[List[Patch[Any]]])
            // a map value is turned into patches before merging
            case (Pmap(pm0), Pvalue(pm1)) ⇒
              val patcher0 = patchers(k).asInstanceOf[Patcher[Any]]
              mergePmap(
                pm0.asInstanceOf[Map[Any, Patch[Any]]],
                pm1.asInstanceOf[Map[Any, Any]].view.mapValues(
                  Patch.of[Any](_)(patcher0)
                ).toMap)
            case (Pmap(pm0), Pmap(pm1)) ⇒
              val patcher0 = patchers(k)
              mergePmap(pm0.asInstanceOf[Map[Any, Patch[Any]]], pm1.asInstanceOf[Map[Any, Patch[Any]]])
            // the first patch has list or map patches for this field, but the second no value or patches, so we keep them
            case (plist@Plist(_), _) ⇒ plist
            case (pmap@Pmap(_), _) ⇒ pmap
            // A Pnone in the first patch takes the second patch's poption.
            case (_, poption) ⇒ poption
          }
        )
      }).toMap, self)

    /**
     * Builds a value from a patch.
     * <p>
     * The patch is first built with [[buildPatch buildPatch]]. All patch values must then represent values
     * ([[Pvalue Pvalue]]), which are replaced by the values they represent.
     * <p>
     * Patch values representing string parse attempts ([[Pstring Pstring]]) that can't be parsed, and patches for
     * nested case classes ([[Ppatch Ppatch]]) that are unbuildable make the patch unbuildable, and None is returned.
     *
     * @param patch The patch to build the new value from
     * @return The resulting value
     */
    def apply(patch: Patch[Patchable]): Option[Patchable] = {
      build(patch)
    }
    def build(patch: Patch[Patchable]): Option[Patchable] = {
      val thepatch = buildPatch(patch)
      // A field that is not a Pvalue after buildPatch, Pnone included, throws ClassCastException
      // in the cast, which the Try turns into None.
      Try(fields.from(
        listToHList(
          keys.map(
            key ⇒ thepatch.poptions(key).asInstanceOf[Pvalue[_]].p
          )
        )
      )).toOption
    }

    /**
     * Builds a patch from a patch.
     * <p>
     * Patch values representing string parse attempts ([[Pstring Pstring]]) are parsed to the correct type. If parsing is successful,
     * a value patch ([[Pvalue Pvalue]]) with the parsed value is put in its place. If the parsing fails,
     * the string parse attempt remains
     * <p>
     * Patch values representing patches for nested case classes ([[Ppatch Ppatch]]), and list and map patches,
     * are replaced by value patches ([[Pvalue Pvalue]]) representing their values if they are buildable.
     *
     * @param patch The patch to build the new patch from
     * @return The resulting patch
     */
    def buildPatch(patch: Patch[Patchable]): Patch[Patchable] = {
      Patch.of(poptions =
        keys.map(key ⇒
          key → (patch.poptions(key) match {
            // fromStrings only holds fields whose FromString was found. A Pstring on another field,
            // like a failed parse, keeps the Pstring, which later makes build return None.
            case pstring@Pstring(str) ⇒ fromStrings.get(key).
              flatMap(_(str)).
              map(Pvalue.apply).
              getOrElse(pstring)
            // Built recursively; an unbuildable nested patch stays a Ppatch.
            case ppatch@Ppatch(innerPatch) ⇒ innerPatch.build()
              .map(Pvalue.apply)
              .getOrElse(ppatch)
            // All or nothing: one unbuildable item throws in get and keeps the whole Plist.
            case plist@Plist(l) ⇒
              Try(
                l.map(innerPatch ⇒ innerPatch.build().get))
                .map(Pvalue.apply)
                .getOrElse(plist)
            case pmap@Pmap(l) ⇒
              // mapValues returns a lazy view, so toMap forces every build inside the Try;
              // without it a failing get would throw later, wherever the map is read, instead of
              // keeping the Pmap here.
              Try(
                l.view.mapValues(innerPatch ⇒ innerPatch().get).toMap)
                .map(Pvalue.apply)
                .getOrElse(pmap)
            // Pvalue and Pnone pass through unchanged.
            case x ⇒ x
          }
          )).toMap)(patch.patcher)
    }

    /**
     * Create a patch from a value, with all field values represented as value poptions.
     * @param patchable The patchable to base the patch on
     * @return A patch on the patchable
     */
    def apply(patchable: Patchable): Patch[Patchable] = {
      ofPatchable(patchable)
    }
    def ofPatchable(patchable: Patchable): Patch[Patchable] = {
      // The values come in declaration order, the same order as keys.
      val values0: List[Pvalue[_]] = hlistToList[Any](fields.to(patchable)) map Pvalue.apply
      new Patch(keys.zip(values0).toMap, this)
    }

    /**
     * Create a patch from a map of keys and values or poptions
     * @param poptions A map with the keys and values to form a patch of
     * @param withDefaults Whether to use this patchers default patch to fill in the unspecified values
     * @return a patch of Patchable
     */
    def apply(poptions: Map[Symbol, Any], withDefaults: Boolean = false): Patch[Patchable] = {
      // Keys not belonging to the patchable are ignored, and fields absent from the map become
      // Pnone.
      val popts: Patch[Patchable] = new Patch[Patchable](
        keys.map(key ⇒ {
          val typeable = types(key).asInstanceOf[Typeable[Any]]
          // The cast is tried first, and only a failed cast falls back: for an Int field "42"
          // becomes Pstring("42"), while for a String field it casts and becomes Pvalue("42").
          def cast[T](v: T) =
            typeable.
              cast(v).
              map(Pvalue.apply).
              getOrElse(
                v match {
                  case s: String ⇒ Pstring[Any](s)
                  // Any other value that does not cast is silently Pnone.
                  case _ ⇒ Pnone
                })
          // A nested patch is accepted only when its patcher's type description equals the
          // field's; a mismatching one falls through to cast and ends as Pnone.
          def patchMatch(pp: Patch[_]) = pp.patcher.typeable.describe == typeable.describe

          key → poptions.get(key).map {
            case Pvalue(p) ⇒ cast(p)
            case ppatch@Ppatch(pp) if patchMatch(pp) ⇒ ppatch
            // Kept as is even on a String field; buildPatch parses it through fromStrings.
            case pstring@Pstring(_) ⇒ pstring
            case Pnone ⇒ Pnone
            case pp: Patch[Any@unchecked] if patchMatch(pp) ⇒ Ppatch(pp)
            case Plist(pl) ⇒ Plist(pl.flatMap(
              _ match {
                case pp: Patch[Any@unchecked] ⇒ pp.some
                case value ⇒ typeable.cast(value).map(
                  Patch.of(_)(patchers(key).asInstanceOf[Patcher[Any]]))
              }))
            // A list that casts to the field type as a whole is a value; otherwise its Patch items
            // are kept, the other items are cast and wrapped, and those that fail the cast are
            // dropped.
            case list: List[Any] ⇒ typeable.cast(list).map(Pvalue(_)).getOrElse({
              Plist(list.flatMap(
                _ match {
                  case pp: Patch[Any] ⇒ pp.some
                  case value ⇒ typeable.cast(value).map(
                    Patch.of(_)(patchers(key).asInstanceOf[Patcher[Any]]))
                }))
            })
            case Pmap(pm) ⇒ Pmap(pm.flatMap({
              case (k, pp: Patch[Any]) ⇒ (k, pp).some
              case (k, value) ⇒ typeable.cast(value).map(p ⇒ k → Patch.of(p)(patchers(key).asInstanceOf[Patcher[Any]]))
            }))
            // Maps follow the same rule as lists, item by item on the values.
            case map: Map[Any, Any] ⇒ typeable.cast(map).map(Pvalue(_)).getOrElse(
              Pmap(map.flatMap({
                case (k, pp: Patch[Any]) ⇒ (k, pp).some
                case (k, value) ⇒ typeable.cast(value).map(p ⇒ k → Patch.of(p)(patchers(key).asInstanceOf[Patcher[Any]]))
              }))
            )
            case value ⇒
              cast(value)
          }.getOrElse(Pnone)
        }).toMap
        , this
      )
      // Defaults only fill fields left Pnone, since popts is merged on top of them.
      if (withDefaults)
        popts(defaults)
      else
        popts
    }

    /**
     * Returns the difference between two patches. Fields with equal poptions in both patches become Pnone,
     * otherwise the first patch's poption is kept, with nested patches diffed recursively.
     * @param patch0 The first patch
     * @param patch1 The second patch
     */
    def diff(patch0: Patch[Patchable], patch1: Patch[Patchable]) = {
      new Patch[Patchable](patch0.poptions.keys.map(k ⇒ (k,
        (patch0.poptions(k), patch1.poptions(k)) match {
          // Equal poptions become Pnone, so p.diff(p) is all Pnone.
          case (p0, p1) if p0 == p1 ⇒ Pnone
          case (p0@Pvalue(_), _) ⇒ p0
          // A nested patch against a value is diffed against a patch of that value.
          case (Ppatch(p0), Pvalue(v1)) if patchers contains k ⇒
            Ppatch(p0.asInstanceOf[Patch[Any]].diff(Patch.of[Any](v1)(patchers(k).asInstanceOf[Patcher[Any]])))
          case (p0@Ppatch(_), Pvalue(_)) ⇒ p0
          case (Ppatch(p0), Ppatch(p1)) ⇒ Ppatch(p0.asInstanceOf[Patch[Any]].diff(p1.asInstanceOf[Patch[Any]]))
          case (p0@Ppatch(_), _) ⇒ p0
          case (p0@Pstring(_), _) ⇒ p0
          // Any other pair, including a Pnone first, gives Pnone.
          case (_, _) ⇒ Pnone
        }
        )).toMap, self)
    }
  }

  /**
   * Derives a patcher of type `Patchable`, used to make patches of values of type `Patchable`.
   */
  object Patcher extends Serializable {
    type Aux[Patchable, PatchableFields0 <: HList, PatchableOptions0 <: HList] =
    Patcher[Patchable] {
      type PatchableFields = PatchableFields0
      type PatchableOptions = PatchableOptions0
    }

    /**
     * Strict keeps the search for nested patchers, orderings and other instances from being
     * rejected as divergent when field types nest or recur.
     */
    implicit def patcher[
    Patchable,
    PatchableFields0 <: HList,
    PatchableKeys0 <: HList,
    PatchableValues0 <: HList,
    PatchableOptions0 <: HList,
    PatcherOptions <: HList,
    Typeables0 <: HList,
    FromStringOptions <: HList,
    OrderingOptions <: HList
    ](implicit
      fields0: LabelledGeneric.Aux[Patchable, PatchableFields0],
      keysValues: UnzipFields.Aux[PatchableFields0, PatchableKeys0, PatchableValues0],
      options: Options.Aux[PatchableValues0, PatchableOptions0],
      patcherOptions: Strict[Patchers.Aux[PatchableValues0, PatcherOptions]],
      typeable0: Typeable[Patchable],
      typeables: Strict[LiftAll.Aux[Typeable, PatchableValues0, Typeables0]],
      fromStringOptions: Strict[FromStrings.Aux[PatchableValues0, FromStringOptions]],
      orderingOptions: Strict[Orderings.Aux[PatchableValues0, OrderingOptions]],
      defaultsAsOptions: Default.AsOptions[Patchable]
      ): Patcher.Aux[Patchable, PatchableFields0, PatchableOptions0] =
      new Patcher[Patchable] {
        type PatchableFields = PatchableFields0
        type PatchableOptions = PatchableOptions0
        val typeable = typeable0
        val keys: List[Symbol] = hlistToList(keysValues.keys)
        val fields = fields0
        // Only fields whose type, list element type or map value type has a Patcher appear here;
        // patchers(k) throws for the rest, which is why some cases check patchers contains k.
        val patchers: Map[Symbol, Patcher[_]] = (keys zip hlistToList[Option[Patcher[_]]](patcherOptions.value())).collect {
          case (k, Some(x)) ⇒ (k, x)
        }.toMap
        val types: Map[Symbol, Typeable[_]] = (keys zip hlistToList(typeables.value.instances)).toMap
        val fromStrings: Map[Symbol, FromString[_]] = (keys zip hlistToList[Option[FromString[_]]](fromStringOptions.value())).collect {
          case (k, Some(x)) ⇒ (k, x)
        }.toMap
        val orderings: Map[Symbol, Ordering[_]] = (keys zip hlistToList[Option[Ordering[_]]](orderingOptions.value())).collect {
          case (k, Some(x)) ⇒ (k, x)
        }.toMap
        // fields with a default value get it, other fields get the non-empty default patch of their patcher, if any
        val defaults: Patch[Patchable] = new Patch[Patchable](
          keys.zip(hlistToList[Option[Any]](defaultsAsOptions())).map {
            case (k, Some(x)) ⇒ k → Pvalue(x)
            case (k, _) ⇒ k →
              patchers.get(k)
                .map(_.defaults)
                .filter(!_.poptions.values.forall(_ == Pnone))
                .map(Ppatch(_))
                .getOrElse(Pnone)
          }.toMap
          , this)
      }

    /**
     * Returning patcher.type keeps the type members of the instance found.
     */
    def apply[Patchable](implicit patcher: Patcher[Patchable]): patcher.type = patcher
  }

  /**
   * Instances in a subtrait outrank those of its parents, so the fixed scalar instances win, then
   * Ppatch, Plist, Pmap and finally the plain value encoder. Pnone, and any poption a chosen
   * encoder does not handle, encodes as null; a Pstring encodes as its JSON string.
   */
  object encoder extends encoderLP {
    final implicit val encodePoptionChar: Encoder[Poption[Char]] = encodePoptions(Encoder.encodeChar)
    final implicit val encodePoptionShort: Encoder[Poption[Short]] = encodePoptions(Encoder.encodeShort)
    final implicit val encodePoptionInt: Encoder[Poption[Int]] = encodePoptions(Encoder.encodeInt)
    final implicit val encodePoptionLong: Encoder[Poption[Long]] = encodePoptions(Encoder.encodeLong)
    final implicit val encodePoptionFloat: Encoder[Poption[Float]] = encodePoptions(Encoder.encodeFloat)
    final implicit val encodePoptionDouble: Encoder[Poption[Double]] = encodePoptions(Encoder.encodeDouble)
    final implicit val encodePoptionString: Encoder[Poption[String]] = encodePoptions(Encoder.encodeString)
    final implicit val encodePoptionOptionChar: Encoder[Poption[Option[Char]]] = encodePoptions(Encoder.encodeOption(Encoder.encodeChar))
    final implicit val encodePoptionOptionShort: Encoder[Poption[Option[Short]]] = encodePoptions(Encoder.encodeOption(Encoder.encodeShort))
    final implicit val encodePoptionOptionInt: Encoder[Poption[Option[Int]]] = encodePoptions(Encoder.encodeOption(Encoder.encodeInt))
    final implicit val encodePoptionOptionLong: Encoder[Poption[Option[Long]]] = encodePoptions(Encoder.encodeOption(Encoder.encodeLong))
    final implicit val encodePoptionOptionFloat: Encoder[Poption[Option[Float]]] = encodePoptions(Encoder.encodeOption(Encoder.encodeFloat))
    final implicit val encodePoptionOptionDouble: Encoder[Poption[Option[Double]]] = encodePoptions(Encoder.encodeOption(Encoder.encodeDouble))
    final implicit val encodePoptionOptionString: Encoder[Poption[Option[String]]] = encodePoptions(Encoder.encodeOption(Encoder.encodeString))

    def apply[P](implicit e: ObjectEncoder[Patch[P]]) = e
  }

  trait encoderLP extends encoderLP2 {
    implicit def encodePpatch[Patchable](implicit ppe: ObjectEncoder[Patch[Patchable]]): Encoder[Poption[Patchable]] =
      new Encoder[Poption[Patchable]] {
        final override def apply(a: Poption[Patchable]): Json = a match {
          case Ppatch(pp) ⇒ ppe(pp)
          case Pstring(s) ⇒ Encoder.encodeString(s)
          case _ ⇒ Json.Null
        }
      }
  }
  trait encoderLP2 extends encoderLP3 {
    implicit def encodePlist[Patchable, PatchableList <: List[Patchable]](implicit
      ev: PatchableList <:< List[Patchable],
      lpe: Encoder[List[Patchable]],
      lppe: Encoder[List[Patch[Patchable]]]
      ): Encoder[Poption[List[Patchable]]] =
      new Encoder[Poption[List[Patchable]]] {
        final override def apply(a: Poption[List[Patchable]]): Json = a match {
          case Pvalue(lp) ⇒ lpe(lp)
          case Plist(lp) ⇒ lppe(lp)
          case _ ⇒ Json.Null
        }
      }
  }
  trait encoderLP3 extends encoderLP4 {
    implicit def encodePmap[Key, Patchable, PatchableMap <: Map[Key, Patchable]](implicit
      ev: PatchableMap <:< Map[Key, Patchable],
      lpe: Encoder[Map[Key, Patchable]],
      lppe: Encoder[Map[Key, Patch[Patchable]]]
      ): Encoder[Poption[Map[Key, Patchable]]] =
      new Encoder[Poption[Map[Key, Patchable]]] {
        final override def apply(a: Poption[Map[Key, Patchable]]): Json = a match {
          case Pvalue(lp) ⇒ lpe(lp)
          case Pmap(lp) ⇒ lppe(lp)
          case _ ⇒ Json.Null
        }
      }
  }
  trait encoderLP4 {
    implicit def encodePoptions[Patchable](implicit pe: Encoder[Patchable]): Encoder[Poption[Patchable]] =
      new Encoder[Poption[Patchable]] {
        final override def apply(a: Poption[Patchable]): Json = a match {
          case Pvalue(p) ⇒ pe(p)
          case Pstring(s) ⇒ Encoder.encodeString(s)
          case _ ⇒ Json.Null
        }
      }
  }

  /**
   * The fixed scalar decoders here outrank the derived ones in decoderLP and its parents.
   */
  trait decoder extends decoderLP {
    final implicit val decodePoptionChar: Decoder[Poption[Char]] = decodePoptions(Decoder.decodeChar)
    final implicit val decodePoptionShort: Decoder[Poption[Short]] = decodePoptions(Decoder.decodeShort)
    final implicit val decodePoptionInt: Decoder[Poption[Int]] = decodePoptions(Decoder.decodeInt)
    final implicit val decodePoptionLong: Decoder[Poption[Long]] = decodePoptions(Decoder.decodeLong)
    final implicit val decodePoptionFloat: Decoder[Poption[Float]] = decodePoptions(Decoder.decodeFloat)
    final implicit val decodePoptionDouble: Decoder[Poption[Double]] = decodePoptions(Decoder.decodeDouble)
    final implicit val decodePoptionString: Decoder[Poption[String]] = decodePoptions(Decoder.decodeString)
    final implicit val decodePoptionOptionChar: Decoder[Poption[Option[Char]]] = decodePoptions(Decoder.decodeOption(Decoder.decodeChar))
    final implicit val decodePoptionOptionShort: Decoder[Poption[Option[Short]]] = decodePoptions(Decoder.decodeOption(Decoder.decodeShort))
    final implicit val decodePoptionOptionInt: Decoder[Poption[Option[Int]]] = decodePoptions(Decoder.decodeOption(Decoder.decodeInt))
    final implicit val decodePoptionOptionLong: Decoder[Poption[Option[Long]]] = decodePoptions(Decoder.decodeOption(Decoder.decodeLong))
    final implicit val decodePoptionOptionFloat: Decoder[Poption[Option[Float]]] = decodePoptions(Decoder.decodeOption(Decoder.decodeFloat))
    final implicit val decodePoptionOptionDouble: Decoder[Poption[Option[Double]]] = decodePoptions(Decoder.decodeOption(Decoder.decodeDouble))
    final implicit val decodePoptionOptionString: Decoder[Poption[Option[String]]] = decodePoptions(Decoder.decodeOption(Decoder.decodeString))
  }
  object decoder extends decoder {
    def apply[P](implicit d: Decoder[Patch[P]]) = d
  }

  trait decoderLP extends decoderLP2 {
    /**
     * Only the patch decoder is given, so a nested case class field decodes as Ppatch, never as
     * Pvalue.
     */
    implicit def decodePpatch[Patchable](implicit ppd: Decoder[Patch[Patchable]]): Decoder[Poption[Patchable]] = decodePoptions(ppd = Option(ppd))
  }
  trait decoderLP2 extends decoderLP3 {
    implicit def decodePlist[Patchable, _[_] <: List[Patchable]](
      implicit
      pd: Decoder[List[Patchable]],
      lpd: Decoder[List[Patch[Patchable]]]
      ): Decoder[Poption[List[Patchable]]] = decodePoptions(pd = Some(pd), lpd = Some(lpd.asInstanceOf[Decoder[List[Patch[Any]]]]))
  }
  trait decoderLP3 extends decoderLP4 {
    implicit def decodePmap[Key, Patchable, _[_, _] <: Map[Key, Patchable]](
      implicit
      pd: Decoder[Map[Key, Patchable]],
      mpd: Decoder[Map[Key, Patch[Patchable]]]
      ): Decoder[Poption[Map[Key, Patchable]]] = decodePoptions(pd = Some(pd), mpd = Some(mpd.asInstanceOf[Decoder[Map[Any, Patch[Any]]]]))
  }
  trait decoderLP4 {
    implicit def decodePoptions[Patchable](implicit pd: Decoder[Patchable]): Decoder[Poption[Patchable]] =
      decodePoptions(pd = Option(pd))
    def decodePoptions[Patchable](
      pd: Option[Decoder[Patchable]] = None,
      mpd: Option[Decoder[Map[Any, Patch[Any]]]] = None,
      lpd: Option[Decoder[List[Patch[Any]]]] = None,
      ppd: Option[Decoder[Patch[Patchable]]] = None
      ): Decoder[Poption[Patchable]] =
      // withReattempt hands over failed cursors too, so an absent field can decode as Pnone.
      // Attempts run in a fixed order: null, the plain value, the patch, any JSON string, a list
      // of patches, a map of patches; input matching none of them is Pnone, not a failure. A JSON
      // string the value decoder rejects becomes a Pstring for buildPatch to parse.
      Decoder.withReattempt {
        case c: HCursor if c.focus.exists(_.isNull) ⇒
          Right(Pnone.apply[Patchable])
        case c: HCursor ⇒
          pd.map(_.apply(c)) match {
            case Some(Right(a)) ⇒
              Right(Pvalue(a))
            case _ ⇒
              ppd.map(_.apply(c)) match {
                case Some(Right(a)) ⇒
                  Right(Ppatch(a))
                case Some(Left(df)) if df.history.isEmpty ⇒
                  Right(Pnone.apply[Patchable])
                case _ ⇒
                  Decoder[String].apply(c) match {
                    case Right(a) ⇒
                      Right(Pstring(a))
                    case _ ⇒
                      lpd.map(_.apply(c)) match {
                        case Some(Right(l: List[Patch[Any]])) ⇒
                          Right(Plist(l).asInstanceOf[Poption[Patchable]])
                        case _ ⇒
                          mpd.map(_.apply(c)) match {
                            case Some(Right(m: Map[Any, Patch[Any]])) ⇒
                              Right(Pmap(m).asInstanceOf[Poption[Patchable]])
                            case _ ⇒
                              Right(Pnone.apply[Patchable])
                          }
                      }
                  }
              }
          }
        // The field is absent from its object, so it is treated as unset.
        case c: FailedCursor if !c.incorrectFocus ⇒
          Right(Pnone.apply[Patchable])
        // The parent is not an object, so this is a real decoding failure.
        case c: FailedCursor ⇒
          Left(DecodingFailure("[A]Poptions[A]", c.history))
      }
  }

  /**
   * A typed patch of values of type `Patchable`.
   * @param poptions the map of poptions, where poptions may be a Pnone, Pvalue, Ppatch, Pstring, Plist or Pmap.
   * @param patcher the patcher that created this patch.
   * @tparam Patchable type of values to be patched.
   */
  class Patch[Patchable](
    val poptions: Map[Symbol, Poption[_]],
    val patcher: Patcher[Patchable]
    ) {
    /**
     * Applies this patch to the given patchable, with the patch taking precedence over the patchable.
     * This means any value in the patchable will be overwritten by a value in the patch, any unset value in the patch (Pnone)
     * will be replaced with the current value in the patchable.
     * @param patchable The patchable to be patched, i.e. the values to be overridden by this patch
     * @return A new patch with the current values from the patchable inserted in the unset places in the current patch.
     */
    def apply(patchable: Patchable): Patch[Patchable] = patcher(this, patchable)
    /**
     * Same as apply(patchable).
     * @param patchable The patchable to be patched
     * @return The resulting patch
     */
    def merge(patchable: Patchable): Patch[Patchable] = apply(patchable)

    /**
     * Applies this patch on top of the given patch, with this patch taking precedence over the parameter.
     * @param patch The patch to apply
     * @return The resulting patch
     */
    def apply(patch: Patch[Patchable]): Patch[Patchable] = patcher(this, patch)
    /**
     * Same as apply(patch).
     * @param patch The patch to apply
     * @return The resulting patch
     */
    def merge(patch: Patch[Patchable]): Patch[Patchable] = apply(patch)

    /**
     * Builds a value from this patch. See [[Patcher.build Patcher.build]].
     * @return The resulting value
     */
    def apply(): Option[Patchable] = build()

    /**
     * Builds a value from this patch. See [[Patcher.build Patcher.build]].
     * @return The resulting value
     */
    def build(): Option[Patchable] = patcher.build(this)

    /**
     * Builds a patch from this patch. See [[Patcher.buildPatch Patcher.buildPatch]].
     * @return The resulting patch
     */
    def buildPatch(): Patch[Patchable] = patcher.buildPatch(this)

    /**
     * Returns the difference between this patch and the given patch. See [[Patcher.diff Patcher.diff]].
     * @param patch The other patch
     * @return A patch containing the diff
     */
    def diff(patch: Patch[Patchable]): Patch[Patchable] = patcher.diff(this, patch)

    /**
     * Only a Pvalue yields a value. The cast to P is unchecked, so a wrong P fails with
     * ClassCastException where the value is used.
     */
    def get[P](key: Symbol): Option[P] = {
      poptions.get(key).flatMap {
        case Pvalue(p) ⇒ Some(p.asInstanceOf[P])
        case _ ⇒ None
      }
    }

    /**
     * Makes a copy of the current patch, with the differences as given by the poptions applied.
     * @param poptions The poptions representing the difference from the current patch
     * @return A copy of the current patch with the specified poptions changed as specified.
     */
    def copy(poptions: (Symbol, Any)*): Patch[Patchable] = {
      // The given pairs are merged on top of this patch, so a pair set to Pnone, or left out,
      // keeps this patch's poption; use remove to clear a field.
      Patch.of(poptions: _*)(this.patcher)(this)
    }

    /**
     * Adds the defaults fitting this type of patch where there's no change, as given by the patcher's defaults
     * @return The patch with the defaults added where there's no change
     */
    def withDefaults: Patch[Patchable] = {
      this (patcher.defaults)
    }

    /**
     * All keys are kept, the unlisted ones set to Pnone, so the patch still holds every field for
     * merge and build.
     */
    def retain(keys: Symbol*): Patch[Patchable] = {
      new Patch(poptions.map({
        case (k, v) if keys.contains(k) ⇒ k → v
        case (k, _) ⇒ k → Pnone
      }).toMap, this.patcher)
    }
    /**
     * Listed keys are set to Pnone rather than removed, for the same reason.
     */
    def remove(keys: Symbol*): Patch[Patchable] = {
      new Patch(poptions.map({
        case (k, _) if keys.contains(k) ⇒ k → Pnone
        case kv ⇒ kv
      }).toMap, this.patcher)
    }
    /**
     * Transforms this patch to a target patch type (or patchable type).
     * @param transforms The transformations used to create a patch. A transformation can be one of the following
     *                   <p>
     *                   Symbol - the field with this name of this patch (if it exists), will be transferred to a field
     *                   with the same name in the new patch
     *                   <p>
     *                   (Symbol, A => B) - the field with the name of the symbol of this patch (if it exists), will be
     *                   transformed with the given function into a field with the same name in the new patch
     *                   <p>
     *                   (Symbol, Symbol) - the field with the name of the first symbol in the tuple of this patch
     *                   (if it exists), will be transferred into a field with the name given by the second symbol
     *                   in the new patch
     *                   <p>
     *                   (Symbol, Symbol, A => B) - the field with the name of the first symbol in the tuple of this patch
     *                   (if it exists), will be transformed with the given function into a field with the
     *                   name given by the second symbol in the new patch
     *                   <p>
     *                   Pvalues are transformed as values, or else as patches of the value; Ppatches are transformed
     *                   as patches, or else built and transformed as values. For list and map values the transformation
     *                   is tried on the whole collection, then on its items, then on patches of its items, and Plists
     *                   and Pmaps have the transformation applied to their patches. Pnones and Pstrings are kept as
     *                   they are, and fields that can't be transformed become Pnone.
     *                   <p>
     *                   Untransformed fields are kept if the target has a field with the same name, and all other
     *                   fields of the target are Pnone.
     * @return The resulting patch
     */
    def transform[Target](transforms: Any*)(implicit targetPatcher: Patcher[Target]): Patch[Target] = {
      // Entries are keyed by the source field, so a later transform for the same source replaces
      // an earlier one; an argument of any other shape throws MatchError. Function types are
      // erased, so any one-argument function matches.
      val tmap: Map[Symbol, (Symbol, Any ⇒ Any)] = transforms.map {
        case (s: Symbol) ⇒ s →(s → identity[Any] _)
        case (s1: Symbol, f: (Any ⇒ Any)) ⇒ s1 →(s1 → f)
        case (s1: Symbol, s2: Symbol) ⇒ s1 →(s2 → identity[Any] _)
        case (s1: Symbol, s2: Symbol, f: (Any ⇒ Any)) ⇒ s1 →(s2 → f)
      }.toMap
      def pvalueCast[T](v: T, toKey: Symbol) =
        Pvalue(targetPatcher.types(toKey).cast(v).getOrElse({
          throw new IllegalArgumentException(s"Key $toKey: $v cannot be cast to ${targetPatcher.types(toKey).describe}")
        }))
      // Fields without a transform pass through only when the target has a key of the same name.
      // Patch.of then visits target keys only, so a transform to a key the target lacks is
      // dropped, target keys not produced here are Pnone, and each Pvalue is cast again to the
      // target field's type.
      val result: Map[Symbol, Poption[_]] = poptions.collect {
        case (fromKey, fromValue) if tmap contains fromKey ⇒ {
          val (toKey, transformation) = tmap(fromKey)
          val fromPatcherOpt = patcher.patchers.get(fromKey)
          // Transformations are typed functions called as Any ⇒ Any; one given an argument of the
          // wrong type throws ClassCastException, which each Try turns into the next attempt.
          val poption: Option[Poption[_]] = fromValue match {
            // List and map values are only transformed when the source field has a patcher;
            // without one they become Pnone. These cases come before Pvalue(p), so lists and maps
            // never reach the plain value path.
            case Pvalue(l: List[_]) ⇒ fromPatcherOpt.flatMap({ pat ⇒
              val p = pat.asInstanceOf[Patcher[Any]]
              //list as list
              Try(transformation(l)).toOption.map(Pvalue(_))
                .orElse(
                  //individual items as values
                  Try(l.map(transformation)).toOption.map(Pvalue(_))
                    .orElse(
                      //individual items as patches
                      Try(l.map(Patch.of[Any](_)(p)).map(transformation(_).asInstanceOf[Patch[Any]])).toOption.map(Plist(_))
                    ))
            })
            case Plist(pl) ⇒ fromPatcherOpt.flatMap({ pat ⇒
              //patches as patches
              Try(pl.map(transformation(_).asInstanceOf[Patch[Any]])).toOption.map(Plist(_))
            })
            case Pvalue(m: Map[_, _]) ⇒ fromPatcherOpt.flatMap({ pat ⇒
              val p = pat.asInstanceOf[Patcher[Any]]
              //map as map
              Try(transformation(m)).toOption.map(Pvalue(_))
                .orElse(
                  //each key value pair is one item
                  Try(m.map(transformation)).toOption.map(Pvalue(_))
                    .orElse(
                      //each value as a patch
                      Try(m.view.mapValues(Patch.of[Any](_)(p)).mapValues(transformation(_).asInstanceOf[Patch[Any]]).toMap).toOption.map(Pmap(_))
                    ))
            })
            case Pmap(pm) ⇒ fromPatcherOpt.flatMap({ pat ⇒
              //patches as patches
              Try(pm.view.mapValues(transformation(_).asInstanceOf[Patch[Any]]).toMap).toOption.map(Pmap(_))
            })

            case Pvalue(p) ⇒
              //values as values
              Try(transformation(p)).toOption.map(pvalueCast(_, toKey)) orElse {
                fromPatcherOpt.flatMap({ pat ⇒
                  //as patch
                  Try(
                    transformation(Patch.of[Any](p)(pat.asInstanceOf[Patcher[Any]])).asInstanceOf[Patch[Any]]
                  ).toOption.map(Ppatch(_))
                })
              }
            case Ppatch(pp) ⇒
              Try {
                //as patch
                transformation(pp.asInstanceOf[Patch[Any]]).asInstanceOf[Poption[Any]]
              }.toOption.orElse {
                //as value
                pp.asInstanceOf[Patch[Any]]().map(transformation).map(pvalueCast(_, toKey))
              }

            case other ⇒ other.some
          }
          toKey → poption.getOrElse(Pnone)
        }
        case tokv@(toKey, toValue) if targetPatcher.keys.contains(toKey) ⇒
          tokv
      }
      Patch.of(poptions = result)(targetPatcher)
    }

    override def toString: String = {
      s"Patch[${typeableToSimpleName(patcher.typeable, false)}](${poptions.mkString(", ")})"
    }

    /**
     * Type arguments are erased, so any Patch passes; equality and hashCode look at poptions only,
     * so patches of different types with equal poptions are equal.
     */
    def canEqual(other: Any): Boolean = other.isInstanceOf[Patch[Patchable]]

    override def equals(other: Any): Boolean = other match {
      case that: Patch[_] ⇒
        (that canEqual this) &&
          (poptions == that.poptions)
      case _ ⇒ false
    }

    override def hashCode(): Int = {
      // With one element the fold gives 31 * 0 + poptions.hashCode, that is poptions.hashCode
      // itself.
      val state = Seq(poptions)
      state.map(_.hashCode).foldLeft(0)((a, b) ⇒ 31 * a + b)
    }
  }

  object Patch extends PatchEncoderLP2 with PatchDecoderLP2 {
    def apply[Patchable](
      poptions: Map[Symbol, Poption[_]],
      patcher: Patcher[Patchable]
      ): Patch[Patchable] =
      new Patch[Patchable](poptions, patcher)

    def of[Patchable](patchable: Patchable)(implicit patcher: Patcher[Patchable]): Patch[Patchable] =
      patcher(patchable)

    def of[Patchable](
      poptions: Map[Symbol, Any] = Map.empty,
      withDefaults: Boolean = false
      )(implicit
        patcher: Patcher[Patchable]
      ): Patch[Patchable] =
      patcher(poptions, withDefaults)

    def of[Patchable](poptions: (Symbol, Any)*)(implicit patcher: Patcher[Patchable]): Patch[Patchable] =
      // With duplicate keys the last pair wins.
      of(poptions = Map(poptions: _*))
  }

  trait Options[L <: HList] extends Serializable {
    type Out <: HList
  }

  object Options extends OptionsLP with Serializable {
    type Aux[L <: HList, Out0 <: HList] = Options[L] { type Out = Out0 }

    implicit def hnilOptions[L <: HNil]: Options.Aux[L, HNil] =
      new Options[L] {
        type Out = HNil
      }

    /**
     * An Option field keeps its own type instead of being wrapped again, and this instance
     * outranks hlistOptions in OptionsLP: for fields (a: Int, b: Option[String]) the options are
     * Option[Int] :: Option[String] :: HNil.
     */
    implicit def hlistUnoptionOptions[K, L <: Option[K], Rest <: HList](implicit
      ev: L <:< Option[K],
      tt: Typeable[K],
      optionsRest: Options[Rest]
      ) =
      new Options[L :: Rest] {
        type Out = Option[K] :: optionsRest.Out
      }

  }
  trait OptionsLP {
    implicit def hlistOptions[K, Rest <: HList](implicit
      optionsRest: Options[Rest]
      ) =
      new Options[K :: Rest] {
        type Out = Option[K] :: optionsRest.Out
      }

  }
  trait Patchers[L <: HList] extends DepFn0 with Serializable {
    type Out <: HList
  }

  object Patchers extends PatchersLP with Serializable {
    type Aux[L <: HList, Out0 <: HList] = Patchers[L] { type Out = Out0 }

    implicit def hnilPatchers[L <: HNil]: Aux[L, HNil] =
      new Patchers[L] {
        type Out = HNil

        def apply() = HNil
      }

    /**
     * List fields get the patcher of their element type; this outranks the map and plain cases in
     * the LP traits.
     */
    implicit def hlistUnlistPatchers[K, L <: List[K], Rest <: HList](implicit
      ev: L <:< List[K],
      patcherHead: Patcher[K],
      patchersRest: Patchers[Rest]
      ): Aux[L :: Rest, Option[Patcher[K]] :: patchersRest.Out] =
      new Patchers[L :: Rest] {
        type Out = Option[Patcher[K]] :: patchersRest.Out

        def apply() = Some(patcherHead) :: patchersRest()
      }
  }
  trait PatchersLP extends PatchersLP2 {
    /**
     * Map fields get the patcher of their value type, and outrank the plain case.
     */
    implicit def hlistUnmapPatchers[K, V, M <: Map[K, V], Rest <: HList](implicit
      ev: M <:< Map[K, V],
      patcherHead: Patcher[V],
      patchersRest: Patchers[Rest]
      ): Patchers.Aux[M :: Rest, Option[Patcher[V]] :: patchersRest.Out] =
      new Patchers[M :: Rest] {
        type Out = Option[Patcher[V]] :: patchersRest.Out

        def apply() = Option(patcherHead) :: patchersRest()
      }
  }
  trait PatchersLP2 {
    /**
     * Defaulting to null lets derivation go on when a field type has no Patcher; Option(null) then
     * gives None.
     */
    implicit def hlistPatchers[K, Rest <: HList](implicit
      patcherHead: Strict[Patcher[K]] = null, // null when no patcher for K can be found
      patchersRest: Patchers[Rest]
      ): Patchers.Aux[K :: Rest, Option[Patcher[K]] :: patchersRest.Out] =
      new Patchers[K :: Rest] {
        type Out = Option[Patcher[K]] :: patchersRest.Out

        def apply() = Option(patcherHead).map(_.value) :: patchersRest()
      }
  }

  /**
   * Patch syntax, imported with patch.syntax._ beside check.syntax._; it adds nothing yet.
   */
  object syntax

}
