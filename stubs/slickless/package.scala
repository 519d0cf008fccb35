// A stand-in for slickless (Slick shapes for shapeless HLists), which is not published for
// Scala 2.13; written from its callers here against Slick's public Shape API.

import scala.reflect.ClassTag

import shapeless.{::, Generic, HList, HNil}
import slick.lifted.{FlatShapeLevel, MappedProductShape, MappedProjection, Shape, ShapeLevel, ShapedValue}

package object slickless {

  /**
    * The Shape of an HList of columns, e.g. `Rep[Int] :: Rep[String] :: HNil`, whose rows read as
    * `Int :: String :: HNil`. The TypeMapping it adds turns Slick's flat row product into the
    * HList and back.
    */
  final class HListShape[Level <: ShapeLevel, M <: HList, U <: HList, P <: HList](val shapes: Seq[Shape[_ <: ShapeLevel, _, _, _]])
    extends MappedProductShape[Level, HList, M, U, P] {
    def classTag: ClassTag[U] = ClassTag[U](classOf[HList])
    def buildValue(elems: IndexedSeq[Any]): HList = elems.foldRight(HNil: HList)((h, t) => shapeless.::(h, t))
    def copy(shapes: Seq[Shape[_ <: ShapeLevel, _, _, _]]): Shape[Level, _, _, _] = new HListShape[Level, M, U, P](shapes)
    override def getIterator(value: HList): Iterator[Any] = Iterator.unfold(value) {
      case h :: t => Some((h, t))
      case _ => None
    }
    def getElement(value: HList, idx: Int): Any = getIterator(value).drop(idx).next()
  }

  implicit def hnilShape[Level <: ShapeLevel]: HListShape[Level, HNil, HNil, HNil] =
    new HListShape[Level, HNil, HNil, HNil](Vector.empty)

  implicit def hconsShape[Level <: ShapeLevel, M1, M2 <: HList, U1, U2 <: HList, P1, P2 <: HList](
    implicit head: Shape[_ <: Level, M1, U1, P1], tail: HListShape[_ <: Level, M2, U2, P2]
  ): HListShape[Level, M1 :: M2, U1 :: U2, P1 :: P2] =
    new HListShape[Level, M1 :: M2, U1 :: U2, P1 :: P2](head +: tail.shapes)

  implicit final class HListShapedValueOps[M <: HList](val hlist: M) extends AnyVal {
    /** Maps the columns' HList to a case class through its shapeless Generic, like `<>` for tuples. */
    def mappedWith[R: ClassTag, U <: HList](gen: Generic.Aux[R, U])(implicit shape: Shape[_ <: FlatShapeLevel, M, U, _]): MappedProjection[R, U] =
      ShapedValue(hlist, shape) <> (gen.from, (r: R) => Some(gen.to(r)))
  }
}
