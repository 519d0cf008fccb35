/*
 * Defines the message protocol: CRUD requests, their typed replies, and a few lifecycle and
 * authorisation messages. Every request carries an optional model, a patch, an optional page and
 * an untyped extra payload, plus a Typeable for its model type. The reply hierarchy mixes complete
 * values and patches. CrudReply.data and diff reduce any reply to a Patch, using the caller's
 * Patcher to turn complete values into patches. GetAll replies group results by a simple type
 * name, and typed reads look them up through Typeable.
 */
package no.obderex.kvarg

import cats.syntax.option._
import no.obderex.kvarg.check._
import no.obderex.kvarg.filter._
import no.obderex.kvarg.model.Page
import no.obderex.kvarg.patch._
import shapeless._

import scala.collection.immutable.ListMap

package object message {

  sealed trait CometMessage

  /*CRUD*/

  sealed trait Crud[T] {
    def model: Option[T]

    def patch: Patch[T]

    def page: Option[Page]

    def extra: Option[Any]

    def tt: Typeable[T]
  }

  object Crud {

    /**
     * Save and Update use these as defaults, so both commit and stash unless told otherwise.
     */
    val commitDefault = true

    val stashDefault = true

    val completesDefault = true

    val patchesDefault = false
  }

  /**
   * The model is always present, and the patch is rebuilt from the whole value through the
   * implicit Patcher, which only Save needs.
   */
  case class Save[T](t: T, page: Option[Page] = None, extra: Option[Any] = None, commit: Boolean = Crud.commitDefault, stash: Boolean = Crud.stashDefault)(implicit val tt: Typeable[T], patcher: Patcher[T]) extends Crud[T] {
    def model = t.some

    def patch = Patch.of(t)
  }

  /**
   * The model is not stored; it is rebuilt from the patch on each call, so the patch is the only
   * source of the data.
   */
  case class Update[T](patch: Patch[T], page: Option[Page] = None, extra: Option[Any] = None, commit: Boolean = Crud.commitDefault, stash: Boolean = Crud.stashDefault)(implicit val tt: Typeable[T]) extends Crud[T] {
    def model = patch.build()
  }

  /**
   * The optional filter rewrites the result map, which is keyed by type name with a list of
   * patches per key.
   */
  case class GetAll(extra: Option[Any] = None, completes: Boolean = true, patches: Boolean = false, filter: Option[ListMap[String, List[Patch[Any]]] => ListMap[String, List[Patch[Any]]]] = None) extends Crud[Nothing] {
    def model: Option[Nothing] = None

    def patch: Patch[Nothing] = ???

    def page: Option[Page] = None

    def tt: Typeable[Nothing] = ???
  }

  /**
   * completes defaults to true and patches to false.
   */
  case class Get[T](id: Option[Long] = None, extra: Option[Any] = None, filter: Option[Filter[T]] = None, completes: Boolean = true, patches: Boolean = false)(implicit val tt: Typeable[T]) extends Crud[T] {
    def model: Option[T] = None

    def patch: Patch[T] = ???

    def page: Option[Page] = None
  }

  case class Delete[T](id: Long, page: Option[Page] = None, extra: Option[Any] = None)(implicit val tt: Typeable[T]) extends Crud[T] {
    def model: Option[T] = None

    def patch: Patch[T] = ???
  }

  sealed trait CrudReply[T] {
    /**
     * Complete values are wrapped with Patch.of, and patch replies pass through. Deleted prefers
     * the complete value, then the stored patch, then an empty patch, so Deleted(None, None)
     * yields Patch.of(). List, empty and error replies also fall through to an empty patch.
     */
    def data(implicit p: Patcher[T]): Patch[T] = this match {
      case SaveInserted(data, _, _) ⇒ Patch.of(data)
      case SaveUpdated(data, _, _) ⇒ Patch.of(data)
      case IncompletelyUpdated(data, _, _) ⇒ data
      case UpdateStashed(data, _, _) ⇒ data
      case GetReplyComplete(t) ⇒ Patch.of(t)
      case GetReplyPatch(t) ⇒ t
      case Deleted(complete, patch) ⇒ complete.fold(patch.getOrElse(Patch.of()))(Patch.of(_))
      case _ ⇒ Patch.of()
    }

    /**
     * Only the save and update replies carry a diff; every other reply gives an empty patch.
     */
    def diff(implicit p: Patcher[T]): Patch[T] = this match {
      case SaveInserted(_, diff, _) ⇒ diff
      case SaveUpdated(_, diff, _) ⇒ diff
      case IncompletelyUpdated(_, diff, _) ⇒ diff
      case UpdateStashed(_, diff, _) ⇒ diff
      case _ ⇒ Patch.of()
    }
  }

  sealed trait SaveReply[T] extends CrudReply[T]

  case object SaveUnknownId extends SaveReply[Nothing]

  case class SaveBadType(checkeds: List[Checked]) extends SaveReply[Nothing]

  case class SaveUpdated[T](data: T, diff: Patch[T], checkeds: List[Checked]) extends SaveReply[T]

  case class SaveInserted[T](data: T, diff: Patch[T], checkeds: List[Checked]) extends SaveReply[T]

  case class UpdateStashed[T](data: Patch[T], diff: Patch[T], checkeds: List[Checked]) extends SaveReply[T]

  //Som update, men noen verdier lar seg ikke sette.
  case class IncompletelyUpdated[T](data: Patch[T], diff: Patch[T], checkeds: List[Checked]) extends SaveReply[T]

  sealed trait DeleteReply[T] extends CrudReply[T]

  case object DeleteBadType extends DeleteReply[Nothing]

  case class Deleted[T](complete: Option[T], patch: Option[Patch[T]]) extends DeleteReply[T]

  sealed trait GetReply[T] extends CrudReply[T]

  case class GetReplyComplete[T](t: T) extends GetReply[T]

  case class GetReplyPatch[T](t: Patch[T]) extends GetReply[T]

  case class GetReplyListComplete[T](ts: List[T]) extends GetReply[T]

  case class GetReplyListPatch[T](ts: List[Patch[T]]) extends GetReply[T]

  case object GetReplyEmpty extends GetReply[Nothing]{
    /**
     * Returns this single object typed as GetReply[T], so callers need no cast at each use site.
     */
    def apply[T](): GetReply[T] = asInstanceOf[GetReply[T]]
  }

  case object GetBadType extends GetReply[Nothing]{
    def apply[T](): GetReply[T] = asInstanceOf[GetReply[T]]
  }

  sealed trait GetAllReply[T <: HList] extends CrudReply[T]

  case class GetAllReplyComplete[T <: HList](tss: ListMap[String, List[Any]]) extends GetAllReply[T] {
    /**
     * The key comes from typeableToSimpleName, and ListMap.apply throws NoSuchElementException if
     * no list was stored under that name.
     */
    def apply[Model](implicit tt: Typeable[Model]): List[Model] = tss(util.typeableToSimpleName(tt)).asInstanceOf[List[Model]]
  }

  case class GetAllReplyPatch[T <: HList](tss: ListMap[String, List[Patch[Any]]]) extends GetAllReply[T] {
    def apply[Model](implicit tt: Typeable[Model]): List[Patch[Model]] = tss(util.typeableToSimpleName(tt)).asInstanceOf[List[Patch[Model]]]
  }

/*MGMT*/

  case object Die

  /**
   * Exactly three outcomes are defined: success, failure and timeout.
   */
  sealed trait InitMessage

  case object InitSuccess extends InitMessage

  case object InitFailure extends InitMessage

  case object InitTimeout extends InitMessage

  case class Role(name: String)

  case class Auth(roles: List[message.Role])

  /**
   * Props carries the Auth, which in turn holds the list of Role names.
   */
  case class Props(auth: Auth)
}
