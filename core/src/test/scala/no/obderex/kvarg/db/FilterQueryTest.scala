/*
 * Checks that JSON filter documents decode into a filter over Workmonth and, once turned into a
 * Slick query on a real "workmonth" table, select the expected ids. Each test passes its JSON to
 * testOnDb, which decodes it, builds the query through FilterQuery, runs it with a five second
 * wait and compares the ids it gets back. The constructor block at the end seeds ids 1 to 5 before
 * any test body runs. JUnit builds a new instance for each test, so that seeding runs again for
 * every test.
 */
package no.obderex.kvarg.db

import cats.implicits._
import io.circe._
import no.obderex.kvarg.filter.decoder._
import no.obderex.kvarg.filter.{Filter => PatchFilter}
import org.junit.Assert.assertEquals
import org.junit.Test
import shapeless.{Generic, HNil}
import slickless._

import scala.concurrent.Await
import scala.concurrent.duration._

class FilterQueryTest {
  /**
   * Read from the "db" section of the application config. The profile's api import below supplies
   * Table, column and the query DSL.
   */
  implicit val dbCfg = slick.basic.DatabaseConfig.forConfig[slick.jdbc.JdbcProfile]("db")
  import dbCfg.profile.api._

  class Workmonths(tag: Tag, tableName: String) extends Table[Workmonth](tag, tableName) {
    def id = column[Option[Long]]("id", O.PrimaryKey)

    def billingRateSoFar = column[Option[Double]]("billing_rate_so_far")

    def billingRateTotal = column[Option[Double]]("billing_rate_total")

    /**
     * Generic maps the HList onto Workmonth by position, so the columns are bound to its fields in
     * the order written here.
     */
    def * : slick.lifted.ProvenShape[Workmonth] =
      (id :: billingRateTotal :: billingRateSoFar :: HNil).mappedWith(Generic[Workmonth])
  }

  object Workmonths extends TableQuery[Workmonths](new Workmonths(_, "workmonth"))

  /**
   * A Left from decoding has no case, so a document that fails to decode ends the test with a
   * MatchError.
   */
  def testOnDb(input: Json, expect: List[Int]): Unit = {
    input.as[PatchFilter[Workmonth]] match {
      case Right(f) ⇒
        val fq = FilterQuery[Workmonth]
        // Calling .get turns the optional id column into a plain Long column, so the query returns
        // bare ids.
        val query = fq(f, Workmonths).map(_.id.get)
        // The ids come back as Long and are narrowed to Int. assertEquals on lists also compares
        // their order.
        val result = Await.result(dbCfg.db.run(query.result), 5 seconds).toList.map(_.toInt)
        assertEquals(expect, result)
    }
  }

  @Test def testDirectEq(): Unit = {
    testOnDb(
      Json.obj("id" → Json.fromJsonNumber(JsonNumber.fromIntegralStringUnsafe("1"))),
      List(1))
  }

  /**
   * An array under a field key matches any listed value, here ids 1, 2 and 3.
   */
  @Test def testDirectOrEq(): Unit = {
    testOnDb(
      Json.obj("id" → Json.arr(
        Json.fromJsonNumber(JsonNumber.fromIntegralStringUnsafe("1")),
        Json.fromJsonNumber(JsonNumber.fromIntegralStringUnsafe("2")),
        Json.fromJsonNumber(JsonNumber.fromIntegralStringUnsafe("3")))),
      List(1, 2, 3))
  }

  @Test def testDirectLt(): Unit = {
    testOnDb(
      Json.obj("id" → Json.obj("lt" → Json.fromJsonNumber(JsonNumber.fromIntegralStringUnsafe("2")))),
      List(1))
  }

  @Test def testDirectGt(): Unit = {
    testOnDb(
      Json.obj("id" → Json.obj("gt" → Json.fromJsonNumber(JsonNumber.fromIntegralStringUnsafe("3")))),
      List(4, 5))
  }

  /**
   * Both bounds in one object must hold, and both are strict: above 2 and below 5 leaves 3 and 4.
   */
  @Test def testDirectGtLt(): Unit = {
    testOnDb(
      Json.obj("id" → Json.obj(
        "gt" → Json.fromJsonNumber(JsonNumber.fromIntegralStringUnsafe("2")),
        "lt" → Json.fromJsonNumber(JsonNumber.fromIntegralStringUnsafe("5")))),
      List(3, 4))
  }

  @Test def testAndGtLt(): Unit = {
    testOnDb(
      Json.obj(
        "type" → Json.fromString("and"),
        "filters" → Json.arr(
          Json.obj(
            "id" → Json.obj(
              "gt" → Json.fromJsonNumber(JsonNumber.fromIntegralStringUnsafe("2")))),
          Json.obj(
            "id" → Json.obj(
              "lt" → Json.fromJsonNumber(JsonNumber.fromIntegralStringUnsafe("5")))))),
      List(3, 4))
  }

  /**
   * Or keeps rows that match either branch: below 2 gives 1 and below 5 gives 1 to 4, so the union
   * is 1 to 4.
   */
  @Test def testOrLtLt(): Unit = {
    testOnDb(
      Json.obj(
        "type" → Json.fromString("or"),
        "filters" → Json.arr(
          Json.obj(
            "id" → Json.obj(
              "lt" → Json.fromJsonNumber(JsonNumber.fromIntegralStringUnsafe("2")))),
          Json.obj(
            "id" → Json.obj(
              "lt" → Json.fromJsonNumber(JsonNumber.fromIntegralStringUnsafe("5")))))),
      List(1, 2, 3, 4))
  }

  /**
   * The field key and the comparison are spelled out as a "pf" node holding an explicit "eq"
   * filter.
   */
  @Test def testPfDirectEq(): Unit = {
    testOnDb(
      Json.obj(
        "type" → Json.fromString("pf"),
        "key" → Json.fromString("id"),
        "filter" → Json.obj(
          "type" → Json.fromString("eq"),
          "value" → Json.fromJsonNumber(JsonNumber.fromIntegralStringUnsafe("1")))),
      List(1))
  }

  /**
   * The table names this field's column billing_rate_so_far.
   */
  @Test def testSnakeColumnGt(): Unit = {
    // The seeded rates are 0.5, 1.0, 1.5, 2.0 and 2.5. Because gt is strict, 1.5 drops out and ids
    // 4 and 5 remain.
    testOnDb(Json.obj("billingRateSoFar" → Json.obj("gt" → Json.fromDoubleOrNull(1.5))), List(4, 5))
  }

  // Creates the table and inserts workmonths with ids 1 to 5, billing rate so far half the id
  {
    // createIfNotExists and insertOrUpdate let the seeding run again when the table already holds
    // rows from an earlier instance.
    Await.result(dbCfg.db.run(Workmonths.schema.createIfNotExists), 5 seconds)

    (1 to 5).foreach(i ⇒
      Await.result(dbCfg.db.run(Workmonths.insertOrUpdate(Workmonth(i.toLong.some, billingRateSoFar = (i / 2.0).some))), 5 seconds))
  }
}
