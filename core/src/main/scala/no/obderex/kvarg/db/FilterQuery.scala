/*
 * Turns a `Filter` tree over a record type `F` into a Slick `filter` on a table query. The
 * implicit `fq` derives the per-field Slick column types and option mappers from `F`'s
 * `LabelledGeneric` fields and keys them by field symbol. Its `apply` walks the filter
 * recursively: And and Or nodes fold their children, and each field comparison becomes a column
 * comparison against a literal. The column is found by reflection as the table member with the
 * field's name. `FilterQuery.apply` summons the derived instance.
 */
package no.obderex.kvarg.db

import no.obderex.kvarg.filter._
import no.obderex.kvarg.util.{NestedUnwraps, hlistToList}
import shapeless.{HList, LabelledGeneric}
import slick.ast.{BaseTypedType, TypedType}
import slick.basic.DatabaseConfig
import slick.jdbc.JdbcProfile
import slick.lifted
import slick.relational.RelationalTableComponent
import shapeless.ops.hlist.LiftAll
import shapeless.ops.hlist
import shapeless.ops.record.UnzipFields

import scala.language.{existentials, implicitConversions}

trait FilterQuery[F] {
  val dbCfg: DatabaseConfig[JdbcProfile]

  def apply[T <: RelationalTableComponent#Table[F]](f: Filter[F], tq: dbCfg.profile.api.Query[T, F, Seq], pk: String = "id"): dbCfg.profile.api.Query[T, F, Seq]
}

object FilterQuery {
  /**
   * Derives the per-field column types and option mappers for F from its LabelledGeneric fields,
   * so that a filter's field names find the table's columns.
   */
  implicit def fq[F, Fields <: HList, Keys <: HList, Values <: HList, Unwraps <: HList, TypedTypes <: HList, BaseTypedTypes <: HList, OptionMapper2s <: HList](
                                                                                                                                                           implicit
                                                                                                                                                             dbCfg0: DatabaseConfig[JdbcProfile],
                                                                                                                                                             lg: LabelledGeneric.Aux[F, Fields],
                                                                                                                                                             uz: UnzipFields.Aux[Fields, Keys, Values],
                                                                                                                                                             nu: NestedUnwraps.Aux[Values, Unwraps],
                                                                                                                                                             tts: LiftAll.Aux[TypedType, Values, TypedTypes],
                                                                                                                                                             btts: LiftAll.Aux[BaseTypedType, Unwraps, BaseTypedTypes],
                                                                                                                                                             om2s: hlist.LiftAll.Aux[({type om[T] = lifted.OptionMapper2[T, T, Boolean, T, T, Boolean]
                                                                                                                                                             })#om, Unwraps, OptionMapper2s]
                                                                                                                                                           ): FilterQuery[F] = new FilterQuery[F] {

    override val dbCfg: DatabaseConfig[JdbcProfile] = dbCfg0

    import dbCfg.profile.api._

    // The keys and every instance list come from the same field HList, so zipping them pairs each
    // field's symbol with its own instances by position.
    private val keys = hlistToList[Symbol](uz.keys())

    // This holds the `TypedType` of the field's declared value type and is used to type the
    // comparison literal.
    private val typedTypes = (keys zip hlistToList[TypedType[_]](tts.instances)).toMap

    // This holds the `BaseTypedType` of the unwrapped value type, which the column extension
    // methods need.
    private val baseTypedTypes = (keys zip hlistToList[BaseTypedType[_]](btts.instances)).toMap

    // These option mappers supply the Boolean result typing that `===`, `<` and `>` require as an
    // implicit argument.
    private val optionMapper2s = (keys zip hlistToList[lifted.OptionMapper2[_, _, _, _, _, _]](om2s.instances)).toMap

    // The predicate is built once per row variable `t`, so every field reference resolves against
    // that row's table.
    override def apply[T <: RelationalTableComponent#Table[F]](f: Filter[F], tq: Query[T, F, Seq], pk: String) = tq.filter { t =>
      def repF(f: Filter[F]): Rep[Boolean] = {
        // An empty list gives empty: an empty AndFilter matches all rows, an empty OrFilter none
        def combine(fs: List[Filter[F]], empty: Boolean)(fb: Filter[F] => Rep[Boolean])(red: (Rep[Boolean], Rep[Boolean]) => Rep[Boolean]): Rep[Boolean] =
          // For example, `OrFilter(Nil)` yields `LiteralColumn(false)`, and a single-element
          // `AndFilter` yields just that element's predicate.
          fs.map(fb).reduceOption(red).getOrElse(LiteralColumn(empty))

        f match {
          case AndFilter(fs) => combine(fs, true)(repF)(_ && _)
          case OrFilter(fs) => combine(fs, false)(repF)(_ || _)
          // `key` names the field, and the inner filter `f` applies to that field's column value.
          // The third component is not read here.
          case PartialFilter(key, f, _) =>
            // Nested And and Or filters under one field all test the same column `r`.
            def repV[T](f: Filter[T], r: Rep[T]): Rep[Boolean] = {
              def combineV(fs: List[Filter[T]], empty: Boolean)(fb: Filter[T] => Rep[Boolean])(red: (Rep[Boolean], Rep[Boolean]) => Rep[Boolean]): Rep[Boolean] =
                fs.map(fb).reduceOption(red).getOrElse(LiteralColumn(empty))

              f match {
                case AndFilter(fs) => combineV(fs, true)(repV(_, r))(_ && _)
                case OrFilter(fs) => combineV(fs, false)(repV(_, r))(_ || _)
                case cf: ComparableFilter[T] =>
                  // column type and option mapper are looked up per field key
                  val tpe = baseTypedTypes(key).asInstanceOf[BaseTypedType[T]]
                  val col = columnExtensionMethods(r)(tpe)
                  // For example, a `PartialFilter` keyed `'age` holding a `LessThanFilter` with
                  // value 30 becomes `t.age < 30`, with 30 as a typed literal column.
                  val cmp = new LiteralColumn[T](cf.value)(typedTypes(key).asInstanceOf[TypedType[T]])
                  val om = optionMapper2s(key).asInstanceOf[lifted.OptionMapper2[T, T, Boolean, T, T, Boolean]]
                  cf match {
                    case _: EqualsFilter[T] => col.===(cmp)(om)
                    case _: LessThanFilter[T] => col.<(cmp)(om)
                    case _: GreaterThanFilter[T] => col.>(cmp)(om)
                  }
              }
            }
            // The column is the table's own member of the field's name, which declares its column
            // name (snake case in kvarg's tables) and options.
            val r = t.getClass.getMethod(key.name).invoke(t).asInstanceOf[Rep[Any]]
            repV(f, r)
        }
      }
      repF(f)
    }
  }

  /**
   * Summons the implicit instance, normally the one derived by `fq`, for example
   * `FilterQuery[F].apply(filter, query)`.
   */
  def apply[F](implicit f: FilterQuery[F]): FilterQuery[F] = f
}
