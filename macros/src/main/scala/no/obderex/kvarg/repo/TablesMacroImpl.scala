/*
 * Expands a trait annotated with tables. Each type in the annotation's HList argument gets a
 * generated class, built by genCode from that type's table settings. The generated members go into
 * the trait after its own statements and after an import of dbCfg.profile.api. The trait's
 * tableQuerys and tables values are then overridden to refer to them.
 */
package no.obderex.kvarg.repo

import no.obderex.kvarg.util.Common

import scala.reflect.macros.blackbox.Context

class TablesMacroImpl(val c0: Context) extends Common(c0) {

  import c.universe._

  def impl(annottees: c.Expr[Any]*) : c.Expr[Any]=
    annottees.map(_.tree) match {
      case (classDef: ClassDef) :: Nil =>
        // the annotation's type argument is the HList of table types
        c.macroApplication match {
          case q"new $tycon[$arg]().$name(..$args)" =>
            val paramTypeTree = arg
            val pType = typeOfTree(paramTypeTree)
            val pTypeList = extractHListTypes(pType)

            val (origClassNames, tableQuerys, tpeCodes) = pTypeList.map { pType =>
              val origType = typeOfTree(pType)
              val origClassName = q"no.obderex.kvarg.util.lowerFirstChar(classOf[${origType.typeSymbol}].getSimpleName)"
              // For a type a.b.Person, the generated class is named Persons.
              val tpeSymbol = TypeName(origType.toString.split('.').reverse.head + "s")
              val innerClassDef =
                q"""class $tpeSymbol extends AnyRef"""
              // If the settings cannot be read, right.get throws, failing the expansion.
              val tbl = tableInfo(pType).right.get
              (origClassName, tpeSymbol.toTermName, genCode(innerClassDef, tbl))
            }.unzip3

            // Each generated tree is flattened to its child trees so they sit directly in the
            // trait body.
            val tpeCode = tpeCodes.flatMap(_.children)

            val tables = origClassNames.zip(tableQuerys).map { case (o, t) => q"($o, $t)" }

            val tree = classDef match {
              case q"$mods trait $tpname extends $exts { $self => ..$stats }" =>
                q"""$mods trait $tpname extends $exts { $self =>
                    ..$stats
                    import dbCfg.profile.api._
                    ..$tpeCode
                    override val tableQuerys = List(..$tableQuerys)
                    override val tables = Map(..$tables)
                }"""
            }
            c.Expr(tree)
          case _ =>
            c.abort(c.enclosingPosition, s"It's not going very well at all")
        }
      case notClassDef =>
        c.abort(c.enclosingPosition, s"@tables can only be applied to an object: $notClassDef")
    }


}
