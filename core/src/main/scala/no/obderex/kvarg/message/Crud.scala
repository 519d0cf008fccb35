/*
 * Defines the sealed family of create, read, update and delete request messages for a model type
 * T. Save carries a whole value and derives its patch from it, while Update carries a patch and
 * builds its model from it. Get, GetAll and Delete address data by id or filter and carry no
 * model. Save and Update take their commit and stash defaults from the companion object.
 */
package no.obderex.kvarg.message

import cats.syntax.option._
import no.obderex.kvarg.filter.Filter
import no.obderex.kvarg.message.Crud._
import no.obderex.kvarg.model.Page
import no.obderex.kvarg.patch.{Patch, Patcher}
import shapeless.Typeable

import scala.collection.immutable.ListMap

sealed trait Crud[T] {
  def model: Option[T]
  def patch: Patch[T]
  def page: Option[Page]
  def extra: Option[Any]
  def tt: Typeable[T]
}

object Crud {
  val commitDefault = true
  val stashDefault = true
  val completesDefault = true
  val patchesDefault = false
}

case class Save[T](t: T, page: Option[Page] = None, extra: Option[Any] = None, commit: Boolean = commitDefault, stash: Boolean = stashDefault)(implicit val tt: Typeable[T], patcher: Patcher[T]) extends Crud[T] {
  override def model: Option[T] = t.some
  override def patch: Patch[T] = Patch.of(t)
}

/**
 * Update stores no separate value, so its model is exactly what patch.build returns.
 */
case class Update[T](patch: Patch[T], page: Option[Page] = None, extra: Option[Any] = None, commit: Boolean = commitDefault, stash: Boolean = stashDefault)(implicit val tt: Typeable[T]) extends Crud[T] {
  override def model: Option[T] = patch.build
}

/**
 * Extends Crud[Nothing], so it is not bound to one model type; a filter, when given, maps one
 * string-keyed ListMap of patch lists to another.
 */
case class GetAll(extra: Option[Any] = None, completes: Boolean = true, patches: Boolean = false, filter: Option[(ListMap[String, List[Patch[Any]]]) => ListMap[String, List[Patch[Any]]]] = None) extends Crud[Nothing] {
  override def model: Option[Nothing] = None
  override def patch: Patch[Nothing] = ???
  override def page: Option[Page] = None
  override def tt: Typeable[Nothing] = ???
}

/**
 * Both id and filter are optional, and model and page are always None.
 */
case class Get[T](id: Option[Long] = None, extra: Option[Any] = None, filter: Option[Filter[T]] = None, completes: Boolean = true, patches: Boolean = false)(implicit val tt: Typeable[T]) extends Crud[T] {
  override def model: Option[T] = None
  override def patch: Patch[T] = ???
  override def page: Option[Page] = None
}

/**
 * A delete is addressed only by its required id, so model is always None.
 */
case class Delete[T](id: Long, page: Option[Page] = None, extra: Option[Any] = None)(implicit val tt: Typeable[T]) extends Crud[T] {
  override def model: Option[T] = None
  override def patch: Patch[T] = ???
}
