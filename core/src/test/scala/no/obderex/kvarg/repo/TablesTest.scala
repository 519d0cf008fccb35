/*
 * Declares, inside a runnable object, two alternative Db setups that each map the Pirate and Pond
 * models onto Slick tables named pirate and pond. DbImpl stores rows as Patch values with every
 * column optional, converting through Patcher, while DbImpl2 maps plain case classes through
 * shapeless Generic with upper-case column names. Each setup loads its Slick profile from
 * system-property overrides and prints a line when it initialises.
 */
package no.obderex.kvarg.repo

import com.typesafe.config.{Config, ConfigFactory}
import no.obderex.kvarg.db.Db
import no.obderex.kvarg.model.{Pirate, Pond}
import shapeless._
import slick.jdbc.JdbcProfile
import slickless._

object TablesTest extends App {
  trait Prop {
    def dbType: String
  }

  import no.obderex.kvarg.patch.Patch

  trait Cfg {
    def config: Config
  }

  trait DbImpl extends Db {
    // Any concrete Db built from this trait must also mix in Prop and Cfg.
    self: Prop with Cfg =>

    import no.obderex.kvarg.patch._
    println("Loading Db")

    /**
     * The empty path reads the Slick profile and database settings from the root of the
     * system-property configuration.
     */
    override val dbCfg = slick.basic.DatabaseConfig.forConfig[JdbcProfile]("", ConfigFactory.defaultOverrides())
    import dbCfg.profile.api._

    class Pirates(tag: Tag, slickextTbName: String) extends Table[Patch[Pirate]](tag, slickextTbName) {
      def yell = column[Option[String]]("yell")

      def id = column[Option[Long]]("id", O.PrimaryKey)

      /**
       * The mapping is positional, so the HList order, yell then id, must line up with the fields
       * that Patcher[Pirate] converts between.
       */
      def * = (yell :: id :: HNil)
        .<>[Patch[Pirate]](Patcher[Pirate].fromOptions, Patcher[Pirate].toOptions)
    }

    object Pirates extends TableQuery(tag => new Pirates(tag, "pirate"))

    class Ponds(tag: Tag, slickextTbName: String) extends Table[Patch[Pond]](tag, slickextTbName) {
      def name = column[Option[String]]("name")

      def depth = column[Option[Int]]("depth")

      def color = column[Option[Double]]("color")

      def id = column[Option[Long]]("id", O.PrimaryKey)

      def * = (name :: depth :: color :: id :: HNil)
        .<>[Patch[Pond]](Patcher[Pond].fromOptions, Patcher[Pond].toOptions)
    }

    object Ponds extends TableQuery(tag => new Ponds(tag, "pond"))

    override val tableQuerys = List(Pirates, Ponds)
    /**
     * The explicit bound gives both table queries a shared value type; keys come from each model's
     * simple class name passed through lowerFirstChar.
     */
    override val tables = Map[String, TableQuery[_ >: Ponds with Pirates <: dbCfg.profile.Table[_ >: Patch[Pond] with Patch[Pirate] <: AnyRef]]](
      no.obderex.kvarg.util.lowerFirstChar(classOf[Pirate].getSimpleName) -> Pirates,
      no.obderex.kvarg.util.lowerFirstChar(classOf[Pond].getSimpleName) -> Ponds)
  }

  trait DbImpl2 extends Db {
    self: Prop with Cfg =>
    println("Loading Db")

    override val dbCfg = slick.basic.DatabaseConfig.forConfig[JdbcProfile]("", ConfigFactory.defaultOverrides())
    import dbCfg.profile.api._

    class Pirates(tag: Tag, slickextTbName: String) extends Table[Pirate](tag, slickextTbName) {
      def yell = column[String]("YELL")

      def id = column[Option[Long]]("ID", O.PrimaryKey)

      def * = (yell :: id :: HNil).mappedWith(Generic[Pirate])
    }

    object Pirates extends TableQuery(tag => new Pirates(tag, "pirate"))

    class Ponds(tag: Tag, slickextTbName: String) extends Table[Pond](tag, slickextTbName) {
      def name = column[String]("NAME")

      def depth = column[Int]("DEPTH")

      def color = column[Double]("COLOR")

      def id = column[Option[Long]]("ID", O.PrimaryKey)

      /**
       * Generic[Pond] matches by position, so these columns must follow Pond's field order and
       * types for mappedWith to compile.
       */
      def * = (name :: depth :: color :: id :: HNil).mappedWith(Generic[Pond])
    }

    object Ponds extends TableQuery(tag => new Ponds(tag, "pond"))

    override val tableQuerys = List(Pirates, Ponds)
    override val tables = Map(
      no.obderex.kvarg.util.lowerFirstChar(classOf[Pirate].getSimpleName) -> Pirates,
      no.obderex.kvarg.util.lowerFirstChar(classOf[Pond].getSimpleName) -> Ponds)
  }

}
