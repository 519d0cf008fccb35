/*
 * Builds, at macro expansion time, a Slick `Table` class and a `TableQuery` companion for a case
 * class named as the annotation's type argument. `extractTableInfo` reads that type and the named
 * annotation arguments into `TableInfo`. `genCode` then keeps the user's class body and adds a
 * column for each case accessor the body doesn't define. It also adds a `*` projection that maps a
 * shapeless HList to the product, or to `Patch` of it when `patch = true`. The `tableName`,
 * `upperCaseFields` and `patch` arguments control naming and the all-optional column mode.
 */
package no.obderex.kvarg.util

import scala.annotation.tailrec
import scala.reflect.macros.blackbox.Context

abstract class Common(val c: Context) {

  import c.universe._

  case class TableInfo(productType: c.universe.Type, productCompanionType: c.universe.Type, productFields: Iterable[c.universe.MethodSymbol], annotationParams: Iterable[c.universe.Tree])

  def genCode(classDef: ClassDef, info: TableInfo) = {
    // Extract table class internals
    val q"..$mods class $tpname[..$tparams] $ctorMods(...$paramss) extends { ..$earlydefns } with ..$parents { $self => ..$stats }" = classDef

    // Generate stuff
    val tableName = Literal(Constant(getTableName(info)))
    // Names of the body's parameterless defs; a field with a matching name gets no generated
    // column, so a user definition replaces it.
    val definedColumns = getDefinedColumns(stats)
    val notDefinedFields = info.productFields.filterNot {
      f => definedColumns.contains(f.name.decodedName.toString)
    }
    val upperCaseFields = getUpperCaseFields(info)
    val patch = getPatch(info)
    val generatedCols = genColumns(info, notDefinedFields, upperCaseFields, patch)
    // The projection lists every case accessor, whether or not it is user-defined, in the order
    // `decls` returns them.
    val allColNames = info.productFields.map(_.name)
    val mapping = genHListMapping(info, allColNames, patch)

    // With `patch`, the row type becomes `Patch[Product]` rather than the product itself.
    def ext = if (patch) typeOfTree(tq"no.obderex.kvarg.patch.Patch[${info.productType}]") else info.productType
    // Generate the table class
    val table = q"""
      $mods class $tpname(tag: Tag, slickextTbName: String) extends Table[$ext](tag, slickextTbName) {
        ..${stats ++ generatedCols.toList}
        import shapeless._
        import slickless._
        $mapping
      }
    """
    // Generate companion object
    val companion =
      // The class takes its name as a constructor argument, and the companion supplies the
      // computed table name.
      q"""
        object ${tpname.toTermName} extends TableQuery[$tpname]((tag: Tag) => new $tpname(tag, $tableName))
      """

    // Return the generated code
    q"{ $table; $companion }"
  }

  def genHListMapping(info: TableInfo, columns: Iterable[c.universe.TermName], patch: Boolean) = {
    val hlist = hlistConcat(columns)
    val pType = info.productType
    val patcher = q"no.obderex.kvarg.patch.Patcher[$pType]"
    // The patch form converts between the HList and the patch type with `<>` and the `Patcher`
    // functions, while the plain form maps through shapeless `Generic`.
    val patchProduct = q"$hlist <> ($patcher.fromOptions, $patcher.toOptions)"
    val notPatchProduct = q"$hlist.mappedWith(Generic[$pType])"
    val product = if (patch) patchProduct else notPatchProduct
    q"def * = $product"
  }

  def genColumns(info: TableInfo, notDefined: Iterable[c.universe.MethodSymbol], upperCaseFields: Boolean, patch: Boolean) = notDefined.map { f =>
    val fName = f.name
    val fType = f.returnType
    val columnName = {
      val snaked = snakify(fName.decodedName.toString)
      if (upperCaseFields) snaked.toUpperCase else snaked
    }
    // This is checked first, so an `id` of `Option[Long]` or `Option[Int]` becomes the primary key
    // even in patch mode.
    if (fName.decodedName.toString == "id" && (fType =:= typeOf[Option[Long]] || fType =:= typeOf[Option[Int]]))
      q"""def $fName = column[$fType]($columnName, O.PrimaryKey)"""
    else if (patch) {
      // In patch mode a non-Option field becomes an `Option` column, and an existing `Option` is
      // left as is, so every column is nullable.
      if (!(fType <:< typeOf[Option[_]]))
        q"""def $fName = column[Option[$fType]]($columnName)"""
      else
        q"""def $fName = column[$fType]($columnName)"""
    } else
      q"""def $fName = column[$fType]($columnName)"""
  }

  def extractTableInfo(macroAppl: Tree): Either[String, TableInfo] = {
    macroAppl match {
      case q"new $_[$paramTypeTree].$_(..$_)" => tableInfo(paramTypeTree)
      // Matches a form with arguments, such as `@table[User](tableName = "users")`.
      case q"new $_[$paramTypeTree](..$params).$_(..$_)" => tableInfo(paramTypeTree, params)
      case _ => Left(c.macroApplication.toString + " illegal macro application, correct usage @table[SomeType]")
    }
  }

  def tableInfo(paramTypeTree: c.universe.Tree, params: Seq[Tree] = Nil): Either[String, TableInfo] = {
    val pType = typeOfTree(paramTypeTree)
    val pCompType = pType.companion
    val pFields = getProductFields(pType)
    Right(TableInfo(pType, pCompType, pFields, params))
  }

  // Helper methods
  def getProductFields(productTpe: Type) = {
    productTpe.decls.collect { case m: MethodSymbol if m.isCaseAccessor => m }
  }

  def getDefinedColumns(defs: Seq[Tree]) = {
    defs.collect { case defDef: DefDef =>
      // Only `def name = expr` fits this pattern, and a def with parameter lists raises a
      // `MatchError` here.
      val q"def $name = $expr" = defDef
      name.decodedName.toString
    }
  }

  def decodeAnnotateParam(param: Tree) = {
    // Arguments must be written as `name = value`, since a positional argument doesn't fit this
    // pattern.
    val q"$fname = $fv" = param
    fname.toString -> fv
  }

  def getTableName(info: TableInfo): String = info.annotationParams
    .map(decodeAnnotateParam)
    .collectFirst {
      // An empty `tableName` falls back to the snake-cased type name, so `UserAccount` gives
      // `user_account`.
      case ("tableName", Literal(Constant(name: String))) if name != "" => name
    }
    .getOrElse(snakify(info.productType.typeSymbol.name.decodedName.toString))

  def getUpperCaseFields(info: TableInfo): Boolean = info.annotationParams
    .map(decodeAnnotateParam)
    .collectFirst {
      case ("upperCaseFields", Literal(Constant(upperCase: Boolean))) => upperCase
    }
    .getOrElse(false)

  def getPatch(info: TableInfo): Boolean = info.annotationParams
    .map(decodeAnnotateParam)
    .collectFirst {
      case ("patch", Literal(Constant(patch: Boolean))) => patch
    }
    .getOrElse(false)

  def hlistConcat[T: Liftable](elems: Iterable[T]): Tree = {
    // Reversing before folding from `HNil` keeps the input order, so `List(a, b)` gives `a :: b ::
    // HNil`.
    elems.toList.reverse.foldLeft(q"HNil": Tree) {
      (list, elem) => q"$elem :: $list"
    }
  }

  /**
   * Type-checks `???` ascribed to the tree to get its `Type`, with aliases expanded.
   */
  def typeOfTree(tree: c.universe.Tree): c.universe.Type = c.typecheck(q"(??? : $tree)").tpe.dealias

  /**
   * The lookbehind skips a leading capital, so `firstName` gives `first_name` and `UserID` gives
   * `user_i_d`.
   */
  def snakify(name: String) = "(?<!^)([A-Z])".r.replaceAllIn(name, "_$1").toLowerCase

  @tailrec
  final def extractHListTypes(hlist: c.universe.Type, acc: List[c.universe.Tree] = Nil): List[c.universe.Tree] = hlist.typeArgs match {
    // Prepending to `acc` reverses the order, so `Int :: String :: HNil` yields `List(String,
    // Int)`.
    case head :: tail :: Nil if tail =:= typeOf[shapeless.HNil] => Liftable.liftType(head) :: acc
    case head :: tail :: Nil => extractHListTypes(tail, Liftable.liftType(head) :: acc)
    case _ => c.abort(c.enclosingPosition, s"Incorrect type args: ${hlist.typeArgs}")
  }

  /**
   * Nests from the left: `List(a, b, c)` gives `{ { a; b }; c }`, and an empty list fails on
   * `head`.
   */
  def foldTrees(trees: List[Tree]) = trees.tail.fold(trees.head) { case (a, b) => q"{ $a; $b }" }
}
