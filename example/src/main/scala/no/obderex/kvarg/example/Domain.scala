/*
 * Defines two example models, Author and Book, each with JSON codecs for itself, its patches, its
 * filters and its save replies, and with a field check run when it is saved. Book also has a ref
 * lookup from authorId to Author. ExampleDb derives a table for each model and reads its database
 * settings from the configuration.
 */
package no.obderex.kvarg.example

import io.circe.generic.semiauto.{deriveDecoder, deriveEncoder}
import io.circe.{Decoder, ObjectEncoder}
import no.obderex.kvarg.check.Check
import no.obderex.kvarg.db.{Db, tables}
import no.obderex.kvarg.filter.Filter
import no.obderex.kvarg.message.SaveReply
import no.obderex.kvarg.patch.Patch
import no.obderex.kvarg.refs.RefLookup
import shapeless.labelled.FieldType
import shapeless.tag.@@
import shapeless.{::, HNil}
import slick.basic.DatabaseConfig
import slick.jdbc.JdbcProfile

object checks {
  /**
   * The string is trimmed first, so a value of only spaces also fails.
   */
  val nonBlank: Check[String] = Check((_: String).trim.nonEmpty, "must not be blank")
  /**
   * The current year is read each time the check runs, so a year equal to it passes and the next
   * one fails.
   */
  val notInFuture: Check[Int] = Check((_: Int) <= java.time.Year.now.getValue, "must not be in the future")
}

case class Author(name: String, id: Option[Long] = None)

object Author {
  implicit val decodeAuthor: Decoder[Author] = deriveDecoder
  implicit val encodeAuthor: ObjectEncoder[Author] = deriveEncoder
  implicit val decodePatchAuthor: Decoder[Patch[Author]] = Patch.decodePatch
  implicit val encodePatchAuthor: ObjectEncoder[Patch[Author]] = Patch.encodePatch
  implicit val decodeFilterAuthor: Decoder[Filter[Author]] = {
    import no.obderex.kvarg.filter.decoder._
    // Filters decode in the same shape as patches of the model.
    decodePatchFilter[Author]
  }
  // A save is answered with the reply's fields: data, diff and the check results
  implicit val encodeSaveReplyAuthor: ObjectEncoder[SaveReply[Author]] = {
    import io.circe.generic.auto._
    ObjectEncoder.importedAsObjectEncoder[SaveReply[Author]]
  }.mapJsonObject(_.values.head.asObject.get)

  /**
   * Only name is checked; a blank name fails with the message from nonBlank.
   */
  val check: Check[Author] = Check[Author].apply(name = checks.nonBlank)
}

/** authorId refers to an Author, so saving a book looks that author up */
case class Book(title: String, year: Int, authorId: Long, id: Option[Long] = None)

object Book {
  implicit val decodeBook: Decoder[Book] = deriveDecoder
  implicit val encodeBook: ObjectEncoder[Book] = deriveEncoder
  implicit val decodePatchBook: Decoder[Patch[Book]] = Patch.decodePatch
  implicit val encodePatchBook: ObjectEncoder[Patch[Book]] = Patch.encodePatch
  implicit val decodeFilterBook: Decoder[Filter[Book]] = {
    import no.obderex.kvarg.filter.decoder._
    decodePatchFilter[Book]
  }
  implicit val encodeSaveReplyBook: ObjectEncoder[SaveReply[Book]] = {
    import io.circe.generic.auto._
    ObjectEncoder.importedAsObjectEncoder[SaveReply[Book]]
  }.mapJsonObject(_.values.head.asObject.get)

  /**
   * A Book fails if its title is blank or its year is after the current one.
   */
  val check: Check[Book] = Check[Book].apply(title = checks.nonBlank, year = checks.notInFuture)

  /**
   * The authorId field names the Author it refers to; saving a book looks that author up through
   * this lookup.
   */
  val refs = RefLookup[Book, FieldType[Symbol @@ "authorId", Author] :: HNil]
}

/** One table per model; the database settings are under kvarg.example.db */
@tables[Author :: Book :: HNil] trait ExampleDb extends Db {
  /**
   * Read when the trait is first used; a missing kvarg.example.db path makes the config read
   * throw.
   */
  val dbCfg = DatabaseConfig.forConfig[JdbcProfile]("kvarg.example.db")
}
