/*
 * Actor that owns a Slick database handle, optionally creates the schema on start, and serves
 * load, insert, upsert and remove requests by piping future results back to the caller. Startup
 * parks it in initing; when the schema step ends, it sends itself GoUp and tells the boot actor
 * InitSuccess, or only InitFailure when the database could not be reached. On storage errors it
 * switches to down, stashes commands and probes the database every five seconds, then returns to
 * receive and replays the stash. Failed inserts and upserts that are not data errors are re-sent
 * to itself after GoDown, so they wait in the stash.
 */
package no.obderex.kvarg.actor

import java.net.ConnectException

import akka.actor.{Actor, ActorLogging, ActorRef, Cancellable, Stash}
import akka.pattern.pipe
import com.typesafe.config.Config
import no.obderex.kvarg.db.Db
import no.obderex.kvarg.message.{InitFailure, InitSuccess}
import no.obderex.kvarg.patch.Patch
import no.obderex.kvarg.util.{stringToSimpleName, typeableToSimpleName}

import scala.concurrent.Future
import scala.concurrent.duration._
import slick.lifted.AbstractTable

import scala.collection.mutable.ListBuffer
import scala.language.reflectiveCalls
import scala.util.{Failure, Success, Try}
import no.obderex.kvarg.util.RichFutureOps.RichFuture

class DbService(db0: Db, dbType: String, config: Config, bootService: ActorRef, dbSchemaCreate: Boolean = true) extends Actor with Stash with ActorLogging {
  import DbService._
  import cats.implicits._
  val dbCfg = db0.dbCfg
  import dbCfg.profile.api._
  /**
   * Future callbacks run on the database executor, not the actor, so handlers capture sender() and
   * self into locals before any future starts.
   */
  implicit def ec = dbCfg.db.executor.executionContext

  /**
   * Latest scheduled one-shot UpCheck; null until the first goDown.
   */
  var upCheck: Cancellable = null

  // The GoUp that suc() sends ends init, back on the actor's own thread
  def initing: Receive = {
    // become replaces the top behaviour by default, so unbecome here and in goUp falls back to
    // receive.
    case GoUp => context.unbecome()
  }

  override def preStart(): Unit = {
    log.info("Born")
    // initing handles only GoUp, so other messages before it are unhandled.
    context.become(initing)

    val inits = ListBuffer[Future[Unit]]()
    if (dbSchemaCreate) {
      // Combines every table's DDL into one create; reduce throws if tableQuerys is empty.
      inits += dbCfg.db.run((db0.tableQuerys.map(_.schema).reduce(_ ++ _)).create).map { _ =>
        log.info("Schema created")
      }
    }

    val me = self

    def suc() = {
      me ! GoUp
      bootService.!(InitSuccess)(me)
    }

    Future.sequence(inits).mapAll {
      case Success(_) =>
        log.info("Init done")
        suc()
      // A ConnectException cause means the database is unreachable, so GoUp is not sent and the
      // actor stays in initing; other errors, such as tables already existing, still count as
      // success.
      case Failure(x: Throwable) if x.getCause != null && classOf[ConnectException].isAssignableFrom(x.getCause.getClass) =>
        log.error("Critical database error. Error connecting to database during boot.")
        bootService.!(InitFailure)(me)
      case Failure(x) =>
        log.warning("Non-critical db error: {}", x)
        suc()

    }
  }
  override def postStop(): Unit = {
    dbCfg.db.close()
    log.info("Died")
  }

  def down: Receive = {
    case x: DbCommand =>
      log.info("down - stashing db command")
      stash
    case UpCheck => doUpCheck()
    case GoDown  =>
    case GoUp    => goUp()
    case x       => log.error("Down - unknown message: {} with sender {}", x, sender())
  }

  override def receive: Receive = {
    case GoDown => goDown()

    // Load("a", "b") with b failing gives Loaded(Map(a -> rows), Map(b -> error)); an unknown name
    // becomes an error entry instead of a query.
    case Load(persistables @ _*) => {
      val me = self
      val replyTo = sender()
      log.info("Load {}", persistables.mkString(", "))
      val queries = persistables.map { per =>
        Try(db0.tables(per)) match {
          case Success(table) =>
            dbCfg.db.run(table.result).mapAll {
              case Success(res) => Right(per -> res)
              case Failure(x)   => Left(per -> x)
            }
          case Failure(x) => Future.successful(Left(per -> x))
        }
      }
      val loaded = Future.sequence(queries)
        .map(_.toList.separate)
        .map { res =>
          // Any single failure, even an unknown table name, switches the actor to down.
          if (res._1.nonEmpty) {
            log.error(res._1.head._2, "Load db error")
            me ! GoDown
          }
          res
        }
        .map { res =>
          Loaded(res._2.toMap, res._1.toMap)
        }
      loaded pipeTo replyTo
    }

    case Insert(persistables @ _*) =>
      val replyTo = sender()
      insert(persistables) pipeTo replyTo

    // An empty Upsert matches no case; all rows use the first item's table, and get throws if it
    // has none.
    case upsert @ Upsert(persistable @ _*) if persistable.nonEmpty =>
      val me = self
      val replyTo = sender()
      log.info("Upsert")
      val table = this.table(persistable.head).get
      val res = dbCfg.db.run(
        DBIO.sequence {
          persistable.map(table.insertOrUpdate)
        }
      )
      res.mapAll {
        // The set holds each insertOrUpdate result, so equal results merge.
        case Success(ids) => Upserted(ids.toSet)
        case Failure(x) =>
          log.error(x, "Upsert db error")
          // GoDown is sent first, so the re-sent Upsert arrives in down mode, is stashed and
          // replayed on GoUp, while the caller still gets this reply with its error under key 0L.
          // A data error would fail again on each replay, so it is only replied.
          if (!dataError(x)) {
            me ! GoDown
            me ! upsert
          }
          Upserted(Set.empty, Map(0L -> x))
      } pipeTo replyTo

    case Remove(persistable, id) =>
      val replyTo = sender()
      log.info("Remove")
      // An unknown table name yields None and no reply; a database failure reaches the caller as a
      // failed future through pipeTo.
      Try(db0.tables(persistable)).toOption.map(tableCast).map { table =>
        dbCfg.db.run(
          table.filter(_.id === id.some).delete
        ).map {
            case 1 => Removed()
            // Zero or several deleted rows come back as an error carrying the count.
            case x => Removed(Some(new RuntimeException(s"Expected 1 line removed, got $x")))
          } pipeTo replyTo
      }

  }

  /**
   * Inserts each item in its own run, so one failure does not undo the others; results are split
   * into successes and per-item errors.
   */
  def insert(persistables: Seq[Any]): Future[Inserted] = {
    log.info("Insert")
    val me = self
    Future.sequence(
      persistables.flatMap { per =>
        table(per)
          .map { t =>
            dbCfg.db.run {
              t += per
            }.mapAll {
                case scala.util.Success(_) => Right(per)
                case scala.util.Failure(x) => Left(per -> x)
              }
          }
      }
    )
      .map(_.toList.separate)
      .map { res =>
        if (res._1.nonEmpty) {
          log.error(res._1.head._2, "Insert db error")
          // Only the failed items are re-sent, after GoDown, so they are stashed until the
          // database is back; those with a data error would fail again, so they are only replied.
          // Items whose table is not found are dropped by flatMap and appear in neither result set.
          val retries = res._1.filterNot(e => dataError(e._2))
          if (retries.nonEmpty) {
            me ! GoDown
            me ! Insert(retries.map(_._1): _*)
          }
        }
        res
      }
      .map { res =>
        Inserted(res._2.toSet, res._1.toMap)
      }
  }

  /**
   * Called only from receive; down ignores GoDown, so repeated failures do not schedule extra
   * checks.
   */
  def goDown(): Unit = {
    log.info("Going down, upcheck every 5 seconds")
    scheduleUpCheck()
    context.become(down)
  }

  def scheduleUpCheck() = {
    upCheck = context.system.scheduler.scheduleOnce(5.seconds, self, UpCheck)
  }

  /**
   * A trivial query serves as the liveness probe; failure reschedules, success sends GoUp, handled
   * by down.
   */
  def doUpCheck() = {
    val me = self
    dbCfg.db.run(sql"show tables".as[String]).mapAll {
      case Success(_) =>
        me ! GoUp
      case Failure(_) =>
        log.info("still down, retry in 5 seconds")
        scheduleUpCheck()
    }
  }

  def goUp() = {
    log.info("up check ok, going up")
    context.unbecome()
    // Replays stashed commands into receive in arrival order.
    unstashAll()
  }

  /**
   * Patch items are keyed by their patcher's type name, others by their class's simple name; the
   * lookup gives None if no table matches.
   */
  def table(per: Any) = {
    val tablename = per match {
      case x: Patch[_] => typeableToSimpleName(x.patcher.typeable)
      case x        => stringToSimpleName(x.getClass.getSimpleName)
    }
    db0.tables.get(tablename).map(tableCast)
  }

  // Rows are expected to expose an optional Long id column, accessed reflectively
  def tableCast(table: TableQuery[_ <: AbstractTable[_]]) = table.asInstanceOf[TableQuery[Table[Any] {def id: Rep[Option[Long]]}]]
}

object DbService {
  type Id = Long

  /** A data or constraint error (SQLSTATE class 22 or 23), which a retry gives again */
  def dataError(x: Throwable): Boolean = x match {
    case e: java.sql.SQLException => Option(e.getSQLState).exists(s => s.startsWith("22") || s.startsWith("23"))
    case _ => false
  }

  sealed trait DbMessage

  sealed trait DbInMessage extends DbMessage

  sealed trait DbOutMessage extends DbMessage

  /**
   * Only DbCommand is stashed while down; a Load then reaches the unknown branch and gets no
   * reply.
   */
  sealed trait DbCommand extends DbInMessage

  sealed trait DbControl extends DbMessage

  sealed trait DbQuery extends DbInMessage

  case object GoDown extends DbControl

  case object GoUp extends DbControl

  case object UpCheck extends DbControl

  case class Insert(persistables: Any*) extends DbCommand
  case class Inserted(persistables: Set[Any], errors: Map[Any, Throwable] = Map.empty) extends DbOutMessage

  case class Load(persistables: String*) extends DbQuery
  case class Loaded(data: Map[String, Seq[Any]], errors: Map[String, Throwable] = Map.empty) extends DbOutMessage

  case class Upsert(persistables: Any*) extends DbCommand
  case class Upserted(persistableIds: Set[Any], errors: Map[Any, Throwable] = Map.empty) extends DbOutMessage

  case class Remove(persistable: String, id: Id) extends DbCommand
  case class Removed(error: Option[Throwable] = None)
}
