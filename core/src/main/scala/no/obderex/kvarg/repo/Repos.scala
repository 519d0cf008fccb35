/*
 * Keeps one in-memory store per model type in a shapeless HList domain, holding both complete
 * values and partial patches keyed by a Long id, and exposes them through an actor. `Repos.apply`
 * fixes the domain, and `MkRepos.apply` builds one `Repo` per type, lining up checks, type class
 * instances and transforms by position and keying them by simple type name. `ServiceRepos.init`
 * loads stored data from the database actor before the actor serves requests. In `receive`, a bare
 * CRUD message is queued through `crudFlow` to look up refs and comes back to the actor as a
 * `(command, refs)` tuple. The tuple is then applied to the matching `Repo`, and the change is
 * forwarded to the comet and database actors.
 */
package no.obderex.kvarg.repo

import akka.actor.Actor.Receive
import akka.actor.{Actor, ActorLogging, ActorRef}
import akka.event.{LoggingAdapter, NoLogging}
import akka.stream.scaladsl.{Keep, Sink, Source, SourceQueueWithComplete}
import akka.stream.{Materializer, OverflowStrategy}
import akka.util.Timeout
import cats.syntax.option._
import mouse.all._
import no.obderex.kvarg.actor.CometActor.CometSend
import no.obderex.kvarg.actor.DbService
import no.obderex.kvarg.actor.DbService.Loaded
import no.obderex.kvarg.check.Check.Valid
import no.obderex.kvarg.check._
import no.obderex.kvarg.message._
import no.obderex.kvarg.model.HasId
import no.obderex.kvarg.patch._
import no.obderex.kvarg.refs._
import no.obderex.kvarg.repo.Repos.{PostTransform, PreTransform}
import no.obderex.kvarg.util.{hlistToList, listToHList, typeableToSimpleName}
import shapeless.{:: => _, _}
import shapeless.ops.hlist.LiftAll

import scala.collection.immutable.ListMap
import scala.collection.mutable
import scala.concurrent.Future
import scala.util.Try

/**
 * Each lookup finds its repo by the simple name of the message's `Typeable`, so two model types
 * with the same simple name share one slot.
 */
sealed trait Repos[Domain <: HList] {
  type RepoDomain <: HList

  def serviceRepos(actor: Actor with ActorLogging,
                   timeout: Timeout,
                   mat: Materializer,
                   refLookups: scala.collection.Map[String, RefLookup[_, _]]): ServiceRepos

  def repoMap: Map[String, Repo[Any]]

  def repos: RepoDomain

  /**
   * Uses `Map.apply`, so asking for a type with no repo throws `NoSuchElementException` rather
   * than returning a bad-type reply. The cast to `Repo[T]` is unchecked.
   */
  def repo[T](implicit tt: Typeable[T]): Repo[T] = repoMap(typeableToSimpleName(tt)).asInstanceOf[Repo[T]]

  def get[T](g: Get[T]): GetReply[T] =
    // An unregistered type gets `GetBadType` instead of an exception. The cast to `Get[Any]` lets
    // the stored `Repo[Any]` take a typed command.
    repoMap.get(typeableToSimpleName(g.tt)).map(repo ⇒ repo.get(g.asInstanceOf[Get[Any]])).getOrElse(GetBadType).asInstanceOf[GetReply[T]]

  /**
   * Refs default to empty. An unregistered type yields `SaveBadType(Nil)`, meaning no check
   * results.
   */
  def save(s: Save[_], r: Refs[_] = Refs.empty): SaveReply[_] =
    repoMap.get(typeableToSimpleName(s.tt)).map(repo ⇒ repo.save(s.asInstanceOf[Save[Any]], r.asInstanceOf[Refs[Any]])).getOrElse(SaveBadType(Nil))

  def update(u: Update[_], r: Refs[_] = Refs.empty): SaveReply[_] =
    repoMap.get(typeableToSimpleName(u.tt)).map(repo ⇒ repo.update(u.asInstanceOf[Update[Any]], r.asInstanceOf[Refs[Any]])).getOrElse(SaveBadType(Nil))

  /**
   * Unlike save and update, no refs are passed, because delete works by id alone.
   */
  def delete(d: Delete[_]): DeleteReply[_] =
    repoMap.get(typeableToSimpleName(d.tt)).map(repo ⇒ repo.delete(d.asInstanceOf[Delete[Any]])).getOrElse(DeleteBadType)
}

object Repos {
  type Aux[Domain <: HList, RepoDomain0 <: HList] = Repos[Domain] {type RepoDomain = RepoDomain0}

  /**
   * Holds the actor wiring and the `useDbPatches` flag for later. Its `apply` derives the per-type
   * instances once `Domain` is fixed.
   */
  final class MkRepos[Domain <: HList](bootService: ActorRef,
                                       log: LoggingAdapter,
                                       dbService: Option[ActorRef] = None,
                                       cometService: Option[ActorRef] = None,
                                       useDbPatches: Boolean = false) {
    /**
     * `checks` must list one check per domain type, in domain order. The implicits gather
     * `Typeable`, `Patcher` and `HasId` instances in that same order, and `Mapped` gives the
     * static `Repo` HList type returned by `repos`.
     */
    def apply[
    Typeables <: HList,
    PatcherDomain <: HList,
    HasIdDomain <: HList,
    CheckDomain <: HList,
    CheckLength <: Nat,
    LoggingAdapters <: HList,
    CheckLogPatchBuilders <: HList,
    RepoDomain0 <: HList,
    Keys <: HList,
    RepoGetAll <: HList](
                          checks: CheckDomain,
                          preTransforms: Map[String, Repos.PreTransform[Any]] = Map.empty[String, Repos.PreTransform[Any]],
                          postTransforms: Map[String, Repos.PostTransform[Any]] = Map.empty[String, Repos.PostTransform[Any]])
                        (implicit
                         typeables: Strict[LiftAll.Aux[Typeable, Domain, Typeables]] = null,
                         patchers: Strict[LiftAll.Aux[Patcher, Domain, PatcherDomain]] = null,
                         hasIds: Strict[LiftAll.Aux[HasId, Domain, HasIdDomain]] = null,
                         repoMapped: shapeless.ops.hlist.Mapped.Aux[Domain, Repo, RepoDomain0],
                         getAll0: shapeless.ops.hlist.Mapper.Aux[getAll.type, RepoDomain0, RepoGetAll]): Repos[Domain] = {
      val checkList = hlistToList[Check[_]](checks)

      val typeableList: List[Typeable[Any]] = hlistToList(typeables.value.instances)
      val patcherList: List[Patcher[Any]] = hlistToList(patchers.value.instances)
      val hasIdList: List[HasId[Any]] = hlistToList(hasIds.value.instances)
      // These simple names key `repoMap`, the transform maps, the database load request and the
      // `GetAll` reply.
      val keysList = typeableList.map(typeableToSimpleName(_))
      val preTransformList: List[Option[PreTransform[Any]]] = keysList.map(preTransforms.get)
      val postTransformList: List[Option[PostTransform[Any]]] = keysList.map(postTransforms.get)

      // Each list holds one entry per position, and `transpose` turns them into one row per model
      // type. For `A :: B :: HNil` there are two rows: A's check, typeable, patcher, id, pre and
      // post transform, then B's. `transpose` throws `IllegalArgumentException` if the lists
      // differ in length, so `checks` must match the domain's size.
      val repoList: List[Repo[Any]] = List(
        checkList,
        typeableList,
        patcherList,
        hasIdList,
        preTransformList,
        postTransformList)
        .transpose
        .map {
          // The positions in this pattern must follow the order of the lists above. Swapping
          // either side would pair a model with another model's instances.
          case (check: Check[Any]) :: (typeable: Typeable[Any]) :: (patcher: Patcher[Any]) :: (hasId: HasId[Any]) ::
            (preTransform: Option[PreTransform[Any]]) :: (postTransform: Option[PostTransform[Any]]) :: Nil ⇒
            Repo(
              check,
              preTransform,
              postTransform,
              log
            )(
              hasId,
              typeable,
              patcher)
        }

      new Repos[Domain] {
        override type RepoDomain = RepoDomain0

        // Each call builds its own `ServiceRepos` and materializes its own CRUD queue, tied to the
        // given actor.
        override def serviceRepos(actor: Actor with ActorLogging, timeout: Timeout, mat: Materializer, refLookups: scala.collection.Map[String, RefLookup[_, _]]) = new ServiceRepos {

          import actor.self

          // Queued commands come back to `actor.self` as tuples, so this queue and `receive` must
          // run in the same actor.
          private val crudSource = crudFlow[Any](actor, timeout, mat, refLookups)

          // With no database actor, boot succeeds at once, either through the callback or by
          // sending `InitSuccess`. Otherwise all keys are requested and `initing` is pushed with
          // `discardOld = false`, so the later `unbecome` restores the previous behaviour.
          def init(initSuccess: Option[() ⇒ Unit]): Unit =
            dbService.fold {
              initSuccess.map(_ ()).getOrElse(bootService ! InitSuccess)
            } {
              ds ⇒
                ds ! DbService.Load(keysList: _*)
                actor.context.become(initing(initSuccess), discardOld = false)
            }

          // Only `Loaded` is handled here, so other messages reach this behaviour unmatched until
          // loading finishes. Any load error stops the boot with `InitFailure` and fills no repos.
          def initing(initSuccess: Option[() ⇒ Unit]): Receive = {
            case Loaded(data, loadErrors) ⇒
              if (loadErrors.nonEmpty) {
                log.error("Critical database error. Error loading data during boot.")
                bootService ! InitFailure
              } else {
                keysList.map {
                  key ⇒
                    repoMap.get(key).map {
                      repo =>
                        data.get(key).map {
                          datas =>
                            // With patches in the database, each stored item is a `Patch`. Items
                            // that build into a value go into completes under the value's id, and
                            // the rest stay as patches under their own `'id` field. Both paths
                            // expect every stored item to carry an id.
                            if (useDbPatches) {
                              datas.map {
                                case patch: Patch[Any @unchecked] ⇒
                                  patch.build match {
                                    case Some(c: AnyRef) ⇒
                                      repo.completes.+=(repo.hasId.id(c).get → c)
                                    case _ ⇒
                                      repo.patches.+=(patch.get[Option[Long]]('id).get.get → patch)
                                  }
                              }
                            } else {
                              val mp = datas.map(a => repo.hasId.id(a).get -> a)
                              repo.completes ++= mp
                              log.info("Loaded {} {}", repo.completes.size, key)
                            }
                            // Continue id generation after the highest id loaded
                            (((repo.completes.keys.toList.sortBy(-_).headOption ++ repo.patches.keys.toList.sortBy(-_).headOption).toList.sortBy(-_).headOption).foreach(repo.idGen.setAndIncId))
                        }
                    }
                }
                // When a callback is given, it replaces both the `InitSuccess` message and the
                // `unbecome`, so leaving `initing` is then the caller's job.
                initSuccess.map(_ ()).getOrElse {
                  bootService ! InitSuccess
                  actor.context.unbecome()
                }
              }
          }

          // A bare command goes into the queue. The tuple form, sent back by the queue's sink with
          // the original sender kept, is the one actually applied and answered.
          def receive(): Receive = {
            // Builds a map from type name to a list of patches, in domain order. Complete results
            // are turned into patches so every type has the same value shape before the optional
            // filter sees the whole map.
            case GetAll(_, completes, patches, filter) ⇒
              log.debug("get all")

              def reply =
                ListMap((typeableList zip repoList).map {
                  case (tt, repo) ⇒
                    val getReplyPatch = repo.get(Get(completes = completes, patches = patches)(tt)) match {
                      case GetReplyListComplete(ts) ⇒
                        ts.map(Patch.of(_)(repo.patcher))
                      case GetReplyListPatch(ts) ⇒
                        ts
                    }
                    (typeableToSimpleName(tt), getReplyPatch)
                }: _*)

              val filtered = filter.map(_ (reply)).getOrElse(reply)
              actor.sender ! new GetAllReplyPatch(filtered)

            // Gets also pass through the queue, so they stay in order with the saves and updates
            // queued before them. `crudFlow` gives them null refs, which the tuple case ignores.
            case g: Get[Any] ⇒
              crudSource.offer((g, actor.sender))

            case (g: Get[Any], _) ⇒ //Bypass refs
              actor.sender ! get(g)

            case s: Save[Any] ⇒
              crudSource.offer((s, actor.sender))

            // Only inserted, updated and incompletely updated replies cause side effects. Invalid
            // or bad-type replies are just returned to the sender.
            case (s: Save[Any], r: Refs[Any]) ⇒
              val sr = save(s, r)

              sr match {
                case SaveInserted(data, diff, _) ⇒
                  // Comet receives only the diff against the previous state. The database receives
                  // either the full value or, when it stores patches, the value converted back to
                  // a patch.
                  cometService.foreach(_ ! CometSend(typeableToSimpleName(s.tt), diff.asInstanceOf[Patch[Any]], s.page))
                  dbService.foreach(_ ! DbService.Insert(if (useDbPatches) Patch.of(data)(diff.patcher) else data))
                case SaveUpdated(data, diff, _) ⇒
                  cometService.foreach(_ ! CometSend(typeableToSimpleName(s.tt), diff.asInstanceOf[Patch[Any]], s.page))
                  dbService.foreach(_ ! DbService.Upsert(if (useDbPatches) Patch.of(data)(diff.patcher) else data))
                // Here `data` is already the stored patch, so nothing is converted. Without
                // `useDbPatches`, the database never sees partial data.
                case IncompletelyUpdated(data, diff, _) ⇒
                  cometService.foreach(_ ! CometSend(typeableToSimpleName(s.tt), diff.asInstanceOf[Patch[Any]], s.page))
                  if (useDbPatches)
                    dbService.foreach(_ ! DbService.Upsert(data))
                case _ ⇒
              }
              actor.sender ! sr

            case u: Update[Any] ⇒
              crudSource.offer((u, actor.sender))

            case (u: Update[Any], r: Refs[Any]) ⇒
              val sr = update(u, r)
              sr match {
                case SaveInserted(data, diff, _) ⇒
                  cometService.foreach(_ ! CometSend(typeableToSimpleName(u.tt), diff.asInstanceOf[Patch[Any]], u.page))
                  dbService.foreach(_ ! DbService.Insert(if (useDbPatches) Patch.of(data)(diff.patcher) else data))
                case SaveUpdated(data, diff, _) ⇒
                  cometService.foreach(_ ! CometSend(typeableToSimpleName(u.tt), diff.asInstanceOf[Patch[Any]], u.page))
                  dbService.foreach(_ ! DbService.Upsert(if (useDbPatches) Patch.of(data)(diff.patcher) else data))
                // As for a save, the stored patch is persisted only when the database holds patches.
                case IncompletelyUpdated(data, diff, _) ⇒
                  cometService.foreach(_ ! CometSend(typeableToSimpleName(u.tt), diff.asInstanceOf[Patch[Any]], u.page))
                  if (useDbPatches)
                    dbService.foreach(_ ! DbService.Upsert(data))
                case _ ⇒
              }
              actor.sender ! sr

            case d: Delete[Any] ⇒
              crudSource.offer((d, actor.sender))

            // `Repo.delete` answers `Deleted` even when neither map held the id, unless a post
            // transform changes the reply. So `Remove` is also sent for ids that were absent.
            case (d: Delete[Any], _) ⇒
              val dr = delete(d)
              dr match {
                case Deleted(_, _) ⇒
                  dbService.foreach(_ ! DbService.Remove(typeableToSimpleName(d.tt), d.id))
                case _ ⇒
              }
              actor.sender ! dr

            // Database acknowledgements are only logged, and they change no repo state.
            case msg@(DbService.Inserted(_, _) | DbService.Upserted(_, _) | DbService.Removed(_)) ⇒
              log.debug("Db replied {}", msg)
          }
        }

        // Built with `toMap`, so if two types had the same simple name, the later one would
        // replace the earlier.
        override val repoMap: Map[String, Repo[Any]] = keysList.zip(repoList).toMap

        // The cast relies on `repoList` keeping domain order, which matches the `Mapped` type
        // `RepoDomain0`.
        override val repos: RepoDomain0 = listToHList(repoList).asInstanceOf[RepoDomain0]
      }
    }
  }

  /**
   * Builds a standalone repo for one model type, with logging left as `NoLogging`.
   */
  final class MkRepo[Model] {
    def apply(check: Check[Model],
              preTransform: Option[PreTransform[Model]] = None,
              postTransform: Option[PostTransform[Model]] = None
             )(implicit hasId: HasId[Model],
               typeable: Typeable[Model],
               patcher: Patcher[Model]): Repo[Model] =
      Repo[Model](
        check,
        preTransform,
        postTransform
      )
  }

  /**
   * Runs before an operation and may rewrite the command and its refs. Every call site wraps it in
   * `Try`, so a throwing transform is skipped and the originals are used.
   */
  type PreTransform[Model] = (Crud[Model], Refs[Model]) ⇒ (Crud[Model], Refs[Model])
  /**
   * Runs after an operation and may replace its reply. Again, a throw or a reply of the wrong kind
   * falls back to the original reply.
   */
  type PostTransform[Model] = (Crud[Model], Refs[Model], CrudReply[Model]) ⇒ CrudReply[Model]

  /**
   * For each repo, returns the list carried by a `GetReplyListComplete`. Any other reply kind
   * gives an empty list.
   */
  object getAll extends Poly1 {
    implicit def apply[Model](implicit typeable: Typeable[Model]) =
      at[Repo[Model]] { repo ⇒
        repo.get(Get[Model]()(typeable)) match {
          case GetReplyListComplete(c) ⇒ c
          case _ ⇒ List()
        }
      }
  }

  /**
   * Only `Domain` is given explicitly. The returned `MkRepos.apply` then infers the remaining type
   * parameters from the checks and the implicits.
   */
  def apply[Domain <: HList](
                              bootService: ActorRef,
                              log: LoggingAdapter = NoLogging,
                              dbService: Option[ActorRef] = None,
                              cometService: Option[ActorRef] = None,
                              useDbPatches: Boolean = false
                            ) = new MkRepos[Domain](
    bootService,
    log,
    dbService,
    cometService,
    useDbPatches
  )

  /**
   * Holds at most 10 pending commands and backpressures beyond that. `offer`'s result is not
   * awaited by callers. `mapAsync(1)` resolves one command at a time, so commands leave in the
   * order they were offered.
   */
  def crudFlow[Model](actor: Actor with ActorLogging,
                      timeout: Timeout,
                      mat: Materializer,
                      refLookups: scala.collection.Map[String, RefLookup[_, _]]
                     ): SourceQueueWithComplete[(Crud[Model], ActorRef)] =
    Source.queue[(Crud[Model], ActorRef)](10, OverflowStrategy.backpressure)
      .mapAsync(1) {
      // Refs for a save are looked up from the full value, using the lookup registered under the
      // type's simple name. Types with no lookup get empty refs.
      case (cmd: Save[Model], ref) ⇒
        refLookups.get(typeableToSimpleName(cmd.tt)).
          map(_.asInstanceOf[RefLookup[Model, HList]].apply(cmd.t)(timeout, actor.context.dispatcher).map((cmd, _, ref)
            )(actor.context.dispatcher)
          ).getOrElse(Future.successful((cmd, Refs.empty[Model], ref)))

      // For an update, refs are looked up from the patch instead of a full value.
      case (cmd: Update[Model], ref) ⇒
        refLookups.get(typeableToSimpleName(cmd.tt)).
          map(_.asInstanceOf[RefLookup[Model, HList]].apply(cmd.patch)(timeout, actor.context.dispatcher).map((cmd, _, ref)
            )(actor.context.dispatcher)
          ).getOrElse(Future.successful((cmd, Refs.empty[Model], ref)))

      // Any other command, such as a get or delete, carries null refs. `receive` never reads them
      // for these commands.
      case (cmd: Crud[Model], ref) ⇒
        Future.successful((cmd, null, ref))
    }
      .toMat(Sink.foreach[(Crud[Model], Refs[Model], ActorRef)] {
      case (cmd, ref, sender) ⇒
        actor.self.!((cmd, ref))(sender)
    })(Keep.left)
      .run()(mat)
}

sealed trait ServiceRepos {
  def init(initSuccess: Option[() => Unit] = None): Unit

  def initing(initSuccess: Option[() => Unit] = None): Receive

  def receive(): Receive
}

/**
 * Stores one model type in two mutable maps with no locking: full values that passed validation,
 * and patches still awaiting completion or commit. The same id may sit in both maps, with the
 * patch meaning a pending change to the complete.
 */
final case class Repo[Model](
  check: Check[Model],
  preTransform: Option[PreTransform[Model]] = None,
  postTransform: Option[PostTransform[Model]] = None,
  log: LoggingAdapter = NoLogging)(implicit hasId0: HasId[Model], typeable: Typeable[Model], val patcher: Patcher[Model]) {
  val idGen = new IdGen

  val completes = mutable.Map[Long, Model]()
  val patches = mutable.Map[Long, Patch[Model]]()

  /**
   * When both maps hold an id, the patch wins, because `++` keeps the right-hand entry.
   */
  def all = (completes.mapValues(Patch.of(_)) ++ patches).toMap

  def hasId: HasId[Model] = hasId0

  /**
   * The transform parameters default to the repo's own, so callers can pass `None` to skip them.
   */
  def get(
    g0: Get[Model] = Get[Model](),
    preTransform: Option[PreTransform[Model]] = preTransform,
    postTransform: Option[PostTransform[Model]] = postTransform): GetReply[Model] = {
    log.debug("Get {}", g0)
    // Gets carry no refs, so the pre transform starts from empty refs.
    val (g, r) = preTransform.flatMap(prt ⇒ Try(prt(g0, Refs.empty)).toOption).getOrElse((g0, Refs.empty)).asInstanceOf[(Get[Model], Refs[Model])]

    // `None` when completes were not asked for, so the list branches below then add nothing from
    // completes.
    def completes0 = g.completes.option(completes.values.map(Patch.of(_)))

    val gr: GetReply[Model] =
      // With an id and both entries allowed, the patch is applied over the complete: a stored name
      // patch over a complete for id 4 returns the merged patch. A lone patch or lone complete is
      // returned as is, and nothing gives `GetReplyEmpty`.
      g.id match {
        case Some(id) ⇒
          (completes.get(id).filter(_ ⇒ g.completes), patches.get(id).filter(_ ⇒ g.patches)) match {
            case (Some(p), Some(pp)) ⇒
              GetReplyPatch(pp(Patch.of(p)(pp.patcher)))
            case (_, Some(pp)) ⇒
              GetReplyPatch(pp)
            case (Some(p), _) ⇒
              GetReplyComplete(p)
            case (_, _) ⇒
              GetReplyEmpty()
          }
        case _ if g.completes && g.patches ⇒
          val everything = (completes0 ++ patches.values.some).flatten
          GetReplyListPatch(
            g.filter.map(filter ⇒
              everything.filter(filter.filterPatch)
            ).getOrElse(everything).toList)
        case _ if g.patches ⇒
          val filtered = g.filter.map(filter ⇒ patches.values.toList.filter(filter.filterPatch))
          GetReplyListPatch(
            filtered.getOrElse(patches.values).toList)
        // Filtering works on patches, so completes are converted, filtered, then built back. Any
        // entry whose build fails is dropped from the filtered list.
        case _ if g.completes ⇒
          val filtered = g.filter.map(filter ⇒ completes0.toList.flatten.filter(filter.filterPatch).map(_.build).flatten)
          GetReplyListComplete(
            filtered.getOrElse(completes.values).toList)
      }
    postTransform.flatMap(pt ⇒ Try(pt(g, r, gr).asInstanceOf[GetReply[Model]]).toOption).getOrElse(gr)
  }

  /**
   * The value and its refs are checked together. An invalid value falls back to being stored as a
   * patch. A value without an id is inserted under a new one, and a value with an id replaces
   * whatever that id holds. An id that is stored nowhere is refused.
   */
  def save(
    s0: Save[Model],
    r0: Refs[Model],
    preTransform: Option[PreTransform[Model]] = preTransform,
    postTransform: Option[PostTransform[Model]] = postTransform): SaveReply[Model] = {
    log.info(s"Save ${typeable.describe}")
    val (s, r) = preTransform.flatMap(prt ⇒ Try(prt(s0, r0)).toOption).getOrElse((s0, r0)).asInstanceOf[(Save[Model], Refs[Model])]
    val checkeds = check(s.t) ++ check(r)
    val sr: SaveReply[Model] = {
      import no.obderex.kvarg.check.syntax.checkedOps

      def invalid = !checkeds.valid

      def id = hasId.id(s.t).get

      def toPatch = Patch.of(s.t)

      if (invalid) {
        log.debug("invalid complete, attempting store as patch")
        // Transforms are passed as `None` so this inner update does not rerun them. The outer
        // save's post transform still applies to the result.
        update(Update(Patch.of(s.t), s.page, s.extra, s.commit, s.stash), r, None, None)
      } else if (hasId.id(s.t).isEmpty) {
        val newId = idGen.getAndIncId
        log.debug(s"valid complete without id, storing with new id $newId")
        val inserted = hasId.withId(s.t, Some(newId))
        completes += newId → inserted
        val toPatch = Patch.of(inserted)
        SaveInserted(inserted, toPatch, checkeds)
      } else if (completes.contains(id)) {
        log.debug(s"valid complete with id $id, existing complete already stored, storing over existing")
        // The diff is new against old, so it carries just the changed fields for comet.
        val diff = toPatch.diff(Patch.of(completes(id)))
        // A full valid value supersedes any pending patch for the same id.
        patches -= id
        completes(id) = s.t
        SaveUpdated(s.t, diff, checkeds)
      } else if (patches.contains(id)) {
        log.debug(s"valid complete with id $id, existing patch already stored, removing patch and storing")
        val diff = toPatch.diff(patches(id))
        patches -= id
        completes(id) = s.t
        SaveUpdated(s.t, diff, checkeds)
      } else {
        log.warning("valid complete with id, no existing complete with same id, not storing")
        SaveBadType(checkeds).asInstanceOf[SaveReply[Model]]
      }
    }
    postTransform.flatMap(pt ⇒ Try(pt(s, r, sr).asInstanceOf[SaveReply[Model]]).toOption).getOrElse(sr)
  }

  /**
   * An update with an id merges into whatever that id holds. It replaces the complete only when
   * the result is valid and `commit` is set; otherwise the merged patch is stored, or just
   * returned when `stash` is set. An update without an id is filled from the patcher's defaults
   * and either saved as new or stored as a patch under a new id.
   */
  def update(
    u0: Update[Model],
    r0: Refs[Model],
    preTransform: Option[PreTransform[Model]] = preTransform,
    postTransform: Option[PostTransform[Model]] = postTransform): SaveReply[Model] = {
    log.info(s"Update ${typeable.describe}")
    val (u, r) = preTransform.flatMap(prt ⇒ Try(prt(u0, r0)).toOption).getOrElse((u0, r0)).asInstanceOf[(Update[Model], Refs[Model])]
    val checkeds = check(u.patch) ++ check(r)
    val sr: SaveReply[Model] = {
      import no.obderex.kvarg.check.syntax.checkedOps
      val defaults = patcher.defaults
      // `Some(Some(id))` means the patch sets a concrete id. A missing id field or an explicit
      // `None` both go to the no-id branch.
      u.patch.get[Option[Long]]('id) match {
        case Some(Some(id)) ⇒
          // A stashed reply leaves both maps untouched. Otherwise the merged patch overwrites the
          // stored patch for this id, and the complete, if any, is kept.
          def stashOrApply(pp0: Patch[Model], diff: Patch[Model], checkeds0: Valid[Unit] = checkeds): SaveReply[Model] =
            if (u.stash) {
              log.debug("patch stashed")
              UpdateStashed(pp0, diff, checkeds0)
            } else {
              log.debug("storing as patch")
              patches(id) = pp0
              IncompletelyUpdated(pp0, diff, checkeds0)
            }

          (completes.get(id), patches.get(id)) match {
            // Checks run twice: first on the incoming patch, then on its merge with the stored
            // patch. Only when both pass and `commit` is set is the merged patch built over the
            // complete and the patch dropped.
            case (Some(p), Some(pp)) ⇒
              log.debug("patch with id found in completes and patches")
              val pp0 = u.patch(pp)
              val diff = u.patch.diff(pp)
              if (!checkeds.valid) {
                log.debug("invalid patch")
                stashOrApply(pp0, diff, checkeds)
              } else {
                log.debug("valid patch, merging with existing patch, revalidate")
                val checkeds0 = check(pp0)
                if (!checkeds0.valid) {
                  log.debug("invalid patch")
                  stashOrApply(pp0, diff, checkeds0)
                } else {
                  log.debug("patch and existing patch valid, merging with complete")
                  if (u.commit) {
                    val Some(p0) = pp0(p)()
                    patches -= id
                    completes(id) = p0
                    SaveUpdated(p0, diff, checkeds)
                  } else {
                    log.debug("patch not commited, trying to retain merged patch")
                    stashOrApply(pp0, diff, checkeds0)
                  }
                }
              }
            // With no complete yet, a merged patch that builds and is committed becomes the first
            // complete for this id. That is why this path answers `SaveInserted` and not
            // `SaveUpdated`.
            case (_, Some(pp)) ⇒
              log.debug("patch with id found in patches but not in completes")
              val pp0 = u.patch(pp)
              val diff = u.patch.diff(pp)
              if (!checkeds.valid) {
                log.debug("invalid patch")
                stashOrApply(pp0, diff, checkeds)
              } else {
                log.debug("valid patch, merging with existing patch, revalidate")
                val checkeds0 = check(pp0, u.commit)
                if (!checkeds0.valid) {
                  log.debug("invalid patch")
                  stashOrApply(pp0, diff, checkeds0)
                } else {
                  log.debug("patch and existing patch valid, trying to build")

                  pp0() match {
                    case Some(p) ⇒
                      log.debug("patch built")
                      if (u.commit) {
                        log.debug("patch commited, removing exiting patch and inserting complete")
                        patches -= id
                        completes(id) = p
                        SaveInserted(p, diff, checkeds)
                      } else {
                        log.debug("patch not commited, trying to retain merged patch")
                        stashOrApply(pp0, diff, checkeds0)
                      }
                    case _ ⇒
                      log.debug("patch build failed, trying to update patches with merged patch")
                      stashOrApply(pp0, diff, checkeds0)
                  }
                }
              }
            // The diff is taken against the complete turned into a patch. An uncommitted or
            // invalid patch is stored alone, so a later get by id merges it over the complete.
            case (Some(p), _) ⇒
              log.debug("patch with id found in completes but not in patches")
              val diff = u.patch.diff(Patch.of(p))
              if (!checkeds.valid) {
                log.debug("invalid patch")
                stashOrApply(u.patch, diff)
              } else {
                log.debug("valid patch")
                if (u.commit) {
                  log.debug("applying to complete instance")
                  val Some(p0) = u.patch(p)()
                  completes(id) = p0
                  SaveUpdated(p0, diff, checkeds)
                } else {
                  log.debug("patch not commited")
                  stashOrApply(u.patch, diff)
                }
              }
            // An id held in neither map is refused, and nothing is stored.
            case (_, _) ⇒
              log.warning("patch with id not found in completes or patches")
              SaveBadType(checkeds).asInstanceOf[SaveReply[Model]]
          }
        case _ ⇒
          log.debug(s"update without id: ${u.patch}")
          // Fields the patch leaves unset are taken from `patcher.defaults`, so the patch may
          // build on its own.
          val withDefaults = u.patch(defaults)
          log.debug(s"withDefaults: $withDefaults")

          // Takes a fresh id, writes it into the patch's `'id` option and stores it. The whole
          // patch is reported as the diff, since nothing existed before.
          def doPatch(checkeds0: Valid[Unit]) = {
            val newId = idGen.getAndIncId
            val withId: Patch[Model] = new Patch[Model](withDefaults.poptions + ('id → new Pvalue(newId.some)), withDefaults.patcher)
            patches(newId) = withId
            IncompletelyUpdated(withId, withId, checkeds0)
          }

          if (!checkeds.valid) {
            log.debug("patch without id invalid")
            if (u.stash) {
              log.debug("patch stashed")
              UpdateStashed(withDefaults, withDefaults, checkeds)
            } else {
              doPatch(checkeds)
            }
          } else {
            // If the defaulted patch builds and `commit` is set, it goes through `save`, which
            // assigns the id and inserts the complete.
            withDefaults() match {
              case Some(patchable) ⇒
                log.debug("patch without id complete")
                if (u.commit) {
                  log.debug("patch commited")
                  save(Save(patchable, u.page, u.extra, u.commit, u.stash), r)
                } else {
                  doPatch(checkeds)
                }
              case _ ⇒
                log.debug("patch without id incomplete")
                // Rechecks the raw patch with the commit flag. That result, not the first check,
                // is reported for an incomplete patch.
                val checkedAlls = check(u.patch, u.commit) ++ check(r)
                if (u.stash) {
                  log.debug("patch stashed")
                  UpdateStashed(withDefaults, withDefaults, checkedAlls)
                } else {
                  doPatch(checkedAlls)
                }
            }
          }
      }
    }
    postTransform.flatMap(pt ⇒ Try(pt(u, r, sr).asInstanceOf[SaveReply[Model]]).toOption).getOrElse(sr)
  }

  /**
   * Removes the id from both maps. The reply holds what was removed: for id 5 held only as a
   * patch, that is `Deleted(None, Some(patch))`.
   */
  def delete(d0: Delete[Model],
             preTransform: Option[PreTransform[Model]] = preTransform,
             postTransform: Option[PostTransform[Model]] = postTransform): DeleteReply[Model] = {
    log.info(s"Delete ${typeable.describe} ${d0.id}")
    val (d, r) = preTransform.flatMap(prt ⇒ Try(prt(d0, Refs.empty)).toOption).getOrElse((d0, Refs.empty)).asInstanceOf[(Delete[Model], Refs[Model])]
    val dr = Deleted(completes.remove(d.id), patches.remove(d.id))
    postTransform.flatMap(pt ⇒ Try(pt(d, r, dr)).toOption).getOrElse(dr).asInstanceOf[DeleteReply[Model]]
  }
}
