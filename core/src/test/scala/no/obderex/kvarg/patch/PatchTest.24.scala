// Part of the object PatchTest. It shows forty accessors that each fetch a
// cached linkage cell by number, link a call site when the cell is missing, and invoke its target.
// Members used here but declared in other parts:
//   private def handle99(): MethodHandle
//   private def type199(): MethodType
//   private final class Linkage
package no.obderex.kvarg.patch

import java.lang.invoke._

/**
 * Each siteN accessor follows one pattern: look up cell N+100, link on a miss, then invoke. The
 * accessors differ only in the cell number and the last argument to Linkage.site; the handle, the
 * name "apply" and the type are shared.
 */
object PatchTest {
  /**
   * site651 pairs cell 751 with "sluff". Eight accessors in this part pass "sluff": 651, 655, 656,
   * 667, 668, 677, 682 and 683. Each keeps its own cell, so editing the string here changes only
   * the link for 751, and only while that cell is still missing.
   */
  private def site651: Symbol = {
    // Cell numbers run 100 above the method suffix: site651 reads 751 and site690 reads 790. Each
    // accessor needs its own number, the same in the get and in both keep calls. Reusing another
    // accessor's number would hand this accessor the site linked for the other one, with that
    // one's last argument.
    var x = Linkage.cells.get(751)
    // The null check and keep are not one atomic step, so two threads can both miss and both link
    // number 751. Each thread then uses whatever keep returns, not the site it built itself.
    if (null == x) {
      // The try covers the whole keep call, not just Linkage.site. A LinkageError thrown while
      // evaluating handle99(), type199(), the lookup or keep itself is also caught below and
      // recorded for cell 751.
      try {
        // MethodHandles.lookup is caller-sensitive, so it must run here for the lookup to carry
        // PatchTest's access. Moving it into a shared helper in another class would link with that
        // class's rights instead. handle99() and type199() are evaluated only on a miss, once per
        // linking attempt.
        x = Linkage.keep(751, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "sluff"), null)
      } catch {
        // Only LinkageError is caught here: it goes to keep with a null site instead of being
        // thrown from this method. The call below then works from that cell through x.get. Any
        // other exception from linking leaves this method with nothing kept, so the next call
        // tries to link again.
        case error: LinkageError =>
          // This second keep runs inside the catch handler, outside any try, so anything it throws
          // leaves site651 directly and never reaches Linkage.pass.
          x = Linkage.keep(751, null, error)
      }
    }
    // invokeExact needs the call's type to match the target's type exactly. The ascription to
    // Symbol makes the call type ()Symbol. Dropping it, or widening it to Any, makes the call
    // return Object, and the call then fails with WrongMethodTypeException unless the target also
    // returns Object. getTarget is read on every call, so a new target set on the site takes
    // effect at once.
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      // Everything thrown by x.get, the cast or the target itself passes through Linkage.pass, and
      // the method throws what pass returns. That includes a ClassCastException if the cell holds
      // something other than a CallSite.
      case t: Throwable =>
        // throw needs a Throwable, so pass must return one. This branch never yields a Symbol, so
        // a failed invoke always ends site651 with an exception.
        throw Linkage.pass(t)
    }
  }

  /**
   * site652 links cell 752 with "xoff", since 652 plus 100 gives 752. The method takes no
   * arguments, so each call on a linked cell runs the same target with nothing passed in.
   */
  private def site652: Symbol = {
    var x = Linkage.cells.get(752)
    // x is a var so that both paths leave the cell in the same local. On a hit it keeps the value
    // from get; on a miss, keep's result replaces the null.
    if (null == x) {
      try {
        // "xoff" is the last argument for eight accessors here: 652, 653, 658, 665, 670, 679, 680
        // and 685.
        x = Linkage.keep(752, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xoff"), null)
      } catch {
        // If keep stores this failure so that a later cells.get(752) returns it, later calls skip
        // linking and reuse the stored failure instead of linking again.
        case error: LinkageError =>
          // The two keep calls mirror each other. The success path passes a site and a null error,
          // and this path passes a null site and the caught error.
          x = Linkage.keep(752, null, error)
      }
    }
    // The invoke has its own try, apart from linking, so an error raised by the target is never
    // taken for a link failure and never reaches keep.
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      // Catching Throwable also takes Errors such as StackOverflowError raised inside the target.
      // They too are handed to Linkage.pass before anything leaves site652.
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * This has the same last argument, "xoff", as site652, but cell 753 is separate, so the two are
   * linked and cached independently.
   */
  private def site653: Symbol = {
    // site653 reads 753 once per call. The hit path never calls keep, so a cell already present
    // under 753 is never overwritten by this accessor.
    var x = Linkage.cells.get(753)
    if (null == x) {
      try {
        x = Linkage.keep(753, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xoff"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(753, null, error)
      }
    }
    // asInstanceOf[CallSite] is checked at run time, so any CallSite subclass kept under 753
    // passes the cast, and its target is then read through the common getTarget.
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * site654 links cell 754 with "baf". It is one of eight accessors passing "baf": 654, 657, 664,
   * 666, 669, 678, 681 and 684.
   */
  private def site654: Symbol = {
    var x = Linkage.cells.get(754)
    if (null == x) {
      try {
        x = Linkage.keep(754, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "baf"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(754, null, error)
      }
    }
    // The call passes no arguments, so the target behind cell 754 must take none. If the site's
    // target has any parameter, this line fails with WrongMethodTypeException rather than failing
    // during linking.
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Worked trace: a first call to site655 finds 755 missing, links with "sluff", keeps the result
   * and invokes. Every later call that finds 755 present goes straight to the invoke.
   */
  private def site655: Symbol = {
    var x = Linkage.cells.get(755)
    if (null == x) {
      try {
        x = Linkage.keep(755, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "sluff"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(755, null, error)
      }
    }
    // The invoke reads the cell from x, not from cells again. A different cell kept under 755 by
    // another thread after this point does not change this call.
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * site656 uses cell 756. Its "sluff" link is built apart from those of site655 and site667,
   * which pass the same string.
   */
  private def site656: Symbol = {
    var x = Linkage.cells.get(756)
    if (null == x) {
      try {
        x = Linkage.keep(756, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "sluff"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(756, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  private def site657: Symbol = {
    var x = Linkage.cells.get(757)
    if (null == x) {
      try {
        // On a miss for 757, Scala evaluates the arguments left to right: handle99(), then the
        // lookup, "apply", type199() and "baf", all before Linkage.site runs.
        x = Linkage.keep(757, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "baf"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(757, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * site658 uses cell 758 with "xoff", since 658 plus 100 gives 758.
   */
  private def site658: Symbol = {
    var x = Linkage.cells.get(758)
    if (null == x) {
      try {
        x = Linkage.keep(758, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xoff"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(758, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * site659 links cell 759 with "pifs", the most common last argument here. Nine accessors pass
   * it: 659, 662, 663, 671, 674, 676, 686, 689 and 690.
   */
  private def site659: Symbol = {
    var x = Linkage.cells.get(759)
    if (null == x) {
      try {
        x = Linkage.keep(759, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "pifs"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(759, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * site660 links cell 760 with "iggy". Seven accessors pass "iggy": 660, 661, 672, 673, 675, 687
   * and 688.
   */
  private def site660: Symbol = {
    var x = Linkage.cells.get(760)
    if (null == x) {
      try {
        x = Linkage.keep(760, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "iggy"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(760, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * site661 uses cell 761. It shares "iggy" with site660 but not its cell, so a link failure
   * recorded for 760 has no effect on this accessor.
   */
  private def site661: Symbol = {
    var x = Linkage.cells.get(761)
    if (null == x) {
      try {
        x = Linkage.keep(761, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "iggy"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(761, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * site662 uses cell 762 with "pifs", since 662 plus 100 gives 762.
   */
  private def site662: Symbol = {
    var x = Linkage.cells.get(762)
    if (null == x) {
      try {
        x = Linkage.keep(762, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "pifs"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(762, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  private def site663: Symbol = {
    var x = Linkage.cells.get(763)
    if (null == x) {
      try {
        x = Linkage.keep(763, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "pifs"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(763, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  private def site664: Symbol = {
    var x = Linkage.cells.get(764)
    if (null == x) {
      try {
        x = Linkage.keep(764, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "baf"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(764, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Renumbering site665 means changing 765 in all three places together. If get read 765 while
   * keep stored under another number, get would miss on every call and link again each time.
   */
  private def site665: Symbol = {
    var x = Linkage.cells.get(765)
    if (null == x) {
      try {
        x = Linkage.keep(765, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xoff"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(765, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  private def site666: Symbol = {
    var x = Linkage.cells.get(766)
    if (null == x) {
      try {
        x = Linkage.keep(766, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "baf"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(766, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * site667 uses cell 767 with "sluff", since 667 plus 100 gives 767.
   */
  private def site667: Symbol = {
    var x = Linkage.cells.get(767)
    if (null == x) {
      try {
        x = Linkage.keep(767, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "sluff"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(767, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  private def site668: Symbol = {
    var x = Linkage.cells.get(768)
    if (null == x) {
      try {
        x = Linkage.keep(768, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "sluff"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(768, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  private def site669: Symbol = {
    var x = Linkage.cells.get(769)
    if (null == x) {
      try {
        x = Linkage.keep(769, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "baf"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(769, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  private def site670: Symbol = {
    var x = Linkage.cells.get(770)
    if (null == x) {
      try {
        x = Linkage.keep(770, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xoff"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(770, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * The LinkageError catch guards only the linking try. A LinkageError thrown by the target itself
   * during the invoke goes to Linkage.pass, not keep, and cell 771 is left as it was.
   */
  private def site671: Symbol = {
    var x = Linkage.cells.get(771)
    if (null == x) {
      try {
        x = Linkage.keep(771, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "pifs"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(771, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  private def site672: Symbol = {
    var x = Linkage.cells.get(772)
    if (null == x) {
      try {
        x = Linkage.keep(772, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "iggy"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(772, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  private def site673: Symbol = {
    var x = Linkage.cells.get(773)
    if (null == x) {
      try {
        x = Linkage.keep(773, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "iggy"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(773, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  private def site674: Symbol = {
    var x = Linkage.cells.get(774)
    if (null == x) {
      try {
        x = Linkage.keep(774, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "pifs"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(774, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * site675 is private, so only code inside PatchTest calls it. It uses cell 775 with "iggy".
   */
  private def site675: Symbol = {
    var x = Linkage.cells.get(775)
    if (null == x) {
      try {
        x = Linkage.keep(775, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "iggy"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(775, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  private def site676: Symbol = {
    var x = Linkage.cells.get(776)
    if (null == x) {
      try {
        x = Linkage.keep(776, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "pifs"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(776, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  private def site677: Symbol = {
    var x = Linkage.cells.get(777)
    if (null == x) {
      try {
        x = Linkage.keep(777, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "sluff"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(777, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  private def site678: Symbol = {
    var x = Linkage.cells.get(778)
    if (null == x) {
      try {
        x = Linkage.keep(778, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "baf"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(778, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * site679 uses cell 779 with "xoff", since 679 plus 100 gives 779.
   */
  private def site679: Symbol = {
    var x = Linkage.cells.get(779)
    if (null == x) {
      try {
        x = Linkage.keep(779, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xoff"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(779, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  private def site680: Symbol = {
    var x = Linkage.cells.get(780)
    if (null == x) {
      try {
        x = Linkage.keep(780, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xoff"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(780, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  private def site681: Symbol = {
    var x = Linkage.cells.get(781)
    if (null == x) {
      try {
        x = Linkage.keep(781, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "baf"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(781, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * site682 uses cell 782 with "sluff". It follows the same miss, keep and invoke steps as
   * site651, differing only in that number.
   */
  private def site682: Symbol = {
    var x = Linkage.cells.get(782)
    if (null == x) {
      try {
        x = Linkage.keep(782, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "sluff"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(782, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  private def site683: Symbol = {
    var x = Linkage.cells.get(783)
    if (null == x) {
      try {
        x = Linkage.keep(783, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "sluff"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(783, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  private def site684: Symbol = {
    var x = Linkage.cells.get(784)
    if (null == x) {
      try {
        x = Linkage.keep(784, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "baf"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(784, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * site685 uses cell 785 and is the last of the eight "xoff" accessors in this part.
   */
  private def site685: Symbol = {
    var x = Linkage.cells.get(785)
    if (null == x) {
      try {
        x = Linkage.keep(785, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xoff"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(785, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  private def site686: Symbol = {
    var x = Linkage.cells.get(786)
    if (null == x) {
      try {
        x = Linkage.keep(786, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "pifs"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(786, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  private def site687: Symbol = {
    var x = Linkage.cells.get(787)
    if (null == x) {
      try {
        x = Linkage.keep(787, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "iggy"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(787, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  private def site688: Symbol = {
    var x = Linkage.cells.get(788)
    if (null == x) {
      try {
        x = Linkage.keep(788, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "iggy"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(788, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * site689 uses cell 789 with "pifs". It is linked separately from site690, the next accessor,
   * which passes the same string.
   */
  private def site689: Symbol = {
    var x = Linkage.cells.get(789)
    if (null == x) {
      try {
        x = Linkage.keep(789, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "pifs"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(789, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * site690 closes the run at cell 790. In this part, 751 through 790 are each used by exactly one
   * accessor, so a new accessor needs a number outside that run.
   */
  private def site690: Symbol = {
    var x = Linkage.cells.get(790)
    if (null == x) {
      try {
        x = Linkage.keep(790, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "pifs"), null)
      } catch {
        case error: LinkageError =>
          x = Linkage.keep(790, null, error)
      }
    }
    try {
      (x.get.asInstanceOf[CallSite].getTarget.invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }
}
