/*
 * Expands the @mkRouter[T] annotation at compile time. It reads the type argument T, splits it
 * into its HList element types, and generates one nested object per type, each holding a
 * DomainRouter for that type. It then adds a `mkRouter` value that DomainsRouter builds from an
 * HList of those routers. All of these generated members are appended to the annotated trait,
 * class or object. Expansion aborts unless exactly one such definition is annotated.
 */
package no.obderex.kvarg.http

import no.obderex.kvarg.util.Common

import scala.reflect.macros.whitebox

class mkRouterImpl(val c0: whitebox.Context) extends Common(c0) {
  import c.universe.{Block => _, Ident => _, _}

  def impl(annottees: c.Expr[Any]*): c.Expr[Any] = {
    println("mkRouter macro")
    annottees.map(_.tree) match {
      // A class with its companion, or any second annottee, falls through to the abort at the end.
      case (tpeDef: ImplDef) :: Nil =>
        // The annotation's type argument is the HList of domain types to route
        val paramTypeTree = c.macroApplication match {
          case q"new $annotation[$paramType].$method(..$args)" => paramType
          case x@_ => c.abort(c.enclosingPosition, s"It's not going very well at all 2: $x")
        }

        val pType: Type = typeOfTree(paramTypeTree)

        val domains = extractHListTypes(pType).reverse

        val (drs, routerRefs) = domains.map { pt ⇒
          // Only the last dotted segment is used, so a.b.User yields object UserDomainRouter and
          // DomainRouter[User]; that short name must resolve where the annotation is used.
          val tpeName = pt.toString.split('.').reverse.head
          val trmName = TermName(tpeName + "DomainRouter")
          val tpe = TypeName(tpeName)
          val innerModuleDef =
            q"""
            object ${trmName} {
              val router = DomainRouter[$tpe]
            }
            """
          val routerRef = q"${trmName}.router"
          (innerModuleDef, routerRef)
        }.unzip

        // Reversing and then prepending keeps the order of domains: refs [X, Y] fold to X :: Y ::
        // HNil.
        val routerRefsHList = routerRefs
          .reverse
          .foldLeft(q"shapeless.HNil": Tree) { (list, sel) ⇒
            q"$sel :: $list"
          }

        val mkDomainsRouter =
          q"DomainsRouter[$paramTypeTree]($routerRefsHList)"

        val body = q"""
          import no.obderex.kvarg.util.{DomainsRouter, DomainRouter}
          import no.obderex.kvarg.patch
          import no.obderex.kvarg.json.Codec._
          import io.circe._
          import akka.actor.{Actor, ActorLogging}
          import akka.http.scaladsl.server.Route
          import akka.stream.ActorMaterializer
          import akka.util.Timeout
          import shapeless._

          ..${drs}

          val mkRouter = $mkDomainsRouter
        """

        // Append the generated definitions to the annotated trait, class or object
        val result = tpeDef match {
          // Each case matches only a definition with no type or constructor parameters, and it
          // splices body after the existing statements.
          case q"$mods trait $tpname extends $exts { $self => ..$stats }" =>
            q"$mods trait $tpname extends $exts { $self => ..$stats; ..$body }"
          case q"$mods class $tpname extends $exts { $self => ..$stats }" =>
            q"$mods class $tpname extends $exts { $self => ..$stats; ..$body }"
          case q"$mods object $tpname extends $exts { $self => ..$stats }" =>
            q"$mods object $tpname extends $exts { $self => ..$stats; ..$body }"
          case x@_ => c.abort(c.enclosingPosition, s"@mkRouter takes a trait, class or object without type or constructor parameters: $x")
        }

        c.Expr(result)
      case x@_ => c.abort(c.enclosingPosition, s"It's not going very well at all 1: $x")
    }
  }

}
