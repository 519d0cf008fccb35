/*
 * Models the replies to create, read, update and delete requests as a sealed family of save, get,
 * delete and get-all variants, which carry complete values, patches, diffs or check results.
 * CrudReply's data and diff reduce any variant to a Patch: complete values are wrapped with
 * Patch.of, stored patches are returned unchanged, and variants holding neither give an empty
 * Patch. Get-all replies keep untyped lists keyed by model name and cast them back on lookup.
 */
package no.obderex.kvarg.message

import no.obderex.kvarg.check.Checked
import no.obderex.kvarg.patch.{Patch, Patcher}
import no.obderex.kvarg.util.typeableToSimpleName
import shapeless.{HList, Typeable}

import scala.collection.immutable.ListMap

sealed trait CrudReply[T] {
  /** Returns the data of this response. */
  def data(implicit p: Patcher[T]): Patch[T] = this match {
    case SaveInserted(data, _, _) => Patch.of(data)
    case SaveUpdated(data, _, _) => Patch.of(data)
    case IncompletelyUpdated(dataDb, _, _) => dataDb
    case UpdateStashed(data, _, _) => data
    //getters
    case GetReplyComplete(data) => Patch.of(data)
    case GetReplyPatch(data) => data
    //delete
    case Deleted(Some(data), _) => Patch.of(data)
    case Deleted(_, Some(data)) => data
    //empties
    case _ => Patch.of()
  }

  /** Returns the diff data of this response. */
  def diff(implicit p: Patcher[T]): Patch[T] = this match {
    case SaveInserted(_, diff, _) => diff
    case SaveUpdated(_, diff, _) => diff
    case IncompletelyUpdated(_, diff, _) => diff
    case UpdateStashed(_, diff, _) => diff
    //empties
    case _ => Patch.of()
  }
}

sealed trait DeleteReply[T] extends CrudReply[T]

case class Deleted[T](complete: Option[T], patch: Option[Patch[T]]) extends DeleteReply[T]

sealed trait SaveReply[T] extends CrudReply[T]

/**
 * Holds only check results, so data and diff both give an empty Patch.
 */
case class SaveBadType(checkeds: List[Checked]) extends SaveReply[Nothing]

case class SaveInserted[T](data: T, diff: Patch[T], checkeds: List[Checked]) extends SaveReply[T]

case class SaveUpdated[T](data: T, diff: Patch[T], checkeds: List[Checked]) extends SaveReply[T]

case class IncompletelyUpdated[T](data: Patch[T], diff: Patch[T], checkeds: List[Checked]) extends SaveReply[T]

case class UpdateStashed[T](data: Patch[T], diff: Patch[T], checkeds: List[Checked]) extends SaveReply[T]

sealed trait GetReply[T] extends CrudReply[T]

case object GetBadType extends GetReply[Nothing] {
  /**
   * One shared instance stands for every T; the cast changes only the static type, as type
   * parameters are erased at runtime.
   */
  def apply[T](): GetReply[T] = this.asInstanceOf[GetReply[T]]
}

case object GetReplyEmpty extends GetReply[Nothing] {
  def apply[T](): GetReply[T] = this.asInstanceOf[GetReply[T]]
}

case class GetReplyPatch[T](t: Patch[T]) extends GetReply[T]

case class GetReplyComplete[T](t: T) extends GetReply[T]

/**
 * Both list variants fall to the default case of data, which returns an empty Patch even when the
 * list has elements.
 */
case class GetReplyListPatch[T](ts: List[Patch[T]]) extends GetReply[T]

case class GetReplyListComplete[T](ts: List[T]) extends GetReply[T]

sealed trait GetAllReply[T <: HList] extends CrudReply[T]

case class GetAllReplyPatch[T <: HList](tss: ListMap[String, List[Patch[Any]]]) extends GetAllReply[T] {
  /**
   * Entries are keyed by the model's simple name; a model with no entry throws
   * NoSuchElementException from ListMap.apply.
   */
  def apply[Model](implicit tt: Typeable[Model]): List[Patch[Model]] = tss(typeableToSimpleName[Model]).asInstanceOf[List[Patch[Model]]]
}

case class GetAllReplyComplete[T <: HList](tss: ListMap[String, List[Any]]) extends GetAllReply[T] {
  /**
   * Looks up the same way as GetAllReplyPatch; the cast is unchecked because of erasure, so an
   * element of the wrong type fails only when it is used.
   */
  def apply[Model](implicit tt: Typeable[Model]): List[Model] = tss(typeableToSimpleName[Model]).asInstanceOf[List[Model]]
}
