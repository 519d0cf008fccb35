/*
 * Expands the @tables annotation on a trait into generated table code. impl checks that one
 * definition is annotated and picks the HList type argument and any constructor arguments out of
 * the annotation call. tablesInfo builds one table class per HList element and rebuilds the trait
 * with the generated code added.
 */
package no.obderex.kvarg.db

import no.obderex.kvarg.util.Common

import scala.reflect.macros.blackbox.Context

class TablesMacroImpl(val c0: Context)
    extends Common(c0) {
    def impl(annottees: c.Expr[Any]*): c.Expr[Any] = {
        import c.universe._
        annottees.map(_.tree) match {
            case (classDef: ClassDef) :: Nil ⇒
                c.macroApplication match {
                    // Annotation written without constructor arguments, so tableInfo gets an empty
                    // list.
                    case q"new $_[$s].$_(..$_)" ⇒
                        tablesInfo(classDef, s)
                    // Annotation with arguments, which are passed through as params.
                    case q"new $_[$s](..$params).$_(..$_)" ⇒
                        tablesInfo(classDef, s, params)
                    case _ ⇒
                        c.abort(c.enclosingPosition, "It's not going very well at all")
                }
            case x ⇒
                c.abort(c.enclosingPosition, s"@tables can only be applied to an object: $x")
        }
    }

    private def tablesInfo(classDef: c.universe.ClassDef, paramTypeTree: c.universe.Tree, params: Seq[c.universe.Tree] = Nil) = {
        import c.universe._
        val pType = typeOfTree(paramTypeTree)
        val pTypeList = extractHListTypes(pType)
        val (origClassNames, tableQuerys, tpeCodes) = pTypeList.map { pt ⇒
            val origType = typeOfTree(pt)
            val origClassName = q"no.obderex.kvarg.util.lowerFirstChar(classOf[${origType.typeSymbol}].getSimpleName)"
            // Takes the last dotted segment of the type name and adds "s", so a.b.User gives the
            // class name Users.
            val tpeSymbol = TypeName(origType.toString.split('.').reverse.head + "s")
            val innerClassDef = q"class $tpeSymbol"
            // A Left from tableInfo makes right.get throw during expansion.
            val tbl = tableInfo(pt, params).right.get
            (origClassName, tpeSymbol.toTermName, genCode(innerClassDef, tbl))
        }.unzip3

        // Only the children of each generated tree are spliced into the trait.
        val tpeCode = tpeCodes.flatMap(_.children)
        // Pairs each lower-first simple class name with its table term.
        val tables = (origClassNames zip tableQuerys).map { case (o, t) ⇒ q"($o, $t)" }
        val tree = classDef match {
            // Only a trait definition matches this pattern.
            case q"$mods trait $tpname extends $exts { $self => ..$stats }" ⇒
                q"""$mods trait $tpname extends $exts { $self =>
                        ..$stats
                        import dbCfg.profile.api._
                        ..$tpeCode
                        override val tableQuerys = List(..$tableQuerys)
                        override val tables = Map(..$tables)
                    }"""
        }

        c.Expr[Nothing](tree)
    }
}
