// This file shows part of the object PatchTest. It holds the symbol accessors that
// resolve a linked call site by index and cache the result. The members used here
// are declared in other parts of the object:
//   private def handle99(): MethodHandle
//   private def type199(): MethodType
//   Linkage
package no.obderex.kvarg.patch

import java.lang.invoke.{CallSite, MethodHandles}

/**
 * Resolves a set of scala.Symbol values through lazily linked call sites kept in a shared Linkage
 * table. Each accessor looks up its own slot in Linkage.cells. On a miss it asks Linkage.site to
 * build a call site from handle99(), a fresh lookup, the name "apply", type199() and one string
 * argument, then records the result with Linkage.keep, storing a LinkageError in place of the site
 * when linking fails. The stored entry's call site target is then invoked with no arguments and
 * the result is cast to scala.Symbol; any Throwable from that step is rethrown through
 * Linkage.pass. Accessor siteN always uses slot N plus 100, so the forty accessors cover slots 870
 * to 909.
 */
object PatchTest {

  /**
   * Slot 870 with argument "baf". Because this is a def, every call repeats the table read and the
   * invocation; only the linkage entry is reused, never the returned Symbol.
   */
  private def site770: scala.Symbol = {
    // A null here means slot 870 has no entry yet; the var is needed because the branch below may
    // replace it.
    var callsite: Linkage = Linkage.cells.get(870)
    // eq tests the reference, so any entry already present, even one recording a failed link,
    // skips linking.
    if (callsite eq null)
      // Linking happens only on this path. handle99() and type199() are evaluated before
      // Linkage.site runs, and keep receives the built site with a literal null for the error.
      try callsite = Linkage.keep(870, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "baf"), null)
      catch {
        // A failed link is recorded instead of thrown: keep gets a null site plus the error,
        // callsite is reassigned from its result, and the method goes on to the invocation below.
        case rz: LinkageError => callsite = Linkage.keep(870, null, rz)
      }
    // get yields what keep stored; it is cast to CallSite and its current target is called with
    // invokeExact, which needs the target's type to match the call exactly or raises
    // WrongMethodTypeException. The untyped result is then cast to scala.Symbol.
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      // Every Throwable from the invocation, such as a ClassCastException from either cast or a
      // NullPointerException when get yields null, is handed to Linkage.pass, and whatever that
      // returns is thrown, so this branch never returns normally.
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 871 with "xoff". Once keep has stored an entry under 871, later calls find it non-null
   * and go straight to the invocation.
   */
  private def site771: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(871)
    if (callsite eq null)
      try callsite = Linkage.keep(871, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xoff"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(871, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 872 repeats the "xoff" argument of slot 871, yet it is linked and cached on its own, so
   * an outcome recorded for one slot does not touch the other.
   */
  private def site772: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(872)
    if (callsite eq null)
      try callsite = Linkage.keep(872, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xoff"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(872, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 873 with "baf", the same request as slot 870 apart from the index; 773 plus 100 gives the
   * 873 used in all three Linkage calls.
   */
  private def site773: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(873)
    if (callsite eq null)
      try callsite = Linkage.keep(873, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "baf"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(873, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 874, the first here given "sluff"; the string is the only argument to Linkage.site that
   * differs between accessors.
   */
  private def site774: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(874)
    if (callsite eq null)
      try callsite = Linkage.keep(874, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "sluff"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(874, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 875 with "sluff". If linking throws a LinkageError, keep(875, null, error) is called and
   * the method still proceeds to the invocation, so how the stored error surfaces depends on the
   * entry keep returns.
   */
  private def site775: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(875)
    if (callsite eq null)
      try callsite = Linkage.keep(875, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "sluff"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(875, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 876 with "baf". Only a LinkageError is caught while linking; any other exception from
   * Linkage.site, handle99() or type199() escapes unchanged, without going through Linkage.pass.
   */
  private def site776: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(876)
    if (callsite eq null)
      try callsite = Linkage.keep(876, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "baf"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(876, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 877 with "xoff". MethodHandles.lookup is called from inside this object on each linking
   * attempt, so Linkage.site gets a lookup with PatchTest's access.
   */
  private def site777: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(877)
    if (callsite eq null)
      try callsite = Linkage.keep(877, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xoff"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(877, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 878 with "sluff". The read of cells and the call to keep are not guarded together, so two
   * callers that both see null each link the slot and each call keep.
   */
  private def site778: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(878)
    if (callsite eq null)
      try callsite = Linkage.keep(878, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "sluff"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(878, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 879 with "baf". A null from get passes the CallSite cast unchanged, so getTarget then
   * throws NullPointerException, which reaches Linkage.pass like any other failure.
   */
  private def site779: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(879)
    if (callsite eq null)
      try callsite = Linkage.keep(879, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "baf"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(879, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 880 with "xoff". The index 880 appears in cells.get and in both keep calls, so all three
   * must change together if the slot changes.
   */
  private def site780: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(880)
    if (callsite eq null)
      try callsite = Linkage.keep(880, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xoff"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(880, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 881 with "xoff". getTarget is read on every call, so if the stored call site's target is
   * replaced, the next call invokes the new target.
   */
  private def site781: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(881)
    if (callsite eq null)
      try callsite = Linkage.keep(881, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xoff"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(881, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 882 with "baf". If the target returns anything other than a scala.Symbol, the final cast
   * throws ClassCastException, which then goes through Linkage.pass.
   */
  private def site782: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(882)
    if (callsite eq null)
      try callsite = Linkage.keep(882, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "baf"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(882, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 883 with "sluff". Since linking is confined to the null branch, handle99() and type199()
   * are not called at all once the slot holds an entry.
   */
  private def site783: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(883)
    if (callsite eq null)
      try callsite = Linkage.keep(883, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "sluff"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(883, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 884 with "sluff", the second of two adjacent "sluff" slots, 883 and 884, each linked
   * separately.
   */
  private def site784: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(884)
    if (callsite eq null)
      try callsite = Linkage.keep(884, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "sluff"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(884, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 885 with "baf". invokeExact is called with no arguments, so the target must take none; a
   * mismatch raises WrongMethodTypeException inside the guarded try.
   */
  private def site785: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(885)
    if (callsite eq null)
      try callsite = Linkage.keep(885, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "baf"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(885, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 886 with "xoff". The name given to Linkage.site is "apply" here as in every other
   * accessor.
   */
  private def site786: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(886)
    if (callsite eq null)
      try callsite = Linkage.keep(886, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xoff"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(886, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 887, the first to use "pifs"; the rest of the request matches slot 886.
   */
  private def site787: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(887)
    if (callsite eq null)
      try callsite = Linkage.keep(887, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "pifs"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(887, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 888, the first to use "iggy"; 788 plus 100 gives 888.
   */
  private def site788: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(888)
    if (callsite eq null)
      try callsite = Linkage.keep(888, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "iggy"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(888, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 889 with "iggy", the same string as slot 888 but a separate cache entry and a separate
   * link.
   */
  private def site789: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(889)
    if (callsite eq null)
      try callsite = Linkage.keep(889, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "iggy"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(889, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 890 with "pifs". The thrown value is whatever Linkage.pass returns, so callers see that
   * rather than the raw Throwable.
   */
  private def site790: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(890)
    if (callsite eq null)
      try callsite = Linkage.keep(890, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "pifs"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(890, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 891, the first to use "bub".
   */
  private def site791: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(891)
    if (callsite eq null)
      try callsite = Linkage.keep(891, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "bub"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(891, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 892, the first to use "snab". Each keep call here passes a site or an error, with a
   * literal null for the other.
   */
  private def site792: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(892)
    if (callsite eq null)
      try callsite = Linkage.keep(892, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "snab"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(892, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 893 with "snab" again, linked independently of slot 892.
   */
  private def site793: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(893)
    if (callsite eq null)
      try callsite = Linkage.keep(893, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "snab"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(893, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 894 with "bub", matching slot 891 in everything but the index.
   */
  private def site794: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(894)
    if (callsite eq null)
      try callsite = Linkage.keep(894, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "bub"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(894, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 895 with "xoff". handle99() is called afresh on each linking attempt and passed first to
   * Linkage.site.
   */
  private def site795: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(895)
    if (callsite eq null)
      try callsite = Linkage.keep(895, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xoff"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(895, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 896 with "xoff". callsite is a local var, so nothing is held in this object between
   * calls; all sharing goes through Linkage.cells.
   */
  private def site796: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(896)
    if (callsite eq null)
      try callsite = Linkage.keep(896, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xoff"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(896, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 897 with "baf". Trace: the first call finds null at 897, links, keeps and invokes; a
   * later call that finds an entry at 897 only invokes.
   */
  private def site797: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(897)
    if (callsite eq null)
      try callsite = Linkage.keep(897, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "baf"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(897, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 898 with "sluff". The Throwable handler also catches Errors raised by the target, and
   * they too are routed through Linkage.pass.
   */
  private def site798: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(898)
    if (callsite eq null)
      try callsite = Linkage.keep(898, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "sluff"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(898, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 899 with "sluff", the second of the adjacent "sluff" slots 898 and 899.
   */
  private def site799: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(899)
    if (callsite eq null)
      try callsite = Linkage.keep(899, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "sluff"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(899, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 900 with "baf". The indices run from 899 to 900 without a gap; the slot is always the
   * accessor number plus 100.
   */
  private def site800: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(900)
    if (callsite eq null)
      try callsite = Linkage.keep(900, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "baf"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(900, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 901 with "xoff", linked and invoked exactly as slot 880.
   */
  private def site801: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(901)
    if (callsite eq null)
      try callsite = Linkage.keep(901, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xoff"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(901, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 902 with "pifs", the first of two adjacent "pifs" slots.
   */
  private def site802: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(902)
    if (callsite eq null)
      try callsite = Linkage.keep(902, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "pifs"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(902, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 903 with "pifs", cached separately from slot 902 despite the identical request.
   */
  private def site803: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(903)
    if (callsite eq null)
      try callsite = Linkage.keep(903, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "pifs"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(903, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 904 with "iggy"; 804 plus 100 gives 904.
   */
  private def site804: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(904)
    if (callsite eq null)
      try callsite = Linkage.keep(904, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "iggy"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(904, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 905 with "iggy", the second of the adjacent "iggy" slots 904 and 905.
   */
  private def site805: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(905)
    if (callsite eq null)
      try callsite = Linkage.keep(905, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "iggy"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(905, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 906 with "pifs", opening a run of four "pifs" slots from 906 to 909.
   */
  private def site806: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(906)
    if (callsite eq null)
      try callsite = Linkage.keep(906, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "pifs"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(906, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 907 with "pifs"; a LinkageError recorded here leaves slots 906 and 908 unaffected.
   */
  private def site807: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(907)
    if (callsite eq null)
      try callsite = Linkage.keep(907, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "pifs"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(907, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 908 with "pifs"; each of these slots pays its own linking cost on first use.
   */
  private def site808: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(908)
    if (callsite eq null)
      try callsite = Linkage.keep(908, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "pifs"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(908, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }

  /**
   * Slot 909 with "pifs", the last accessor; 809 plus 100 gives 909, the top of the range 870 to
   * 909.
   */
  private def site809: scala.Symbol = {
    var callsite: Linkage = Linkage.cells.get(909)
    if (callsite eq null)
      try callsite = Linkage.keep(909, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "pifs"), null)
      catch {
        case rz: LinkageError => callsite = Linkage.keep(909, null, rz)
      }
    try callsite.get.asInstanceOf[CallSite].getTarget.invokeExact.asInstanceOf[scala.Symbol]
    catch {
      case wrap: Throwable => throw Linkage.pass(wrap)
    }
  }
}
