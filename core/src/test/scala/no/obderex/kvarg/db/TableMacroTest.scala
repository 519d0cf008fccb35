/*
 * Exercises the table annotation macros on in-memory H2 databases: a single patch table, a tables
 * list over an HList of case classes, and the repo variants with upper-cased column names. Each
 * test instantiates its trait anonymously, creates the schema, inserts a row, reads it back and
 * checks the generated names and DDL.
 */
package no.obderex.kvarg.db

import com.typesafe.config.ConfigFactory
import no.obderex.kvarg.patch.Patcher
import no.obderex.kvarg.repo
import org.junit.Assert._
import org.junit.Test
import shapeless.{::, HNil}
import slick.basic.DatabaseConfig
import slick.jdbc.JdbcProfile

import scala.concurrent.Await
import scala.concurrent.duration._

case class Otter(name: String, age: Int, id: Option[Long] = None)
case class Heron(wingSpan: Double, id: Option[Long] = None)

object TableMacroTest {
  /**
   * The URL override gives each name its own in-memory database, while the other db settings come
   * from the loaded application config.
   */
  def h2(name: String) = DatabaseConfig.forConfig[JdbcProfile]("db", ConfigFactory.parseString(s"db.db.url = \"jdbc:h2:mem:$name\"").withFallback(ConfigFactory.load()))

  trait OtterPatchDb {
    val dbCfg = h2("otterPatch")
    import dbCfg.profile.api._
    /**
     * patch = true makes each row a Patch[Otter], so the test inserts a Patcher result and builds
     * every row it reads back.
     */
    @table[Otter](tableName = "otter_patch", patch = true) class OtterPatches
  }

  @tables[Otter :: Heron :: HNil] trait PondDb extends Db {
    val dbCfg = h2("pond")
  }

  @repo.tables[Heron :: HNil] trait RepoDb extends Db {
    val dbCfg = h2("repo")
    import dbCfg.profile.api._
    @repo.table[Otter](tableName = "otter_upper", upperCaseFields = true) class UpperOtters
  }
}

class TableMacroTest {
  import TableMacroTest._

  @Test def testPatchTable(): Unit = new OtterPatchDb {
    import dbCfg.profile.api._
    // The options follow Otter's field order: name, age, id.
    val run = OtterPatches.schema.create >> (OtterPatches += Patcher[Otter].fromOptions(Some("Oda") :: Some(3) :: Some(1L) :: HNil)) >> OtterPatches.result
    assertEquals(Vector(Some(Otter("Oda", 3, Some(1)))), Await.result(dbCfg.db.run(run), 5.seconds).map(_.build()))
  }

  @Test def testTables(): Unit = new PondDb {
    import dbCfg.profile.api._
    val run = (Otters.schema ++ Herons.schema).create >> (Otters += Otter("Oda", 3, Some(1))) >> (Herons += Heron(1.5, Some(1))) >> Otters.result.zip(Herons.result)
    assertEquals((Vector(Otter("Oda", 3, Some(1))), Vector(Heron(1.5, Some(1)))), Await.result(dbCfg.db.run(run), 5.seconds))
    assertEquals(Map("otter" -> Otters, "heron" -> Herons), tables)
    // The DDL shows camelCase wingSpan mapped to wing_span and the Option id column made the
    // primary key.
    assertEquals(List("create table \"heron\" (\"wing_span\" DOUBLE NOT NULL,\"id\" BIGINT PRIMARY KEY)"), Herons.schema.createStatements.toList)
  }

  @Test def testRepoTables(): Unit = new RepoDb {
    import dbCfg.profile.api._
    val run = (UpperOtters.schema ++ Herons.schema).create >> (UpperOtters += Otter("Oda", 3, Some(1))) >> (Herons += Heron(1.5, Some(1))) >> UpperOtters.result.zip(Herons.result)
    assertEquals((Vector(Otter("Oda", 3, Some(1))), Vector(Heron(1.5, Some(1)))), Await.result(dbCfg.db.run(run), 5.seconds))
    // upperCaseFields upper-cases only the column names; the table keeps the given tableName.
    assertEquals(List("create table \"otter_upper\" (\"NAME\" VARCHAR NOT NULL,\"AGE\" INTEGER NOT NULL,\"ID\" BIGINT PRIMARY KEY)"), UpperOtters.schema.createStatements.toList)
  }
}
