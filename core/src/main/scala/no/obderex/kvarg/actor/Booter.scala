package no.obderex.kvarg.actor

import scala.concurrent.{ExecutionContext, Future}
import scala.concurrent.duration._
import scala.language.dynamics
import scala.language.experimental.macros
import akka.actor._
import akka.cluster.Cluster
import akka.pattern.ask
import akka.util.Timeout
import no.obderex.kvarg.message.InitSuccess
import no.obderex.kvarg.util._
import shapeless._
import shapeless.ops.hlist.{ConstMapper, ZipWithKeys}
import shapeless.ops.record.UnzipFields

/**
 * Boots the services of a record of Bootables, in the record's order; the result is the record of
 * their refs, under the same keys.
 */
trait Booter[Booted] {
  def boot(): Future[Booted]
}

object Booter {
  def apply[Booted](ac: ActorSystem,
                    dispatcher: ExecutionContext = null,
                    timeout: Timeout = 30 seconds,
                    cluster: Option[Cluster] = None,
                    clusterHost: String = "127.0.0.1",
                    clusterPort: Int = 2552,
                    stablePeriod: Timeout = 5 seconds) =
    new MkBooter[Booted](ac, dispatcher, timeout, cluster, clusterHost, clusterPort, stablePeriod)

  /** Sent by BootBox to itself once the cluster has been quiet for stablePeriod */
  case object Stable

  /** Merges two HLists of the same type element by element, keeping the non-null one */
  trait NullMerger[L <: HList] {
    def apply(m0: L, m1: L): L
  }

  object NullMerger {
    implicit val nullMergerNil: NullMerger[HNil] = new NullMergerNil

    implicit def nullMergerCons[H, T <: HList](implicit t: NullMerger[T]): NullMerger[H :: T] = new NullMergerCons[H, T](t)
  }

  /**
   * Booter(ac, ...)(name = bootable, ...) reaches applyDynamicNamed through Dynamic. The macro turns
   * the named arguments into the record passed as spec.
   */
  class MkBooter[Booted](ac: ActorSystem, dispatcher: ExecutionContext, timeout: Timeout, cluster: Option[Cluster], clusterHost: String, clusterPort: Int, stablePeriod: Timeout) extends Dynamic {
    /** Forwards named arguments as a record to `applyRecord` */
    def applyDynamicNamed(method: String)(rec: Any*): Any = macro RecordMacros.forwardNamedImpl

    /**
     * Each service gets its own BootBox, and its Bootable gets the record of the refs booted so far,
     * null where not yet booted, cast to Booted unchecked. The future fails at the first InitFailure or timeout, and the
     * services after it are not booted.
     */
    def applyRecord[Spec <: HList, Keys <: HList, Values <: HList, Refs <: HList, Booteds <: HList](spec: Spec)(implicit
      specUnzip: UnzipFields.Aux[Spec, Keys, Values],
      refs: ConstMapper.Aux[ActorRef, Keys, Refs],
      booteds: ZipWithKeys.Aux[Keys, Refs, Booteds],
      merger: NullMerger[Booteds]
    ): Booter[Booteds] = new Booter[Booteds] {
      def boot(): Future[Booteds] = {
        implicit val ec: ExecutionContext = Option(dispatcher) getOrElse ac.dispatcher
        implicit val askTimeout: Timeout = timeout
        val names = hlistToList[Symbol](specUnzip.keys()).map(_.name)
        val nulls = names.map(_ => null)
        val steps = hlistToList[Bootable[Booted]](specUnzip.values(spec)).zip(names).zipWithIndex.map {
          case ((bootable, name), i) => (booted: Booteds) =>
            val bootBox = ac.actorOf(Props(new BootBox[Booted](ac, dispatcher, timeout, cluster, clusterHost, clusterPort, stablePeriod)))
            (bootBox ? Boot(name, booted.asInstanceOf[Booted], bootable)).map {
              case BootResult(_, service, InitSuccess) => merger(booted, listToHList[Booteds](nulls.updated(i, service)))
              case result => throw new IllegalStateException(s"Boot of $name failed: $result")
            }
        }
        Util.process(steps, listToHList[Booteds](nulls))
      }
    }
  }
}
