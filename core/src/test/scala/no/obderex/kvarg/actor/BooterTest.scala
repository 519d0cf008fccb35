/*
 * Starts three cluster nodes in one JVM on ports 2550 to 2552 and boots four test services on each
 * through a Booter, then terminates all of them after a fixed wait. bootNode lays a per-port
 * setting over the shared cluster config and creates an actor system from it. It wraps three
 * cluster singleton services and one local service as Bootables, hands them with the cluster and
 * its address to the Booter, and prints the boot result when the future completes.
 */
package no.obderex.kvarg.actor

import akka.actor._
import akka.cluster.Cluster
import cats.syntax.option._
import com.typesafe.config.ConfigFactory
import no.obderex.kvarg.actor.Booter._

import scala.collection.JavaConverters._
import scala.concurrent.duration._

object BooterTest extends App {
  /**
   * The seed nodes name the same three ports that are booted below, and min-nr-of-members = 2
   * means the cluster waits for at least two joined nodes before marking members Up; port 0 here
   * is always replaced by portConfig.
   */
  val clusterConfig = ConfigFactory.parseString(
    """
      |akka {
      |  actor {
      |    provider = "akka.cluster.ClusterActorRefProvider"
      |  }
      |  cluster {
      |    active = true
      |    auto-down-unreachable-after = 30 seconds
      |    min-nr-of-members = 2
      |    jmx.multi-mbeans-in-same-jvm = on
      |    seed-nodes = [
      |      "akka://booterTest@127.0.0.1:2550",
      |      "akka://booterTest@127.0.0.1:2551",
      |      "akka://booterTest@127.0.0.1:2552"
      |    ]
      |  }
      |  loggers = ["akka.event.slf4j.Slf4jLogger"]
      |  loglevel = "DEBUG"
      |  logging-filter = "akka.event.slf4j.Slf4jLoggingFilter"
      |  reliable-proxy.debug = on
      |  remote {
      |    log-remote-lifecycle-events = off
      |    artery.canonical {
      |      hostname = "127.0.0.1"
      |      port = 0
      |    }
      |  }
      |}
    """.stripMargin)

  /**
   * Used with withFallback, so this single key wins over clusterConfig; for example, port 2551
   * gives canonical port 2551 and every other setting from clusterConfig.
   */
  def portConfig(port: Int) = ConfigFactory.parseMap(Map(
    "akka.remote.artery.canonical.port" -> port
  ).asJava)

  def bootNode(port: Int) = {
    println(s"\nBOOT PORT $port\n")
    val config = portConfig(port) withFallback clusterConfig
    // Every node uses the system name booterTest, which must match the system name in the seed
    // node addresses to join.
    implicit val ac = ActorSystem("booterTest", config)

    // Each factory gets the boot service actor to report to and ignores its second argument.
    val carServiceBootable = Bootable((bootService, _: Any) ⇒ new ClusterSingletonService(bootService) {
      def name = "carService"
    },
      local = false
    )

    val personaServiceBootable = Bootable((bootService, _: Any) ⇒ new ClusterSingletonService(bootService) {
      def name = "personaService"
    },
      local = false
    )

    val locoServiceBootable = Bootable((bootService, _: Any) ⇒ new LocalService(bootService) {
      def name = "locoService"
    },
      local = true
    )

    val gunServiceBootable = Bootable((bootService, _: Any) ⇒ new ClusterSingletonService(bootService) {
      def name = "gunService"
    },
      local = false
    )

    val cluster = Cluster(ac)
    val clusterHost = config.getString("akka.remote.artery.canonical.hostname")
    // Read back from the merged config, so these equal the port passed in and the shared hostname.
    val clusterPort = config.getInt("akka.remote.artery.canonical.port")
    // the services are passed as a record, labelled by the argument names
    val booter = Booter(ac, timeout = 90.seconds, cluster = cluster.some, clusterHost = clusterHost, clusterPort = clusterPort)(
      carService = carServiceBootable,
      personaService = personaServiceBootable,
      locoService = locoServiceBootable,
      gunService = gunServiceBootable)

    val boot = booter.boot()

    boot.onComplete(println)(ac.dispatcher)
    ac
  }

  /**
   * Nodes boot one after another without waiting for any boot future to complete.
   */
  val acs: Seq[ActorSystem] = for (port ← 2550 to 2552) yield {
    bootNode(port)
  }
  // 150 seconds is longer than the 90-second boot timeout, so every boot result is printed before
  // the systems terminate.
  Thread.sleep(150000)
  acs.foreach(_.terminate())
}
