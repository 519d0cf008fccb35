package no.obderex.kvarg.actor

import scala.concurrent.ExecutionContext
import scala.concurrent.duration._
import akka.actor._
import akka.cluster.Cluster
import akka.util.Timeout

object Booter {
  def apply[Booted](ac: ActorSystem,
                    dispatcher: ExecutionContext = null,
                    timeout: Timeout = 30 seconds,
                    cluster: Option[Cluster] = None,
                    clusterHost: String = "127.0.0.1",
                    clusterPort: Int = 2552,
                    stablePeriod: Timeout = 5 seconds) =
    new MkBooter[Booted](ac, dispatcher, timeout, cluster, clusterHost, clusterPort)
}
