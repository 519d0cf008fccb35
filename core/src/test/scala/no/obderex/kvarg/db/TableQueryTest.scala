/*
 * Sets up an in-memory H2 database through Slick and maps a "preparation" table whose columns are
 * all nullable, so each row is read and written as a Patch[Preparation]. The twelve columns form a
 * shapeless HList that slickless's <> converts with Patcher[Preparation].fromOptions and
 * toOptions. Code mixing in this trait gets the H2 configuration in place of the dbCfg that Db
 * declares.
 */
package no.obderex.kvarg.db

import java.time.{LocalDate, LocalDateTime}

import com.typesafe.config.ConfigFactory
import no.obderex.kvarg.patch._
import shapeless.HNil
import slick.basic.DatabaseConfig
import slick.jdbc.JdbcProfile
import slick.lifted.ProvenShape
import slickless._

trait TableQueryTest extends Db {
  /**
   * keepAliveConnection = true holds a connection open, since H2 drops an in-memory database once
   * its last connection closes.
   */
  val dbCfgStr =
    """{
      |h2.mem = {
      |  profile = "slick.jdbc.H2Profile$"
      |  db {
      |    connectionPool = disabled
      |    driver = org.h2.Driver
      |    keepAliveConnection = true
      |    url = "jdbc:h2:mem:heb"
      |  }
      |}
      |}
    """.stripMargin
  /**
   * Parses the inline string and reads the "h2.mem" block; the trailing $ names the H2Profile
   * singleton object.
   */
  override val dbCfg: DatabaseConfig[JdbcProfile] = DatabaseConfig.forConfig[JdbcProfile]("h2.mem", ConfigFactory.parseString(dbCfgStr))

  import dbCfg.profile.api._

  class Preparations(tag: Tag, slickextTbName: String) extends Table[Patch[Preparation]](tag, slickextTbName) {
    def acquisitionCar: Rep[Option[Boolean]] = column[Option[Boolean]]("acquisition_car")
    def carWebId: Rep[Option[String]] = column[Option[String]]("car_web_id")
    def created: Rep[Option[LocalDateTime]] = column[Option[LocalDateTime]]("created")
    def incoming: Rep[Option[LocalDate]] = column[Option[LocalDate]]("incoming")
    def published: Rep[Option[LocalDateTime]] = column[Option[LocalDateTime]]("published")
    def regDate: Rep[Option[LocalDate]] = column[Option[LocalDate]]("reg_date")
    def source: Rep[Option[String]] = column[Option[String]]("source")
    def state: Rep[Option[String]] = column[Option[String]]("state")
    def storageType: Rep[Option[Char]] = column[Option[Char]]("storage_type")
    def updated: Rep[Option[LocalDateTime]] = column[Option[LocalDateTime]]("updated")
    def usedCarNumber: Rep[Option[Int]] = column[Option[Int]]("used_car_number")
    def id: Rep[Option[Long]] = column[Option[Long]]("id", O.PrimaryKey)

    /**
     * The HList is matched by position, so its order must equal Preparation's field order;
     * swapping the two Option[LocalDateTime] columns, for example, would still compile but
     * exchange their values.
     */
    def * : ProvenShape[Patch[Preparation]] = (acquisitionCar :: carWebId :: created :: incoming :: published :: regDate :: source :: state :: storageType :: updated :: usedCarNumber :: id :: HNil) <> (Patcher[Preparation].fromOptions, Patcher[Preparation].toOptions)
  }

  /**
   * Binds every query on Preparations to the table named "preparation".
   */
  object Preparations extends TableQuery(new Preparations(_, "preparation"))

}
