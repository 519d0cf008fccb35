/*
 * Wraps plain values or patches, possibly nested inside traversable containers, into Pwrap nodes
 * that can be merged, diffed, built and transformed in one way. A Pwrapper instance is resolved
 * implicitly for each wrapped type. Container instances map over their elements with Traverse and
 * hand each element to their next wrapper, until an identity-wrapped leaf is reached, which
 * Pwrap.ofPorPatch turns into a value node or a patch node. Leaf merge and diff go through splice,
 * which converts the other side to a patch and rewraps the result with the owning Pwrapper.
 * Equality and hashing use only asPatch.
 */
package no.obderex.kvarg.patch

import cats.{Applicative, Id, Traverse}
import cats.implicits._
import no.obderex.kvarg.util.CombineAll2

import scala.util.Try

/**
 * At a leaf exactly one of value and patch is Some; for a container each is Some only when every
 * element yields Some.
 */
sealed trait Pwrap[P] extends PatchField[P] {
  type Wrap[_]

  def value: Option[Wrap[P]]

  def patch: Option[Wrap[P]]

  def asPatch: Wrap[P]

  def build: Option[Wrap[P]]

  def merge(p: Pwrap[P]): Pwrap[P]

  def diff(p: Pwrap[P]): Pwrap[P]

  def transform(t: Any => Any, targetWrapper: Pwrapper[Any], targetPatcher: Patcher[Any]): Pwrap[Any]

  override def toString: String = s"Pwrap(${value.getOrElse(asPatch)})"

  override final def equals(that: Any): Boolean = that match {
    case that: Pwrap[P] => asPatch == that.asPatch
    case _              => false
  }

  // Hashes the patch form only, as equals compares it
  override final def hashCode: Int = {
    val prime = 31
    var result = 1
    result = prime * result + asPatch.hashCode
    result
  }

  /**
   * The other side's patch is used if present, else its value is turned into a patch by pp's
   * patcher; p.value.get throws if p has neither.
   */
  protected def splice(pwrapper: Pwrapper[_], pp: Patch[P], p: Pwrap[P], comp: (Patch[P],
      Patch[P]) => Patch[P]): Pwrap[P] = {
    pwrapper.asInstanceOf[Pwrapper[Any]].apply(comp(pp, p.patch.getOrElse(pp.patcher.apply(p.value.get.asInstanceOf[P])).asInstanceOf[Patch[P]])).asInstanceOf[Pwrap[P]]
  }
}

/**
 * Wrap is the outer container and next handles its elements; for leaf wrappers Wrap is the
 * identity and next is the wrapper itself.
 */
sealed trait Pwrapper[WrapP0] {
  type P
  type Wrap[_]

  def trav: Traverse[Wrap]

  def next: Pwrapper[Any]

  def apply(pw: WrapP0): Pwrap.Aux[P, Wrap]

  override def toString: String = s"Pwrapper"
}

trait PwrapperLP1 {

  /**
   * Lowest-priority instance, chosen only when neither leaf instance applies; ap defaults to null
   * so containers without an Applicative still resolve.
   */
  implicit def pwrapperOneParam[P0, Wrap0[_], _ <: Wrap0[P0]](
      implicit ev0: <:<[_, Wrap0[P0]],
      trav0: Traverse[Wrap0],
      comb: CombineAll2[Wrap0],
      nextWrapper: Pwrapper[P0],
      ap: Applicative[Wrap0] = null
  ):

  Pwrapper[Wrap0[P0]] =
    new Pwrapper[Wrap0[P0]] {
      override type P = P0
      override type Wrap[X] = Wrap0[X]
      private val pwrapper = this
      // A null Applicative becomes None, so the lifting fallback fails and the
      // IllegalArgumentException below is thrown.
      private val apo = Option(ap)
      override val trav = trav0
      override val next = nextWrapper.asInstanceOf[Pwrapper[Any]]

      private def value(pw0: Wrap[P0]): Option[Wrap[P0]] =
        trav0.sequence(trav0.map(pw0)(next(_).value)).asInstanceOf[Option[Wrap[P0]]]

      override def apply(pw0: Wrap[P0]): Pwrap.Aux[P, Wrap] = {
        // Use the argument as is when it is already wrapped, else lift it with the Applicative
        val pw = (Try {
          // Evaluated only to probe the argument: if visiting its elements throws, pw0 is treated
          // as a bare element and lifted instead.
          value(pw0)
          pw0
        }.orElse(Try(apo.map(_.pure(pw0)).get)) getOrElse (throw new IllegalArgumentException("Could not extract value from argument. Either give an argument of the correctly wrapped type or provide an `Applicative` for it"))).asInstanceOf[Wrap[P0]]
        val pwrap = new Pwrap[P] {
          override type Wrap[X] = Wrap0[X]

          // sequence turns a container of Options into one Option, so List(Some(1), None) gives
          // None: a list mixing values and patches has neither value nor patch.
          override def value: Option[Wrap[P]] =
            trav0.sequence(trav0.map(pw)(next(_).value)).asInstanceOf[Option[Wrap[P]]]

          override def patch: Option[Wrap[P]] =
            trav0.sequence(trav0.map(pw)(next(_).patch)).asInstanceOf[Option[Wrap[P]]]

          override def asPatch: Wrap[P] =
            trav0.map(pw)(v => next(v).asPatch).asInstanceOf[Wrap[P]]

          override def build: Option[Wrap[P]] =
            trav0.sequence(trav0.map(pw)(next(_).build)).asInstanceOf[Option[Wrap[P]]]

          // Both sides' elements are first normalised to patches with asPatch, so element merges
          // always happen patch to patch before being rewrapped by this same pwrapper.
          override def merge(p: Pwrap[P]) =
            pwrapper(
              comb.comb(
                pw,
                (p.value orElse p.patch get).asInstanceOf[Wrap[P]]
              ) { (a, b) =>
                val nextA = next(next(a).asPatch)
                val nextB = next(next(b).asPatch)
                val merged = nextA merge nextB
                (merged.value orElse merged.patch get).asInstanceOf[P]
              }
            )

          // Unlike merge, elements are diffed in their current form, so a leaf value is turned
          // into a patch inside splice rather than here.
          override def diff(p: Pwrap[P]) =
            pwrapper(
              comb.comb(
                pw,
                (p.value orElse p.patch get).asInstanceOf[Wrap[P]]
              ) { (a, b) =>
                val v = next(a) diff next(b)
                (v.value orElse v.patch get).asInstanceOf[P]
              }
            )

          // Elements are transformed with targetWrapper.next, so the element wrapper changes in
          // step with the container wrapper.
          override def transform(
              t: Any => Any,
              targetWrapper: Pwrapper[Any],
              targetPatcher: Patcher[Any]
          ): Pwrap[Any] =
            targetWrapper(trav0.map(pw) { a =>
              val v = next(a).transform(
                t,
                targetWrapper.next,
                targetPatcher
              )
              (v.value orElse v.patch get): Any
            }).asInstanceOf[Pwrap[Any]]
        }
        // Forces every element through next now, so a leaf that fails its type checks fails at
        // construction rather than on later use.
        pwrap.value
        pwrap
      }

      override def toString = s"Pwrapper (Multi)"
    }

  /**
   * Fixes the first type argument through a type lambda, for example the key of a map-like Wrap[K,
   * P], and reuses the one-parameter instance without an Applicative.
   */
  implicit def pwrapperTwoParams[K, P, Wrap[_, _]](implicit
      ev: <:<[_, Wrap[K, P]],
      trav: Traverse[({type L[x] = Wrap[K, x]})#L],
      comb: CombineAll2[({type L[x] = Wrap[K, x]})#L],
      nextWrapper: Pwrapper[P]
  ): Pwrapper[Wrap[K, P]] =
    pwrapperOneParam[P, ({type L[x] = Wrap[K, x]})#L, Wrap[K, P]](ev, trav, comb, nextWrapper)
}

trait PwrapperLP extends PwrapperLP1 {

  /**
   * Fallback for any type with a Patcher; its argument may be either a P or a Patch, which
   * ofPorPatch tells apart at runtime.
   */
  implicit def pwrapperSynthetic[P0](implicit patcher: Patcher[P0]): Pwrapper[P0] = new Pwrapper[P0] {
    override type P = P0
    override type Wrap[X] = X
    override val trav = Traverse[Id]
    // A leaf is its own next, which stays finite because leaf nodes never call next.
    override val next = this.asInstanceOf[Pwrapper[Any]]

    override def apply(p: P0): Pwrap.Aux[P, Wrap] =
      Pwrap.ofPorPatch[P, Wrap](p, this)(patcher)

    override def toString = s"Pwrapper (Synthetic)"
  }
}

object Pwrapper extends PwrapperLP {
  type Aux[P0, Wrap0[_]] = Pwrapper[Wrap0[P0]] {type P = P0; type Wrap[X] = Wrap0[X]}

  def apply[WrapP](implicit pw: Pwrapper[WrapP]): pw.type = pw

  /**
   * Defined in the companion, so it takes priority over the inherited instances for arguments
   * typed as Patch.
   */
  implicit def pwrapperSyntheticPatch[P0, _ <: Patch[P0]](implicit patcher: Patcher[P0]): Pwrapper[Patch[P0]] = new Pwrapper[Patch[P0]] {
    override type P = P0
    override type Wrap[X] = X
    override val trav = Traverse[Id]

    override def next = this.asInstanceOf[Pwrapper[Any]]

    override def apply(p: Patch[P0]): Pwrap.Aux[P, Wrap] =
      Pwrap.ofPorPatch[P, Wrap](p, this)(patcher)

    override def toString = s"Pwrapper (Patch Synthetic)"
  }
}

object Pwrap {
  type Aux[P, Wrap0[_]] = Pwrap[P] {type Wrap[X] = Wrap0[X]}

  def apply[P](p: P)(implicit pw: Pwrapper[P]): Pwrap.Aux[pw.P, pw.Wrap] = pw(p)

  /**
   * Builds a leaf node; the Wrap0 given by the caller is only asserted by the final cast.
   */
  def ofPorPatch[P, Wrap0[_]](p: Any, pwrapper: Pwrapper[_])(implicit patcher: Patcher[P]): Pwrap.Aux[P, Wrap0] = (p match {
    case pp: Patch[P] =>
      val ppTypeName = pp.patcher.typeable.describe
      val thisTypeName = patcher.typeable.describe
      // Patches are matched by their patcher's type description, since the type argument of Patch
      // is erased at runtime.
      require(ppTypeName == thisTypeName, s"Incorrect patch type: $ppTypeName != $thisTypeName")
      new Pwrap[P] {
        override type Wrap[X] = Patch[X]

        override def value: Option[Wrap[P]] = None

        override def patch: Option[Wrap[P]] = pp.some

        override def asPatch: Wrap[P] = pp

        override def build: Option[Wrap[P]] = pp.build().asInstanceOf[Option[Wrap[P]]]

        override def merge(p: Pwrap[P]): Pwrap[P] = splice(pwrapper, pp, p, _ merge _)

        override def diff(p: Pwrap[P]): Pwrap[P] = splice(pwrapper, pp, p, _ diff _)

        override def transform(t: Any => Any, targetWrapper: Pwrapper[Any], targetPatcher: Patcher[Any]): Pwrap[Any] = {
          // t is tried on the patch first; if that throws, the patch is built and t runs on the
          // value, and an unbuildable patch makes get throw.
          val transformedValueOrPatch = Try(t(pp)) getOrElse t(pp.build().get)
          targetWrapper.apply(transformedValueOrPatch).asInstanceOf[Pwrap[Any]]
        }
      }
    // A type pattern on the abstract P is unchecked, so every non-Patch argument lands here and
    // the Typeable cast is the real runtime check.
    case p: P         =>
      require(patcher.typeable.cast(p).nonEmpty, "Incorrect P type")
      new Pwrap[P] {
        override type Wrap[X] = X

        override def value: Option[Wrap[P]] = p.some

        override def patch: Option[Wrap[P]] = None

        override def asPatch: Wrap[P] = Patch.of(p).asInstanceOf[Wrap[P]]

        override def build: Option[P] = value

        override def merge(pw: Pwrap[P]) = splice(pwrapper, patcher(p), pw, _ merge _)

        override def diff(pw: Pwrap[P]) = splice(pwrapper, patcher(p), pw, _ diff _)

        override def transform(t: Any => Any, targetWrapper: Pwrapper[Any], targetPatcher: Patcher[Any]): Pwrap[Any] = {
          // The reverse order of the patch leaf: t gets the plain value first, and the patch made
          // by patcher only if that throws.
          val transformedValueOrPatch = Try(t(p)) getOrElse t(patcher(p))
          targetWrapper.apply(transformedValueOrPatch).asInstanceOf[Pwrap[Any]]
        }
      }
  }).asInstanceOf[Pwrap.Aux[P, Wrap0]]
}

/**
 * Sealed, so Pwrap, Pvalue and Pstring are the only kinds of field.
 */
sealed trait PatchField[P] extends Serializable

case class Pvalue[P](p: P) extends PatchField[P]

/**
 * P is phantom here: only the string form is held.
 */
case class Pstring[P](s: String) extends PatchField[P]
