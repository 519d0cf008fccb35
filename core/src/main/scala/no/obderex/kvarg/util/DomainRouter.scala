/*
 * Builds the akka-http routes that expose actor-backed services over REST, derived at compile time
 * from type-level lists of models. A DomainsRouter holds one DomainRouter per domain, where a
 * domain is an HList of model types, and each DomainRouter holds one ModelRouter per model;
 * MkDomainRouters and LiftAll find these implicitly. Applied to a record of service ActorRefs, the
 * DomainsRouter pairs each domain with a service by position, serves a combined GET all, and joins
 * every domain route with ~. Each request becomes a message sent with ?? to the paired service
 * actor, and the reply future is completed through circe marshalling.
 */
package no.obderex.kvarg.util

import akka.actor.{Actor, ActorLogging, ActorRef}
import akka.http.scaladsl.marshalling.Marshaller._
import akka.http.scaladsl.marshalling.ToEntityMarshaller
import akka.http.scaladsl.model.StatusCode
import akka.http.scaladsl.model.StatusCodes._
import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.server._
import akka.http.scaladsl.unmarshalling.Unmarshaller._
import akka.http.scaladsl.unmarshalling.{FromEntityUnmarshaller, FromMessageUnmarshaller}
import akka.stream.{ActorMaterializer, Materializer}
import akka.util.Timeout
import de.heikoseeberger.akkahttpcirce.FailFastCirceSupport._
import io.circe.{Decoder, Encoder, ObjectEncoder}
import no.obderex.kvarg.filter.Filter
import no.obderex.kvarg.message.Crud._
import no.obderex.kvarg.message._
import no.obderex.kvarg.model.{HasId, Page}
import no.obderex.kvarg.patch.{Patch, Patcher, Pvalue}
import no.obderex.kvarg.util.AtLeastOnceDelivery._
import no.obderex.kvarg.util.Directives.{getArgs, id, optionalFilter, processGet, processSaveOrUpdate}
import no.obderex.kvarg.json.JsonUtil._
import org.slf4j.LoggerFactory
import shapeless._

sealed trait DomainsRouter[Domains <: HList] {
  def route(actor: Actor with ActorLogging, materializer: ActorMaterializer, timeout: Timeout, page: Option[Page] = None, extra: Option[Any] = None): Route

  /** The patch encoders of all models by model name, as Repos names them in a CometSend */
  def encoders: Map[String, Encoder[Patch[_]]]
}

object DomainsRouter {
  val log = LoggerFactory.getLogger(classOf[DomainsRouter[_]])

  def apply[Domains <: HList](implicit mkDomainsRouter: MkDomainsRouter[Domains]): mkDomainsRouter.type = mkDomainsRouter

  /** The given domain routers, one per domain in Domains' order, as @mkRouter writes them */
  def apply[Domains <: HList](routers: HList): MkDomainsRouter[Domains] = new MkDomainsRouter[Domains] {
    // The order of routers decides which service field each domain is paired with in apply below.
    val domainRouters = hlistToList[DomainRouter[HList]](routers)
  }

  sealed trait MkDomainsRouter[Domains <: HList] {
    def domainRouters: List[DomainRouter[HList]]

    /**
     * Services is read through LabelledGeneric in field declaration order, so the n-th field's
     * ActorRef serves the n-th domain of Domains; prefixedResponses is passed down to every model
     * router.
     */
    def apply[Services, Fields <: HList, Keys <: HList, Values <: HList](services: Services, prefixedResponses: Boolean = false)
      (implicit
       fields: shapeless.LabelledGeneric.Aux[Services, Fields],
       unzip: shapeless.ops.record.UnzipFields.Aux[Fields, Keys, Values]):
    DomainsRouter[Domains] = new DomainsRouter[Domains] {

      private val fields0 = fields.to(services)
      // Field names are used only in the startup log line; the pairing goes by position alone.
      private val keys0 = hlistToList[Symbol](unzip.keys()).map(_.name)
      private val services0 = hlistToList[ActorRef](unzip.values(fields0))
      // Domain routers, service keys and services are paired up by position
      private val domainRouterServices: List[(DomainRouter[HList], ActorRef)] = domainRouters.zip(keys0).zip(services0).map {
        case ((domainRouter, key), value) =>
          log.info(s"Mapping domain router ${domainRouter.name} to service $key")
          (domainRouter, value)
      }
      // Built from every domain router, paired or not, and keyed by model name, so two models with
      // the same simple name keep only the later encoder; the cast lets encoders of different
      // Patch[Model] types share one map.
      val encoders = domainRouters.flatMap(_.modelRouters).map(m => m.name -> m.patchEncoder.asInstanceOf[Encoder[Patch[_]]]).toMap
      private val serviceGetAllReplyEncoders = domainRouterServices.map { case (domainRouter, service) =>
        (service, domainRouter.getAllReplyEncoder)
      }

      override def route(actor: Actor with ActorLogging, materializer: ActorMaterializer, timeout: Timeout, page: Option[Page], extra: Option[Any]): Route = {
        // getAllResult is a def and complete takes its argument by name, so each /all request
        // starts a fresh getAll across the paired services instead of reusing one future.
        def getAllResult =
          getAll(serviceGetAllReplyEncoders: _*)(actor.context.dispatcher, actor.context.system, timeout)

        // The all path is tried before any domain path; the reduce below throws
        // UnsupportedOperationException when no domain was paired with a service.
        path("all") {
          complete {
            getAllResult
          }
        } ~
        domainRouterServices.map { case (domainRouter, service) =>
          domainRouter.route(actor, service, timeout, materializer, page, extra, prefixedResponses)
        }.reduce(_ ~ _)
      }
    }
  }

  object MkDomainsRouter {
    implicit def mkDomainsRouter[Domains <: HList, GetAllReplyDomains <: HList]
    (implicit
     mkDomainRouters: MkDomainRouters[Domains]
    ): MkDomainsRouter[Domains] = new MkDomainsRouter[Domains] {
      // The HList of DomainRouters built at compile time is turned into a list that keeps Domains'
      // order.
      val domainRouters = hlistToList[DomainRouter[HList]](mkDomainRouters())
    }
  }

  trait MkDomainRouters[L <: HList] extends DepFn0 with Serializable {
    type Out <: HList
  }

  object MkDomainRouters extends Serializable {
    def apply[L <: HList](implicit mkDomainRouters: MkDomainRouters[L]): mkDomainRouters.type = mkDomainRouters

    type Aux[L <: HList, Out0 <: HList] = MkDomainRouters[L] {type Out = Out0}

    implicit def hnilMkDomainRouters[L <: HNil]: Aux[L, HNil] =
      new MkDomainRouters[L] {
        type Out = HNil

        def apply(): Out = HNil
      }

    /**
     * Inductive case: for Domains = A :: B :: HNil the compiler needs DomainRouter[A], then
     * recurses for B and ends at hnilMkDomainRouters; Out records DomainRouter[A] ::
     * DomainRouter[B] :: HNil.
     */
    implicit def hlistMkDomainRouters[V <: HList, Rest <: HList](implicit domainRouter: DomainRouter[V], mkDomainRoutersRest: MkDomainRouters[Rest]): Aux[V :: Rest, DomainRouter[V] :: mkDomainRoutersRest.Out] =
      new MkDomainRouters[V :: Rest] {
        type Out = DomainRouter[V] :: mkDomainRoutersRest.Out

        def apply(): Out = domainRouter :: mkDomainRoutersRest()
      }

  }
}

sealed trait DomainRouter[Domain <: HList] {
  def modelRouters: List[ModelRouter[Any]]

  def name: String

  def getAllReplyEncoder: ObjectEncoder[GetAllReply[Domain]]

  def route(actor: Actor with ActorLogging, service: ActorRef, timeout: Timeout, mat: Materializer, page: Option[Page] = None, extra: Option[Any] = None, prefixedResponses: Boolean = false): Route
}

object DomainRouter {
  def apply[Domain <: HList](implicit domainRouter: DomainRouter[Domain]): domainRouter.type = domainRouter

  /**
   * Derived for any Domain whose every model type has a ModelRouter in implicit scope, plus a
   * GetAllReply encoder; Strict keeps shapeless's nested LiftAll search from being cut off by the
   * compiler's divergence check.
   */
  implicit def domainRouter[Domain <: HList, ModelRouters <: HList](implicit
    getAllEnc: ObjectEncoder[GetAllReply[Domain]],
    modelRouters0: Strict[shapeless.ops.hlist.LiftAll.Aux[ModelRouter, Domain, ModelRouters]]
  ): DomainRouter[Domain] =
    new DomainRouter[Domain] {
      val modelRouters = hlistToList[ModelRouter[Any]](modelRouters0.value.instances)
      // The name is the first model's name plus "ss": a domain starting with User is served at GET
      // /Userss. head throws NoSuchElementException for an empty Domain.
      val name: String = modelRouters.head.name + "ss"
      val getAllReplyEncoder: ObjectEncoder[GetAllReply[Domain]] = implicitly

      def route(actor: Actor with ActorLogging, service: ActorRef, timeout: Timeout, mat: Materializer, page: Option[Page], extra: Option[Any], prefixedResponses: Boolean): Route = {
        (get & path(name) & getArgs) { (completes, patches) =>
          complete {
            (service ?? GetAll(completes = completes, patches = patches))(actor.self, actor.context.system, timeout).mapTo[GetAllReply[Domain]]
          }
        } ~
        modelRouters.map(_.route(actor, service, timeout, mat, page, extra, prefixedResponses)).reduce(_ ~ _)
      }
    }
}

sealed trait ModelRouter[Model] {
  def name: String

  def patchEncoder: Encoder[Patch[Model]]

  def route(actor: Actor with ActorLogging, service: ActorRef, timeout: Timeout, mat: Materializer, page: Option[Page] = None, extra: Option[Any] = None, prefixedResponses: Boolean = false): Route
}

object ModelRouter {
  def apply[Model](implicit modelRouter: ModelRouter[Model]): modelRouter.type = modelRouter

  implicit def modelRouter[Model](implicit
                                  enc: Encoder[Model],
                                  dec: Decoder[Model],
                                  penc: Encoder[Patch[Model]],
                                  pdec: Decoder[Patch[Model]],
                                  fdec: Decoder[Filter[Model]],
                                  srEncoder: Encoder[SaveReply[Model]],
                                  unmarsh: FromEntityUnmarshaller[Model],
                                  mapUnmarsh: FromEntityUnmarshaller[Map[String, Model]],
                                  marsh: ToEntityMarshaller[Model],
                                  mapMarsh: ToEntityMarshaller[Map[String, Model]],
                                  pUnmarsh: FromEntityUnmarshaller[Patch[Model]],
                                  mapPunmarsh: FromEntityUnmarshaller[Map[String, Patch[Model]]],
                                  pMarsh: ToEntityMarshaller[Patch[Model]],
                                  mapPmarsh: ToEntityMarshaller[Map[String, Patch[Model]]],
                                  listMarsh: ToEntityMarshaller[List[Model]],
                                  patchListMarsh: ToEntityMarshaller[List[Patch[Model]]],
                                  mapListMarsh: ToEntityMarshaller[Map[String, List[Model]]],
                                  mapPatchListMarsh: ToEntityMarshaller[Map[String, List[Patch[Model]]]],
                                  tt: Typeable[Model],
                                  patcher: Patcher[Model],
                                  hasId: HasId[Model]
                                 ): ModelRouter[Model] = new ModelRouter[Model] {
    // The simple type name is the URL segment, the key of a prefixed body and the key in the
    // encoders map.
    val name = typeableToSimpleName(tt)
    val patchEncoder = penc
    private val plural = name + 's'

    override def route(actor: Actor with ActorLogging, service: ActorRef, timeout: Timeout, mat: Materializer, page: Option[Page], extra: Option[Any], prefixedResponses: Boolean): Route =
      extractRequestContext { ctx =>

        // With prefixed responses the body is a map keyed by the model's simple name
        def extractBody[T](implicit um: FromMessageUnmarshaller[T], mum: FromEntityUnmarshaller[Map[String, T]]): Directive1[T] = {
          // With prefixing on, a body such as {"User": {...}} yields the inner object; a body
          // without that key fails the filter, so the directive rejects and routing moves on.
          prefixedResponses match {
            case true =>
              entity(as[Map[String, T]]).
                filter(_.contains(typeableToSimpleName(tt))).
                map(_.apply(typeableToSimpleName(tt)))
            case _ =>
              entity(as[T])
          }
        }

        // The plural is tried first because string path matching is not bound to segments: "User"
        // would match the start of /Users/5, leave "s/5", and no inner route would match.
        pathPrefix(plural | name) {
          get {
            // The optional filter is read once and passed to both GET branches.
            optionalFilter[Model](fdec) { filterO =>
              // A numeric segment such as /Users/5 becomes Some(5) in the Get message.
              path(LongNumber.?) { id =>
                processGet[Model]((service ?? Get[Model](id, extra, filterO))(actor.self, actor.context.system, timeout), prefixedResponses)
              } ~
              (pathEndOrSingleSlash & getArgs) { (completes, patches) =>
                // A GET on the collection path also carries the completes and patches read by
                // getArgs.
                processGet[Model]((service ?? Get[Model](id = None, extra = extra, filter = filterO, completes = completes, patches = patches))(actor.self, actor.context.system, timeout), prefixedResponses)
              }
            }
          } ~ {
            // Both body directives are built once per request and shared by POST and doPatch.
            val pd = extractBody[Model]
            val ppd = extractBody[Patch[Model]]

            // An id given in the path is written into the patch
            def doPatch(commit: Boolean, stash: Boolean) =
              // When the path carries an id, it is added to the patch's options under 'id,
              // replacing any id in the body, so PUT /Users/5 always updates 5.
              id { id0 =>
                ppd { pp =>
                  val patch = id0 match {
                    case Some(_) =>
                      Patch[Model](pp.poptions + ('id -> Pvalue(id0)), pp.patcher)
                    case _ =>
                      pp
                  }
                  processSaveOrUpdate[Model]((service ?? Update[Model](patch, page, extra, commit, stash))(actor.self, actor.context.system, timeout), prefixedResponses)
                }
              }

            (delete & id.filter(_.nonEmpty).map(_.get)) { id0 =>
              complete {
                (service ?? Delete[Model](id0, page, extra))(actor.self, actor.context.system, timeout).mapTo[DeleteReply[Model]]
                  .map[StatusCode] {
                    // Deleted maps to 204; any other DeleteReply maps to 500, and a failed ask or
                    // mapTo fails the response.
                    case _: Deleted[_] => NoContent
                    case _ => InternalServerError
                  }(actor.context.dispatcher)
              }
            } ~
            parameters('commit.as[Boolean] ? commitDefault, 'stash.as[Boolean] ? stashDefault) { (commit, stash) =>
              post {
                (pathEndOrSingleSlash & pd) { ent =>
                  processSaveOrUpdate[Model]((service ?? Save(ent, page, extra, commit, stash))(actor.self, actor.context.system, timeout), prefixedResponses)
                } ~
                doPatch(commit, stash)
              } ~
              (patch | put) {
                // PATCH and PUT share doPatch, so both send the same Update message.
                doPatch(commit, stash)
              }
            }
          }
        }
      }
  }
}
