/*
 * Holds a test Slick database mixin whose tables read the same fish rows in several shapes. DbImpl
 * needs Prop and Cfg mixed in, loads its JdbcProfile configuration when constructed, and maps rows
 * either to Fesk through slickless or to Patch through Patcher's option conversions.
 */
package no.obderex.kvarg.repo

import com.typesafe.config.{Config, ConfigFactory}
import no.obderex.kvarg.patch
import shapeless.{Generic, HNil}
import slick.basic.DatabaseConfig
import slick.jdbc.JdbcProfile
import slickless._

object TableTest {
  trait Prop {
    def dbType: String
  }

  trait Cfg {
    def config: Config
  }

  trait DbImpl extends no.obderex.kvarg.db.Db {
    this: Prop with Cfg =>

    println("Loading Db")
    /**
     * An empty path reads the settings from the root of ConfigFactory.defaultOverrides, which
     * holds the JVM system properties.
     */
    override val dbCfg: DatabaseConfig[JdbcProfile] = DatabaseConfig.forConfig[JdbcProfile]("", ConfigFactory.defaultOverrides)
    import dbCfg.profile.api._

    class Fesks(tag: Tag, slickextTbName: String) extends Table[Fesk](tag, slickextTbName) {
      def species = column[String]("SPECIES")
      def nFins = column[Int]("N_FINS")
      /**
       * slickless maps the HList of columns to Fesk through its shapeless Generic.
       */
      def * = (species :: nFins :: HNil).mappedWith(Generic[Fesk])
    }
    object Fesks extends TableQuery[Fesks](new Fesks(_, "fesk"))

    class Fesks2(tag: Tag, slickextTbName: String) extends Table[patch.Patch[Fesk]](tag, slickextTbName) {
      def species = column[Option[String]]("species")
      def nFins = column[Option[Int]]("n_fins")
      /**
       * Every column is an Option, so fromOptions and toOptions convert between the option HList
       * and a Patch of Fesk.
       */
      def * = (species :: nFins :: HNil) <> (patch.Patcher[Fesk].fromOptions, patch.Patcher[Fesk].toOptions)
    }
    object Fesks2 extends TableQuery[Fesks2](new Fesks2(_, "fesk"))

    class Fesks3(tag: Tag, slickextTbName: String) extends Table[patch.Patch[Fesk]](tag, slickextTbName) {
      def species = column[Option[String]]("SPECIES")
      def nFins = column[Option[Int]]("N_FINS")
      def * = (species :: nFins :: HNil) <> (patch.Patcher[Fesk].fromOptions, patch.Patcher[Fesk].toOptions)
    }
    object Fesks3 extends TableQuery[Fesks3](new Fesks3(_, "fesk"))

    /**
     * The four Fesk queries all target table fesk and differ only in column-name case and in
     * Option versus plain columns.
     */
    class Fesks4(tag: Tag, slickextTbName: String) extends Table[Fesk](tag, slickextTbName) {
      def species = column[String]("species")
      def nFins = column[Int]("n_fins")
      def * = (species :: nFins :: HNil).mappedWith(Generic[Fesk])
    }
    object Fesks4 extends TableQuery[Fesks4](new Fesks4(_, "fesk"))

    /**
     * Inside DbImpl this class shadows the repo CodecsFesk, so the row type carries its full
     * package path.
     */
    class CodecsFesk(tag: Tag, slickextTbName: String) extends Table[patch.Patch[no.obderex.kvarg.repo.CodecsFesk]](tag, slickextTbName) {
      def species = column[Option[String]]("species")
      def nFins = column[Option[Int]]("n_fins")
      def * = (species :: nFins :: HNil) <> (patch.Patcher[no.obderex.kvarg.repo.CodecsFesk].fromOptions, patch.Patcher[no.obderex.kvarg.repo.CodecsFesk].toOptions)
    }
    object CodecsFesk extends TableQuery[CodecsFesk](new CodecsFesk(_, "codecs_fesk"))

  }
}
