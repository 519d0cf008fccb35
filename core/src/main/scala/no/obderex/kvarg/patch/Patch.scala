/*
 * Holds a partial value as a map from field symbol to PatchField, and hands merging, building,
 * diffing and defaults to its Patcher. Merging takes either another patch or a whole value. retain
 * and remove set fields to Pnone instead of dropping keys, so the key set stays the same.
 * transform renames, converts and type-checks fields into a patch of another type. Equality and
 * hash use only the fields, not the patcher.
 */
package no.obderex.kvarg.patch

import no.obderex.kvarg.util._

class Patch[Patchable](val patchFields: Map[Symbol, PatchField[_]], val patcher: Patcher[Patchable]) {
  def apply(patchable: Patchable): Patch[Patchable] = patcher(this, patchable)

  def merge(patchable: Patchable): Patch[Patchable] = apply(patchable)

  def apply(patch: Patch[Patchable]): Patch[Patchable] = patcher(this, patch)

  def merge(patch: Patch[Patchable]): Patch[Patchable] = apply(patch)

  def apply(): Option[Patchable] = build

  def build(): Option[Patchable] = patcher.build(this)

  def buildPatch(): Patch[Patchable] = patcher.buildPatch(this)

  def diff(patch: Patch[Patchable]): Patch[Patchable] = patcher.diff(this, patch)

  /**
   * Only a Pvalue yields Some. P is unchecked because of erasure, so a wrong P is not caught here.
   */
  def get[P](key: Symbol): Option[P] = patchFields.get(key).flatMap {
    case p: Pvalue[P@unchecked] ⇒ Some(p.p)
    case _ ⇒ None
  }

  /**
   * Builds a fresh patch from the pairs and gives it, together with this patch, to the patcher.
   */
  def copy(patchFields: (Symbol, Any)*): Patch[Patchable] =
    Patch.of[Patchable](patchFields: _*)(patcher)(this)

  def withDefaults: Patch[Patchable] = apply(patcher.defaults)

  def retain(keys: Symbol*): Patch[Patchable] = new Patch[Patchable](patchFields.map {
    case (k, v) ⇒
      if (keys.contains(k))
        k -> v
      else
        k -> Pnone
  }, patcher)

  def remove(keys: Symbol*): Patch[Patchable] = new Patch[Patchable](patchFields.map {
    case kv@(k, _) ⇒
      if (keys.contains(k))
        k -> Pnone
      else
        kv
  }, patcher)

  // Each transform is one of: key, (key, function), (fromKey, toKey) or (fromKey, toKey, function)
  def transform[Target](transforms: Any*)(implicit targetPatcher: Patcher[Target]): Patch[Target] = {
    // Maps each fromKey to a (toKey, function) pair, so ('a, 'b) becomes 'a → ('b, identity). A
    // repeated fromKey keeps its last entry, and any other argument shape throws a MatchError.
    val tmap = transforms.map {
      case s: Symbol ⇒
        s → (s → identity[Any] _)
      case (k: Symbol, f: (Any ⇒ Any)@unchecked) ⇒
        k → (k → f)
      case (k: Symbol, t: Symbol) ⇒
        k → (t → identity[Any] _)
      case (k: Symbol, t: Symbol, f: (Any ⇒ Any)@unchecked) ⇒
        k → (t → f)
    }.toMap

    // The transformed value must match the Typeable the target patcher gives for toKey, or an
    // IllegalArgumentException is thrown.
    def pvalueCast(v: Any, toKey: Symbol): PatchField[_] = {
      val typeable = targetPatcher.types(toKey).asInstanceOf[shapeless.Typeable[Any]]
      Pvalue[Any](
        typeable.cast(v
        ).getOrElse(
          throw new IllegalArgumentException(s"Key $toKey: $v cannot be cast to ${typeable.describe}"))
      )
    }

    Patch.of[Target](patchFields.collect {
      case (fromKey, fromValue) if tmap.contains(fromKey) ⇒
        val (toKey, transform) = tmap(fromKey)
        toKey → (fromValue match {
          case Pvalue(p) ⇒
            pvalueCast(transform(p), toKey)

          // The function is tried on the wrapped patch, or else on the value. If it throws, the
          // Pwrap transforms itself using the target's Pwrapper and Patcher for toKey.
          case pw: Pwrap[_] ⇒
            scala.util.Try(transform(pw.patch.getOrElse(pw.value))).getOrElse(
              pw.transform(transform,
                targetPatcher.pwrappers.get(toKey).get.asInstanceOf[Pwrapper[Any]],
                targetPatcher.patchers.get(toKey).get.asInstanceOf[Patcher[Any]]))

          // Any other field, such as Pnone, passes through unchanged.
          case empty ⇒
            empty
        })
      // A key with no transform is kept only if the target patcher has it; otherwise it is
      // dropped.
      case kv@(k, _) if targetPatcher.keys.contains(k) ⇒
        kv
    })(targetPatcher)
  }

  override def toString: String = s"Patch[${typeableToSimpleName(patcher.typeable, false)}](${patchFields.mkString(", ")})"

  def canEqual(other: Any): Boolean = other.isInstanceOf[Patch[Patchable]]

  /**
   * The type test is erased, so only the field maps decide equality.
   */
  override def equals(other: Any): Boolean = other match {
    case that: Patch[Patchable] ⇒
      that.canEqual(this) &&
        patchFields == that.patchFields
    case _ ⇒
      false
  }

  override def hashCode(): Int = {
    // Folding one element gives 31 * 0 + h, which is just the hash of the map.
    val state = Seq(patchFields)
    state.map(_.hashCode()).foldLeft(0)((a, b) ⇒ 31 * a + b)
  }
}

object Patch {
  def apply[Patchable](patchFields: Map[Symbol, PatchField[_]], patcher: Patcher[Patchable]): Patch[Patchable] = new Patch[Patchable](patchFields, patcher)

  def of[Patchable](patchable: Patchable)(implicit patcher: Patcher[Patchable]): Patch[Patchable] = patcher(patchable)

  def of[Patchable](patchFields: Map[Symbol, Any] = Map.empty, withDefaults: Boolean = false)(implicit patcher: Patcher[Patchable]): Patch[Patchable] = patcher(patchFields, withDefaults)

  /**
   * A repeated key in the pairs keeps its last value when the Map is built.
   */
  def of[Patchable](patchFields: (Symbol, Any)*)(implicit patcher: Patcher[Patchable]): Patch[Patchable] = of[Patchable](Map(patchFields: _*))
}
