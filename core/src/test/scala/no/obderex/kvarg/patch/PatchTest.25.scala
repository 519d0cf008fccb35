// This file shows part of the object PatchTest: a run of linkage sites, each of which
// fetches a cached call site by index and returns the Symbol it resolves to.
// Used here, declared in other parts:
//   private def handle99(): MethodHandle
//   private def type199(): MethodType
//   Linkage
package no.obderex.kvarg.patch

import java.lang.invoke._

/**
 * Each of the forty private methods below links one call site on first use and then calls through
 * it to get a Symbol. A method reads its slot in Linkage.cells by a fixed index. If the slot is
 * null, it builds a site from handle99(), a lookup made in this object, the name "apply",
 * type199() and a short label, then hands either that site or the LinkageError to Linkage.keep.
 * The value in hand is unwrapped with get(), cast to CallSite, and its current target is invoked
 * with no arguments. Any failure in that call goes through Linkage.pass and is rethrown. The
 * methods differ only in their index and label.
 */
object PatchTest {
  /**
   * The cell index is the method's number plus 100, so site691 reads and keeps slot 791. A new
   * site must follow the same offset, or it will reuse another method's slot: site731 would need
   * 831, because 830 already belongs to site730.
   */
  private def site691(): Symbol = {
    // A non-null value skips linking, so handle99(), type199() and Linkage.site run only on the
    // null path.
    var mh = Linkage.cells.get(791)
    if (mh == null) {
      // MethodHandles.lookup() is caller-sensitive, so the lookup passed here carries this
      // object's access rights. The other arguments are handle99(), the name "apply", type199()
      // and the label "iggy".
      try mh = Linkage.keep(791,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "iggy"),
        null)
      catch {
        // Only LinkageError is caught. It reaches keep with a null site, so mh still gets a value.
        // Any other exception from site, handle99() or type199() leaves the method directly and
        // never passes through Linkage.pass.
        case ex: LinkageError => mh = Linkage.keep(791, null, ex)
      }
    }
    // getTarget() is read on every call rather than once, so the call follows whatever target the
    // CallSite holds at that moment.
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      // Catching Throwable routes every failure through Linkage.pass, including a
      // WrongMethodTypeException from invokeExact and anything raised by get(). The method throws
      // whatever pass returns.
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 792 with label "iggy", the same label as site691. The two differ only in the slot they
   * read and keep.
   */
  private def site692(): Symbol = {
    var mh = Linkage.cells.get(792)
    // If two threads both find slot 792 null, each links its own site and uses the value its own
    // keep call returned.
    if (mh == null) {
      try mh = Linkage.keep(792,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "iggy"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(792, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * First "pifs" site, at index 793 (693 + 100).
   */
  private def site693(): Symbol = {
    var mh = Linkage.cells.get(793)
    if (mh == null) {
      try mh = Linkage.keep(793,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "pifs"),
        null)
      catch {
        // On a LinkageError, keep receives 793, a null site and the error. The get() call below
        // then works on whatever keep built from them.
        case ex: LinkageError => mh = Linkage.keep(793, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 794 with "pifs", the same label as site693, one slot higher.
   */
  private def site694(): Symbol = {
    var mh = Linkage.cells.get(794)
    if (mh == null) {
      try mh = Linkage.keep(794,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "pifs"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(794, null, ex)
      }
    }
    // The cast to CallSite comes before getTarget(). If get() returns any other type, the cast
    // throws ClassCastException, which the catch below also sends to pass.
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 795, the third "iggy" site after site691 and site692.
   */
  private def site695(): Symbol = {
    var mh = Linkage.cells.get(795)
    if (mh == null) {
      try mh = Linkage.keep(795,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "iggy"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(795, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 796 with "pifs".
   */
  private def site696(): Symbol = {
    var mh = Linkage.cells.get(796)
    if (mh == null) {
      try mh = Linkage.keep(796,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "pifs"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(796, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * First "sluff" site, at index 797.
   */
  private def site697(): Symbol = {
    var mh = Linkage.cells.get(797)
    if (mh == null) {
      try mh = Linkage.keep(797,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "sluff"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(797, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * First "xoff" site, at index 798. site699 uses the same label with slot 799.
   */
  private def site698(): Symbol = {
    var mh = Linkage.cells.get(798)
    if (mh == null) {
      try mh = Linkage.keep(798,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "xoff"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(798, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 799 with "xoff". Each method has its own slot, so this one links separately from
   * site698.
   */
  private def site699(): Symbol = {
    var mh = Linkage.cells.get(799)
    if (mh == null) {
      try mh = Linkage.keep(799,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "xoff"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(799, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Worked index: 700 + 100 = 800. This is the first "baf" site.
   */
  private def site700(): Symbol = {
    var mh = Linkage.cells.get(800)
    if (mh == null) {
      try mh = Linkage.keep(800,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "baf"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(800, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 801 with "sluff".
   */
  private def site701(): Symbol = {
    var mh = Linkage.cells.get(801)
    if (mh == null) {
      try mh = Linkage.keep(801,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "sluff"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(801, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 802 with "sluff", next to site701. Both use the same label but link and keep in separate
   * slots.
   */
  private def site702(): Symbol = {
    var mh = Linkage.cells.get(802)
    if (mh == null) {
      try mh = Linkage.keep(802,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "sluff"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(802, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 803 with "baf".
   */
  private def site703(): Symbol = {
    var mh = Linkage.cells.get(803)
    if (mh == null) {
      try mh = Linkage.keep(803,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "baf"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(803, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 804 with "xoff".
   */
  private def site704(): Symbol = {
    var mh = Linkage.cells.get(804)
    if (mh == null) {
      try mh = Linkage.keep(804,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "xoff"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(804, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 805 with "pifs".
   */
  private def site705(): Symbol = {
    var mh = Linkage.cells.get(805)
    if (mh == null) {
      try mh = Linkage.keep(805,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "pifs"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(805, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 806 with "iggy".
   */
  private def site706(): Symbol = {
    var mh = Linkage.cells.get(806)
    if (mh == null) {
      try mh = Linkage.keep(806,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "iggy"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(806, null, ex)
      }
    }
    // invokeExact is called with no arguments, so the target the CallSite holds must take none.
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 807 with "iggy", right after site706.
   */
  private def site707(): Symbol = {
    var mh = Linkage.cells.get(807)
    if (mh == null) {
      try mh = Linkage.keep(807,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "iggy"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(807, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 808 with "pifs".
   */
  private def site708(): Symbol = {
    var mh = Linkage.cells.get(808)
    if (mh == null) {
      try mh = Linkage.keep(808,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "pifs"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(808, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 809 with "xoff".
   */
  private def site709(): Symbol = {
    var mh = Linkage.cells.get(809)
    if (mh == null) {
      try mh = Linkage.keep(809,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "xoff"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(809, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 810 with "baf".
   */
  private def site710(): Symbol = {
    var mh = Linkage.cells.get(810)
    if (mh == null) {
      try mh = Linkage.keep(810,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "baf"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(810, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 811 with "sluff".
   */
  private def site711(): Symbol = {
    var mh = Linkage.cells.get(811)
    if (mh == null) {
      try mh = Linkage.keep(811,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "sluff"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(811, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 812 with "sluff", paired with site711.
   */
  private def site712(): Symbol = {
    var mh = Linkage.cells.get(812)
    if (mh == null) {
      try mh = Linkage.keep(812,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "sluff"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(812, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 813 with "baf".
   */
  private def site713(): Symbol = {
    var mh = Linkage.cells.get(813)
    if (mh == null) {
      try mh = Linkage.keep(813,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "baf"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(813, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 814 with "xoff".
   */
  private def site714(): Symbol = {
    var mh = Linkage.cells.get(814)
    if (mh == null) {
      try mh = Linkage.keep(814,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "xoff"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(814, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 815 with "pifs".
   */
  private def site715(): Symbol = {
    var mh = Linkage.cells.get(815)
    if (mh == null) {
      try mh = Linkage.keep(815,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "pifs"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(815, null, ex)
      }
    }
    // Once slot 815 holds a value, later calls reach this line without calling Linkage.site again.
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 816 with "baf".
   */
  private def site716(): Symbol = {
    var mh = Linkage.cells.get(816)
    if (mh == null) {
      try mh = Linkage.keep(816,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "baf"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(816, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 817 with "xoff".
   */
  private def site717(): Symbol = {
    var mh = Linkage.cells.get(817)
    if (mh == null) {
      try mh = Linkage.keep(817,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "xoff"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(817, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 818 with "baf".
   */
  private def site718(): Symbol = {
    var mh = Linkage.cells.get(818)
    if (mh == null) {
      try mh = Linkage.keep(818,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "baf"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(818, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 819 with "sluff".
   */
  private def site719(): Symbol = {
    var mh = Linkage.cells.get(819)
    if (mh == null) {
      try mh = Linkage.keep(819,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "sluff"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(819, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 820 with "sluff", paired with site719.
   */
  private def site720(): Symbol = {
    var mh = Linkage.cells.get(820)
    if (mh == null) {
      try mh = Linkage.keep(820,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "sluff"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(820, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 821 with "baf".
   */
  private def site721(): Symbol = {
    var mh = Linkage.cells.get(821)
    if (mh == null) {
      try mh = Linkage.keep(821,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "baf"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(821, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 822 with "xoff", the last of the seven "xoff" sites.
   */
  private def site722(): Symbol = {
    var mh = Linkage.cells.get(822)
    if (mh == null) {
      try mh = Linkage.keep(822,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "xoff"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(822, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 823 with "pifs".
   */
  private def site723(): Symbol = {
    var mh = Linkage.cells.get(823)
    if (mh == null) {
      try mh = Linkage.keep(823,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "pifs"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(823, null, ex)
      }
    }
    // An exception from the target itself is also caught below and rethrown through pass.
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 824 with "iggy".
   */
  private def site724(): Symbol = {
    var mh = Linkage.cells.get(824)
    if (mh == null) {
      try mh = Linkage.keep(824,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "iggy"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(824, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 825 with "iggy", paired with site724.
   */
  private def site725(): Symbol = {
    var mh = Linkage.cells.get(825)
    if (mh == null) {
      try mh = Linkage.keep(825,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "iggy"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(825, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 826 with "pifs".
   */
  private def site726(): Symbol = {
    var mh = Linkage.cells.get(826)
    if (mh == null) {
      try mh = Linkage.keep(826,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "pifs"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(826, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 827 with "iggy", the last of the eight "iggy" sites.
   */
  private def site727(): Symbol = {
    var mh = Linkage.cells.get(827)
    if (mh == null) {
      try mh = Linkage.keep(827,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "iggy"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(827, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 828 with "pifs", the last of the nine "pifs" sites.
   */
  private def site728(): Symbol = {
    var mh = Linkage.cells.get(828)
    if (mh == null) {
      try mh = Linkage.keep(828,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "pifs"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(828, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 829 with "sluff", the last of the eight "sluff" sites.
   */
  private def site729(): Symbol = {
    var mh = Linkage.cells.get(829)
    if (mh == null) {
      try mh = Linkage.keep(829,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "sluff"),
        null)
      catch {
        case ex: LinkageError => mh = Linkage.keep(829, null, ex)
      }
    }
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
  /**
   * Index 830 with "baf". This is the final method and uses the highest slot here, 730 + 100.
   */
  private def site730(): Symbol = {
    var mh = Linkage.cells.get(830)
    if (mh == null) {
      try mh = Linkage.keep(830,             Linkage.site(handle99(),
             MethodHandles.lookup(),
             "apply",
             type199(),
             "baf"),
        null)
      catch {
        // As in every method, a LinkageError is kept under this method's own index, 830, not under
        // a shared one.
        case ex: LinkageError => mh = Linkage.keep(830, null, ex)
      }
    }
    // Like the others, this returns the Symbol only if the target's result casts to Symbol.
    // Otherwise the ClassCastException goes to pass.
    try return mh.get().asInstanceOf[CallSite].getTarget().invokeExact().asInstanceOf[Symbol]
    catch {
      case ex: Throwable => throw Linkage.pass(ex)
    }
  }
}
