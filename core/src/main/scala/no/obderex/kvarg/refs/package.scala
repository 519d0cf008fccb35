/*
 * Resolves the foreign-key fields of a model, or of a patch to it, into the entities they point at
 * by asking one actor per referenced type. Implicit derivation of MkRefLookup checks at compile
 * time that each foreign field exists on Model, is a Long or Option[Long], and names its target
 * type in the Foreign record. ServiceLookup separately turns a record of actor refs into a map
 * from simple type name to actor. Applying an MkRefLookup to that map gives a RefLookup, whose
 * apply extracts the ids, sends Get to each service and collects the replies into Refs.
 */
package no.obderex.kvarg

import akka.actor.ActorRef
import akka.pattern.ask
import akka.util.Timeout
import cats.syntax.option._
import no.obderex.kvarg.message._
import no.obderex.kvarg.patch.Patch
import no.obderex.kvarg.util.RichFutureOps._
import no.obderex.kvarg.util._
import shapeless._
import shapeless.ops.hlist
import shapeless.ops.record._

import scala.concurrent.{ExecutionContext, Future}

package object refs {

  /**
   * asMap holds one entry per looked-up foreign field: Some of the entity or patch returned, or
   * None when no usable reply came.
   */
  trait Refs[Model] {
    def asMap: Map[Symbol, Option[Any]]
  }

  object Refs {
    def empty[Model] = new Refs[Model] {
      val asMap = Map.empty
    }
  }

  object RefLookup {
    /**
     * Summons the derived MkRefLookup, which still needs a service map before it can look anything
     * up.
     */
    def apply[Model, Foreign <: HList](implicit mkRefLookup: MkRefLookup[Model, Foreign]): mkRefLookup.type = mkRefLookup

    /**
     * Resolves nothing, and both overloads return an empty Refs at once.
     */
    def empty[Model, Foreign <: HList] = new RefLookup[Model, Foreign] {
      override def apply(p: Model)(implicit to: Timeout, ec: ExecutionContext) = Future.successful(Refs.empty)

      override def apply(pp: Patch[Model])(implicit to: Timeout, ec: ExecutionContext) = Future.successful(Refs.empty)
    }
  }

  sealed trait RefLookup[Model, Foreign <: HList] {
    def apply(p: Model)(implicit to: Timeout, ec: ExecutionContext): Future[Refs[Model]]

    def apply(pp: Patch[Model])(implicit to: Timeout, ec: ExecutionContext): Future[Refs[Model]]
  }

  /**
   * model and foreignKeys follow from the types alone, while apply binds them to the actors.
   */
  sealed trait MkRefLookup[Model, Foreign <: HList] {
    def model: String

    def foreignKeys: Map[Symbol, Symbol]

    def apply(serviceLookup: Map[Symbol, ActorRef]): RefLookup[Model, Foreign]
  }

  /**
   * Foreign's keys must be distinct fields of Model whose selected types are Long or Option[Long].
   * Each Foreign value type needs a Typeable, used both for its name and for the Get message.
   */
  implicit def mkRefLookup[Model, Foreign <: HList, ModelFields0 <: HList, ModelKeys0 <: HList, ForeignKeys0 <: HList, Overlap0 <: HList, ForeignValues0 <: HList, ForeignValueTypeables <: HList, ForeignValueToKeys0 <: HList](implicit model0: Typeable[Model], modelLG0: LabelledGeneric.Aux[Model, ModelFields0], modelKeys0: Keys.Aux[ModelFields0, ModelKeys0], foreignUnzip0: UnzipFields.Aux[Foreign, ForeignKeys0, ForeignValues0], overlap0: SelectAll.Aux[ModelFields0, ForeignKeys0, Overlap0], distinctForeignKeys0: IsDistinctConstraint[ForeignKeys0], longOrOptionOfLong0: LongOrOptionOfLong[Overlap0], foreignValueToKeys: ToKeys.Aux[ForeignValues0, ForeignValueToKeys0], foreignValueTypeables: hlist.LiftAll.Aux[Typeable, ForeignValues0, ForeignValueTypeables], foreignValueToKeysAreSymbols0: LUBConstraint[ForeignValueToKeys0, Symbol]): MkRefLookup[Model, Foreign] =
    new MkRefLookup[Model, Foreign] {

      val model = typeableToSimpleName(model0)

      // Maps each foreign field to the Symbol of its target type's simple name, so Foreign
      // 'customerId ->> Customer gives 'customerId mapped to the Symbol for Customer. These names
      // are the keys looked up in serviceLookup.
      val foreignKeys = hlistToList[Symbol](foreignUnzip0.keys).zip(hlistToList[Symbol](foreignValueToKeys())).toMap

      def apply(serviceLookup: Map[Symbol, ActorRef]) = {
        // Fails with IllegalArgumentException here, when the RefLookup is built, if any target
        // type has no service, so lookup can index serviceLookup without checking.
        foreignKeys.values.foreach(k => require(serviceLookup.contains(k)))

        // Asks the service of each foreign key for the referenced entity
        def lookup(modelForeigns: Map[Symbol, (Long, Typeable[Any])])(implicit to: Timeout, ec: ExecutionContext): Future[Refs[Model]] = {

          // Sends one ask per foreign id, all in flight together. Future.sequence completes once
          // each has been mapped via mapAll, with t.toOption turning each outcome into an Option.
          Future.sequence(modelForeigns.map { case (k, (v, tt)) =>
            val s = serviceLookup(foreignKeys(k))
            (s ? Get(v.some)(tt)).mapAll(t => k -> t.toOption)
          }).map(res => new Refs[Model] {
            // Complete entities and patches are both kept as the value, and any other reply
            // becomes None for that key.
            val asMap = res.toMap.map {
              case (k, Some(GetReplyComplete(p))) => (k, Some(p))
              case (k, Some(GetReplyPatch(pp))) => (k, Some(pp))
              case (k, _) => (k, None)
            }
          })
        }

        new RefLookup[Model, Foreign] {
          override def apply(p: Model)(implicit to: Timeout, ec: ExecutionContext) = {
            // Pairs each foreign key with its model field value and target Typeable. The zips line
            // up because SelectAll returns fields in Foreign's key order. For example, customerId
            // = 7L and addressId = None give Map('customerId -> (7, tt)).
            val modelForeigns = transformLongOptions(hlistToList[Symbol](foreignUnzip0.keys).zip(hlistToList[Any](overlap0(modelLG0.to(p))).zip(hlistToList[Typeable[Any]](foreignValueTypeables.instances))))

            lookup(modelForeigns)
          }

          override def apply(pp: Patch[Model])(implicit to: Timeout, ec: ExecutionContext) = {
            // Only foreign keys for which pp.get yields a value are looked up, since a patch can
            // leave fields out.
            val modelForeigns = transformLongOptions(hlistToList[Symbol](foreignUnzip0.keys).zip(hlistToList[Typeable[Any]](foreignValueTypeables.instances)).flatMap { case (k, tt) => pp.get[Any](k).map(l => (k, (l, tt))) })

            lookup(modelForeigns)
          }
        }
      }
    }

  /**
   * Witnesses that every element of `L` is a `Long` or an `Option[Long]`.
   */
  trait LongOrOptionOfLong[L <: HList] extends Serializable

  /**
   * The Option[Long] case sits in a lower-priority trait, so a Long head finds the companion's
   * Long instance first without ambiguity.
   */
  trait LongOrOptionOfLongLP {
    /**
     * Inductive case.
     */
    implicit def hlistInstance0[H, T <: HList](implicit bct: LongOrOptionOfLong[T], ev: H =:= Option[Long]): LongOrOptionOfLong[H :: T] =
      new LongOrOptionOfLong[H :: T] {}
  }

  object LongOrOptionOfLong extends LongOrOptionOfLongLP with Serializable {
    def apply[L <: HList](implicit lc: LongOrOptionOfLong[L]): LongOrOptionOfLong[L] = lc

    implicit def hnilInstance: LongOrOptionOfLong[HNil] =
      new LongOrOptionOfLong[HNil] {}

    /**
     * Inductive case.
     */
    implicit def hlistInstance[H, T <: HList](implicit bct: LongOrOptionOfLong[T], ev: H =:= Long): LongOrOptionOfLong[H :: T] =
      new LongOrOptionOfLong[H :: T] {}
  }

  /**
   * Type class computing, for each element type of an `HList`, a `Symbol` of its simple type name.
   */
  trait ToKeys[L <: HList] extends DepFn0 with Serializable {
    type Out <: HList
  }

  object ToKeys extends Serializable {
    def apply[L <: HList](implicit toKeys: ToKeys[L]): toKeys.type = toKeys

    type Aux[L <: HList, Out0 <: HList] = ToKeys[L] {type Out = Out0}

    implicit def hnilToKeys[L <: HNil]: Aux[L, HNil] =
      new ToKeys[L] {
        type Out = HNil

        def apply(): Out = HNil
      }

    /**
     * Builds the list head-first, so Customer :: Address :: HNil gives the Symbols for Customer
     * and Address in that order.
     */
    implicit def hlistToKeys[V, Rest <: HList](implicit toKeysRest: ToKeys[Rest], tt: Typeable[V]): Aux[V :: Rest, Symbol :: toKeysRest.Out] =
      new ToKeys[V :: Rest] {
        type Out = Symbol :: toKeysRest.Out

        def apply(): Out = Symbol(typeableToSimpleName(tt)) :: toKeysRest()
      }
  }

  /**
   * Type class applying `ToKeys` to each element of an `HList` of `HList`s.
   */
  trait ToKeysNested[L <: HList] extends DepFn0 with Serializable {
    type Out <: HList
  }

  object ToKeysNested extends Serializable {
    def apply[L <: HList](implicit toKeysNested: ToKeysNested[L]): toKeysNested.type = toKeysNested

    type Aux[L <: HList, Out0 <: HList] = ToKeysNested[L] {type Out = Out0}

    implicit def hnilToKeysNested[L <: HNil]: Aux[L, HNil] =
      new ToKeysNested[L] {
        type Out = HNil

        def apply(): Out = HNil
      }

    /**
     * Keeps the nesting: each inner HList becomes its own HList of Symbols, so the outer length is
     * unchanged and can be zipped with the services.
     */
    implicit def hlistToKeysNested[V <: HList, Rest <: HList](implicit toKeys: ToKeys[V], toKeysNestedRest: ToKeysNested[Rest]): Aux[V :: Rest, toKeys.Out :: toKeysNestedRest.Out] =
      new ToKeysNested[V :: Rest] {
        type Out = toKeys.Out :: toKeysNestedRest.Out

        def apply(): Out = toKeys() :: toKeysNestedRest()
      }
  }

  sealed trait ServiceLookup[Domains <: HList, Services] {
    def apply(services: Services): Map[Symbol, ActorRef]
  }

  object ServiceLookup {
    def apply[Domains <: HList, Services](implicit serviceLookup: ServiceLookup[Domains, Services]): serviceLookup.type = serviceLookup

    /**
     * Services must be a record whose fields are all ActorRefs, with as many fields as Domains has
     * entries. The n-th service serves every type in the n-th domain HList.
     */
    implicit def serviceLookup[Domains <: HList, Services, ServicesFields <: HList, ServicesKeys <: HList, ServicesValues <: HList, Len <: Nat, DomainsToKeys <: HList, DomainServices <: HList, FlatDomainServices <: HList](implicit domainsAreHLists: LUBConstraint[Domains, HList], servicesFields: LabelledGeneric.Aux[Services, ServicesFields], servicesUnzip: UnzipFields.Aux[ServicesFields, ServicesKeys, ServicesValues], servicesKeysAreSymbols: LUBConstraint[ServicesKeys, Symbol], servicesAreActorRefs: LUBConstraint[ServicesValues, ActorRef], servicesLength: hlist.Length.Aux[ServicesFields, Len], domainsLength: hlist.Length.Aux[Domains, Len], domainToKeys: ToKeysNested.Aux[Domains, DomainsToKeys], domainServices: hlist.Zip.Aux[DomainsToKeys :: ServicesValues :: HNil, DomainServices]): ServiceLookup[Domains, Services] =
      new ServiceLookup[Domains, Services] {
        override def apply(services: Services): Map[Symbol, ActorRef] = {
          val servicesValues = servicesUnzip.values(servicesFields.to(services))

          val domainServices0 = domainServices(domainToKeys() :: servicesValues :: HNil)

          // Flattens to one entry per type name, and if a name appears in two domains, toMap keeps
          // the later service.
          hlistToList[(HList, ActorRef)](domainServices0).flatMap { case (keys, service) =>
            hlistToList[Symbol](keys).map(k => k -> service)
          }.toMap
        }
      }
  }

  // Keeps the entries holding a Long or Some(Long), with the value unwrapped to Long
  private def transformLongOptions(mf: Seq[(Symbol, (Any, Typeable[Any]))]): Map[Symbol, (Long, Typeable[Any])] =
    // Boxed Longs from hlistToList still match l: Long. For example, ('a,(5L,tt)) and
    // ('b,(Some(3L),tt)) give 'a -> 5 and 'b -> 3, while ('c,(None,tt)) is dropped.
    mf.flatMap {
      case (k, (l: Long, tt)) => (k, (l, tt)).some
      case (k, (Some(l: Long), tt)) => (k, (l, tt)).some
      case (_, (None, _)) => None
    }.toMap
}
