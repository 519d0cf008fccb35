package no.obderex.kvarg.db

import org.junit.Assert._
import org.junit.Test
import shapeless.{Generic, HNil}
import slick.jdbc.H2Profile.api._
import slickless._

import scala.concurrent.Await
import scala.concurrent.duration._

object SlicklessTest {
  case class Pet(id: Long, name: String, age: Option[Int])
}

class SlicklessTest {
  import SlicklessTest.Pet

  class Pets(tag: Tag) extends Table[Pet](tag, "pet") {
    def id = column[Long]("id", O.PrimaryKey)
    def name = column[String]("name")
    def age = column[Option[Int]]("age")
    def * = (id :: name :: age :: HNil).mappedWith(Generic[Pet])
  }

  val pets = TableQuery[Pets]

  @Test def hlistProjectionsInsertAndRead(): Unit = {
    val db = Database.forURL("jdbc:h2:mem:slickless;DB_CLOSE_DELAY=-1", driver = "org.h2.Driver")
    try {
      val rows = Seq(Pet(1, "Rex", Some(3)), Pet(2, "Tom", None))
      val shown = pets.sortBy(_.id).map(p => (p.name :: p.age :: HNil) <> (_.toString, (_: String) => None)).result
      val io = pets.schema.create >> (pets ++= rows) >> pets.sortBy(_.id).result.zip(shown)
      val (read, strings) = Await.result(db.run(io), 10.seconds)
      assertEquals(rows, read)
      assertEquals(Seq("Rex :: Some(3) :: HNil", "Tom :: None :: HNil"), strings)
    } finally db.close()
  }
}
