/*
 * Hands out Symbol values through 39 private methods that each run the same two steps: read a
 * shared cell in Linkage.cells, link a call site through Linkage.site only when that cell reads
 * null, then call the site's current target with no arguments and cast the result to Symbol.
 * Linking always passes handle99(), a lookup made in this object, the method name "apply",
 * type199() and one of five names: xoff is used by eight sites, baf by six, sluff by eight, pifs
 * by nine and iggy by eight. Linkage.keep is given either the linked site or the LinkageError, and
 * the value keep returns is what the method goes on to use. Failures while invoking are routed
 * through Linkage.pass before they leave a method, and the object itself has no fields.
 */
package no.obderex.kvarg.patch

import java.lang.invoke.{CallSite, MethodHandles}

/**
 * Holds 39 private call sites, site731 to site769, each cached under its own number in
 * Linkage.cells, 831 to 869. Every site is built the same way and differs only in the cell number
 * and the last string passed to Linkage.site.
 */
object PatchTest {

  // Each site links its symbol call site once and caches it, or the linkage error, in Linkage.cells.
  private def site731: Symbol = {
    // The cell number is the method's number plus 100, so site731 reads cell 831. Linkage.cells is
    // shared across Linkage's callers, so a number reused anywhere else would hand back this
    // site's cached entry, or this site's stored error.
    var linked = Linkage.cells.get(831)
    // This check is not guarded by a lock. Two threads that both see null will both call
    // Linkage.site, and each goes on with whatever Linkage.keep returns to it.
    if (linked eq null) {
      // MethodHandles.lookup() is called here so that the lookup carries PatchTest's own access
      // rights. Only LinkageError is caught and stored. Any other throwable from Linkage.site
      // escapes before Linkage.keep runs, leaves the cell empty, and lets the next call try
      // linking again.
      try linked = Linkage.keep(831, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "xoff"), null)
      catch { case error: LinkageError => linked = Linkage.keep(831, null, error) }
    }
    // invokeExact takes no arguments here and needs the target's type to match the call exactly. A
    // mismatch throws WrongMethodTypeException, which is caught below like any other failure.
    // Because the catch takes every Throwable, each failure, whether from get(), the cast or the
    // target itself, leaves this method only as whatever Linkage.pass returns.
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * This reuses the "xoff" name from site731 but keeps its own cell, 832. The two sites link and
   * cache independently, so a failure in one is not seen by the other.
   */
  private def site732: Symbol = {
    // This is cell 832, the number of site732 plus 100. It must stay distinct from the other
    // numbers in 831 to 869.
    var linked = Linkage.cells.get(832)
    // A cell that already holds an entry, linked site or stored error, skips this branch, so
    // linking for 832 runs again only while the cell reads null.
    if (linked eq null) {
      // handle99() and type199() are evaluated inside the try, before Linkage.site starts, so a
      // LinkageError raised while building either argument is stored in cell 832 just like one
      // raised by the linking itself.
      try linked = Linkage.keep(832, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "xoff"), null)
      catch { case error: LinkageError => linked = Linkage.keep(832, null, error) }
    }
    // A ClassCastException, from the CallSite cast or from the Symbol cast of the target's result,
    // gets no special case: the Throwable case below hands it to Linkage.pass like any other
    // failure.
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site733 owns cell 833, since 733 plus 100 is 833, and its body matches site731 except for that
   * number and the "baf" name.
   */
  private def site733: Symbol = {
    // The cell is read on every call, not only the first, so each call makes one lookup in the
    // shared Linkage.cells before it can invoke anything.
    var linked = Linkage.cells.get(833)
    // The null check tests the local copy taken from the cell, so an entry another thread stores
    // after that read is not seen until the next call.
    if (linked eq null) {
      // This is the first site linked with "baf". Sites 736, 747, 750, 757 and 760 use the same
      // name but each has its own cell.
      try linked = Linkage.keep(833, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "baf"), null)
      catch { case error: LinkageError => linked = Linkage.keep(833, null, error) }
    }
    // getTarget is read on each call instead of being kept, so if the linked site is a
    // MutableCallSite or VolatileCallSite whose target is later changed, the next call runs the
    // new target.
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site734 owns cell 834 and starts the sluff group; its neighbour site735 uses the same name
   * with the next cell, 835.
   */
  private def site734: Symbol = {
    var linked = Linkage.cells.get(834)
    // Nothing in this branch marks the cell as in progress, so re-entering site734 from inside
    // Linkage.site would find cell 834 still null and start linking again.
    if (linked eq null) {
      // This is the first site linked with "sluff". It is shared with 735, 744, 748, 749, 758, 759
      // and 769, each cached separately.
      try linked = Linkage.keep(834, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "sluff"), null)
      catch { case error: LinkageError => linked = Linkage.keep(834, null, error) }
    }
    // If the entry's get() returns null, casting that null to CallSite yields null and getTarget
    // throws a NullPointerException, which the Throwable case sends through Linkage.pass.
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site735 is the second sluff site; 735 plus 100 gives cell 835, right after site734's cell 834.
   */
  private def site735: Symbol = {
    var linked = Linkage.cells.get(835)
    if (linked eq null) {
      // On success the error argument of Linkage.keep is null, and on failure the site argument is
      // null; the catch below builds the second form.
      try linked = Linkage.keep(835, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "sluff"), null)
      catch { case error: LinkageError => linked = Linkage.keep(835, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site736 is the second baf site and reads cell 836, with two sluff sites between it and
   * site733.
   */
  private def site736: Symbol = {
    var linked = Linkage.cells.get(836)
    if (linked eq null) {
      // Because Linkage.keep sits inside the try, a LinkageError thrown by keep itself, not only
      // by Linkage.site, lands in the catch and leads to a second keep call for 836 carrying that
      // error.
      try linked = Linkage.keep(836, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "baf"), null)
      catch { case error: LinkageError => linked = Linkage.keep(836, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site737 is the third xoff site, after site731 and site732, and reads cell 837.
   */
  private def site737: Symbol = {
    var linked = Linkage.cells.get(837)
    if (linked eq null) {
      // LinkageError covers subclasses such as NoClassDefFoundError and BootstrapMethodError, so
      // those are handed to keep rather than escaping, while an ordinary runtime exception from
      // Linkage.site is not caught here.
      try linked = Linkage.keep(837, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "xoff"), null)
      catch { case error: LinkageError => linked = Linkage.keep(837, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site738 reads cell 838 and opens the pifs group, the largest of the five with nine sites.
   */
  private def site738: Symbol = {
    var linked = Linkage.cells.get(838)
    if (linked eq null) {
      // This is the first site linked with "pifs". It is shared with 741, 743, 752, 755, 762, 763,
      // 766 and 768, each cached separately.
      try linked = Linkage.keep(838, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "pifs"), null)
      catch { case error: LinkageError => linked = Linkage.keep(838, null, error) }
    }
    // The Throwable case catches fatal errors too, for example a StackOverflowError or
    // OutOfMemoryError raised by the target, and passes them to Linkage.pass like any other
    // failure.
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site739 reads cell 839 and opens the iggy group; 739 plus 100 is 839.
   */
  private def site739: Symbol = {
    var linked = Linkage.cells.get(839)
    if (linked eq null) {
      // This is the first site linked with "iggy". It is shared with 740, 742, 753, 754, 764, 765
      // and 767, each cached separately.
      try linked = Linkage.keep(839, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "iggy"), null)
      catch { case error: LinkageError => linked = Linkage.keep(839, null, error) }
    }
    // The value thrown is whatever Linkage.pass returns; if pass itself throws, that exception
    // leaves the method in place of the one caught here.
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site740 is the second iggy site and reads cell 840, directly after site739's 839.
   */
  private def site740: Symbol = {
    var linked = Linkage.cells.get(840)
    if (linked eq null) {
      try linked = Linkage.keep(840, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "iggy"), null)
      catch { case error: LinkageError => linked = Linkage.keep(840, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site741 is the second pifs site; 741 plus 100 gives cell 841.
   */
  private def site741: Symbol = {
    var linked = Linkage.cells.get(841)
    if (linked eq null) {
      try linked = Linkage.keep(841, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "pifs"), null)
      catch { case error: LinkageError => linked = Linkage.keep(841, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site742 is the third iggy site and reads cell 842.
   */
  private def site742: Symbol = {
    var linked = Linkage.cells.get(842)
    if (linked eq null) {
      try linked = Linkage.keep(842, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "iggy"), null)
      catch { case error: LinkageError => linked = Linkage.keep(842, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site743 is the third pifs site and reads cell 843.
   */
  private def site743: Symbol = {
    var linked = Linkage.cells.get(843)
    if (linked eq null) {
      try linked = Linkage.keep(843, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "pifs"), null)
      catch { case error: LinkageError => linked = Linkage.keep(843, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site744 is the third sluff site and reads cell 844, after 834 and 835.
   */
  private def site744: Symbol = {
    var linked = Linkage.cells.get(844)
    if (linked eq null) {
      try linked = Linkage.keep(844, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "sluff"), null)
      catch { case error: LinkageError => linked = Linkage.keep(844, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site745 is the fourth xoff site and reads cell 845.
   */
  private def site745: Symbol = {
    var linked = Linkage.cells.get(845)
    if (linked eq null) {
      try linked = Linkage.keep(845, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "xoff"), null)
      catch { case error: LinkageError => linked = Linkage.keep(845, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site746 is the fifth xoff site and reads cell 846, immediately after site745's 845.
   */
  private def site746: Symbol = {
    var linked = Linkage.cells.get(846)
    if (linked eq null) {
      try linked = Linkage.keep(846, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "xoff"), null)
      catch { case error: LinkageError => linked = Linkage.keep(846, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site747 is the third baf site and reads cell 847.
   */
  private def site747: Symbol = {
    var linked = Linkage.cells.get(847)
    if (linked eq null) {
      try linked = Linkage.keep(847, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "baf"), null)
      catch { case error: LinkageError => linked = Linkage.keep(847, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site748 is the fourth sluff site and reads cell 848.
   */
  private def site748: Symbol = {
    var linked = Linkage.cells.get(848)
    if (linked eq null) {
      try linked = Linkage.keep(848, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "sluff"), null)
      catch { case error: LinkageError => linked = Linkage.keep(848, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site749 is the fifth sluff site and reads cell 849, right after site748's 848.
   */
  private def site749: Symbol = {
    var linked = Linkage.cells.get(849)
    if (linked eq null) {
      try linked = Linkage.keep(849, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "sluff"), null)
      catch { case error: LinkageError => linked = Linkage.keep(849, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site750 is the fourth baf site and reads cell 850, the middle number of the 831 to 869 range.
   */
  private def site750: Symbol = {
    var linked = Linkage.cells.get(850)
    if (linked eq null) {
      try linked = Linkage.keep(850, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "baf"), null)
      catch { case error: LinkageError => linked = Linkage.keep(850, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site751 is the sixth xoff site and reads cell 851.
   */
  private def site751: Symbol = {
    var linked = Linkage.cells.get(851)
    if (linked eq null) {
      try linked = Linkage.keep(851, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "xoff"), null)
      catch { case error: LinkageError => linked = Linkage.keep(851, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site752 is the fourth pifs site and reads cell 852.
   */
  private def site752: Symbol = {
    var linked = Linkage.cells.get(852)
    if (linked eq null) {
      try linked = Linkage.keep(852, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "pifs"), null)
      catch { case error: LinkageError => linked = Linkage.keep(852, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site753 is the fourth iggy site and reads cell 853.
   */
  private def site753: Symbol = {
    var linked = Linkage.cells.get(853)
    if (linked eq null) {
      try linked = Linkage.keep(853, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "iggy"), null)
      catch { case error: LinkageError => linked = Linkage.keep(853, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site754 is the fifth iggy site and reads cell 854, after site753's 853.
   */
  private def site754: Symbol = {
    var linked = Linkage.cells.get(854)
    if (linked eq null) {
      try linked = Linkage.keep(854, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "iggy"), null)
      catch { case error: LinkageError => linked = Linkage.keep(854, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site755 is the fifth pifs site and reads cell 855.
   */
  private def site755: Symbol = {
    var linked = Linkage.cells.get(855)
    if (linked eq null) {
      try linked = Linkage.keep(855, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "pifs"), null)
      catch { case error: LinkageError => linked = Linkage.keep(855, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site756 is the seventh xoff site and reads cell 856.
   */
  private def site756: Symbol = {
    var linked = Linkage.cells.get(856)
    if (linked eq null) {
      try linked = Linkage.keep(856, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "xoff"), null)
      catch { case error: LinkageError => linked = Linkage.keep(856, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site757 is the fifth baf site and reads cell 857.
   */
  private def site757: Symbol = {
    var linked = Linkage.cells.get(857)
    if (linked eq null) {
      try linked = Linkage.keep(857, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "baf"), null)
      catch { case error: LinkageError => linked = Linkage.keep(857, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site758 is the sixth sluff site and reads cell 858.
   */
  private def site758: Symbol = {
    var linked = Linkage.cells.get(858)
    if (linked eq null) {
      try linked = Linkage.keep(858, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "sluff"), null)
      catch { case error: LinkageError => linked = Linkage.keep(858, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site759 is the seventh sluff site and reads cell 859, after site758's 858.
   */
  private def site759: Symbol = {
    var linked = Linkage.cells.get(859)
    if (linked eq null) {
      try linked = Linkage.keep(859, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "sluff"), null)
      catch { case error: LinkageError => linked = Linkage.keep(859, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site760 is the sixth and last baf site and reads cell 860.
   */
  private def site760: Symbol = {
    var linked = Linkage.cells.get(860)
    if (linked eq null) {
      try linked = Linkage.keep(860, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "baf"), null)
      catch { case error: LinkageError => linked = Linkage.keep(860, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site761 is the eighth and last xoff site and reads cell 861.
   */
  private def site761: Symbol = {
    var linked = Linkage.cells.get(861)
    if (linked eq null) {
      try linked = Linkage.keep(861, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "xoff"), null)
      catch { case error: LinkageError => linked = Linkage.keep(861, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site762 is the sixth pifs site and reads cell 862.
   */
  private def site762: Symbol = {
    var linked = Linkage.cells.get(862)
    if (linked eq null) {
      try linked = Linkage.keep(862, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "pifs"), null)
      catch { case error: LinkageError => linked = Linkage.keep(862, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site763 is the seventh pifs site and reads cell 863, after site762's 862.
   */
  private def site763: Symbol = {
    var linked = Linkage.cells.get(863)
    if (linked eq null) {
      try linked = Linkage.keep(863, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "pifs"), null)
      catch { case error: LinkageError => linked = Linkage.keep(863, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site764 is the sixth iggy site and reads cell 864.
   */
  private def site764: Symbol = {
    var linked = Linkage.cells.get(864)
    if (linked eq null) {
      try linked = Linkage.keep(864, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "iggy"), null)
      catch { case error: LinkageError => linked = Linkage.keep(864, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site765 is the seventh iggy site and reads cell 865.
   */
  private def site765: Symbol = {
    var linked = Linkage.cells.get(865)
    if (linked eq null) {
      try linked = Linkage.keep(865, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "iggy"), null)
      catch { case error: LinkageError => linked = Linkage.keep(865, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site766 is the eighth pifs site and reads cell 866.
   */
  private def site766: Symbol = {
    var linked = Linkage.cells.get(866)
    if (linked eq null) {
      try linked = Linkage.keep(866, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "pifs"), null)
      catch { case error: LinkageError => linked = Linkage.keep(866, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site767 is the eighth and last iggy site and reads cell 867.
   */
  private def site767: Symbol = {
    var linked = Linkage.cells.get(867)
    if (linked eq null) {
      try linked = Linkage.keep(867, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "iggy"), null)
      catch { case error: LinkageError => linked = Linkage.keep(867, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site768 is the ninth and last pifs site and reads cell 868.
   */
  private def site768: Symbol = {
    var linked = Linkage.cells.get(868)
    if (linked eq null) {
      try linked = Linkage.keep(868, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "pifs"), null)
      catch { case error: LinkageError => linked = Linkage.keep(868, null, error) }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }
  /**
   * site769 is the eighth and last sluff site and the last method in the object, reading cell 869.
   */
  private def site769: Symbol = {
    var linked = Linkage.cells.get(869)
    if (linked eq null) {
      // This is the last cell, 869. A new site added after it would take the next free number,
      // 870, so that every cell stays unique.
      try linked = Linkage.keep(869, Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "sluff"), null)
      catch { case error: LinkageError => linked = Linkage.keep(869, null, error) }
    }
    // When cell 869 holds a stored error, this line still runs and calls get() on that entry, and
    // any failure it raises takes the same Linkage.pass route.
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch { case thrown: Throwable => throw Linkage.pass(thrown) }
  }

}
