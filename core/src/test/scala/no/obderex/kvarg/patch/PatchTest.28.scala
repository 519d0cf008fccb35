/*
 * Links and invokes a series of lazily bootstrapped call sites, each yielding a Symbol. Each
 * private method looks up its own cell in Linkage.cells under a fixed key, which is one hundred
 * above the number in its name. On a miss, it asks Linkage.site to build a site from handle99, a
 * lookup made inside this object, the name "apply", type199 and one string, then records the
 * outcome with Linkage.keep. A LinkageError during building is recorded in place of a site rather
 * than thrown. Once a cell exists, the method invokes the site's current target with no arguments,
 * casts the result to Symbol, and hands any Throwable to Linkage.pass, throwing what that returns.
 */
package no.obderex.kvarg.patch

import java.lang.invoke.{CallSite, MethodHandles}

/**
 * PatchTest declares no fields of its own. The only state its methods touch is Linkage.cells, so
 * whatever is first recorded under a key decides what later calls under that key see.
 */
object PatchTest {

  /**
   * Keyed under 949 and linked with "sluff". Several later methods pass the same string but use
   * their own keys, so each still gets a separate cell and site.
   */
  private def site849: Symbol = {
    // A null from the lookup means nothing has been recorded for 949 yet. Any non-null cell,
    // whether it holds a linked site or a recorded error, skips linking entirely.
    val linked = Linkage.cells.get(949) match {
      case null =>
        // The arguments, MethodHandles.lookup included, are evaluated only in this branch, so
        // Linkage.site runs on a miss and not on later calls. Null goes in as the error because
        // linking succeeded.
        try Linkage.keep(949, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "sluff"), null)
        catch {
          // Only LinkageError is caught and stored with a null site. Any other exception from
          // Linkage.site escapes before Linkage.keep is called, so this method records nothing for
          // 949 in that case.
          case e: LinkageError => Linkage.keep(949, null, e)
        }
      case rawCell => rawCell
    }
    // getTarget is read on each call rather than cached, so if the site's target is later
    // replaced, the new one is invoked. invokeExact passes no arguments, so the target must take
    // none.
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      // The try covers reading the cell, the cast to CallSite, the target and the Symbol cast. A
      // failure from any of them goes through Linkage.pass, and its result is thrown instead.
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Same string as site849 but key 950, so these two methods never share a cell even though
   * Linkage.site gets identical arguments.
   */
  private def site850: Symbol = {
    val linked = Linkage.cells.get(950) match {
      case null =>
        try Linkage.keep(950, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "sluff"), null)
        catch {
          case e: LinkageError => Linkage.keep(950, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * First method to pass "baf"; its cell lives under 951, one hundred above the 851 in its name.
   */
  private def site851: Symbol = {
    val linked = Linkage.cells.get(951) match {
      case null =>
        try Linkage.keep(951, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "baf"), null)
        catch {
          case e: LinkageError => Linkage.keep(951, null, e)
        }
      case rawCell => rawCell
    }
    // A cell holding something other than a CallSite fails this cast with ClassCastException,
    // which is routed through Linkage.pass like any other failure.
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Passes "xoff" under key 952. A LinkageError here is stored for 952 alone and leaves the other
   * "xoff" keys untouched.
   */
  private def site852: Symbol = {
    val linked = Linkage.cells.get(952) match {
      case null =>
        try Linkage.keep(952, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "xoff"), null)
        catch {
          case e: LinkageError => Linkage.keep(952, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Links with "pifs" under key 953. site856 and site858 repeat the same bootstrap arguments under
   * 956 and 958.
   */
  private def site853: Symbol = {
    val linked = Linkage.cells.get(953) match {
      case null =>
        try Linkage.keep(953, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "pifs"), null)
        catch {
          case e: LinkageError => Linkage.keep(953, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Uses "iggy" with key 954, while site855 and site857 pass the same string but look up 955 and
   * 957.
   */
  private def site854: Symbol = {
    val linked = Linkage.cells.get(954) match {
      case null =>
        try Linkage.keep(954, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "iggy"), null)
        catch {
          case e: LinkageError => Linkage.keep(954, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Second "iggy" method, keyed 955. Its first call links afresh even if 954 is already recorded.
   */
  private def site855: Symbol = {
    val linked = Linkage.cells.get(955) match {
      case null =>
        try Linkage.keep(955, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "iggy"), null)
        catch {
          case e: LinkageError => Linkage.keep(955, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "pifs" again, now under 956.
   */
  private def site856: Symbol = {
    val linked = Linkage.cells.get(956) match {
      case null =>
        // Whatever handle99 and type199 hold is shared by all these bootstraps; only the trailing
        // string and the key change.
        try Linkage.keep(956, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "pifs"), null)
        catch {
          case e: LinkageError => Linkage.keep(956, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Third "iggy" method, cell key 957.
   */
  private def site857: Symbol = {
    val linked = Linkage.cells.get(957) match {
      case null =>
        try Linkage.keep(957, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "iggy"), null)
        catch {
          case e: LinkageError => Linkage.keep(957, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "pifs" under 958. If its cell holds a recorded error rather than a site, the failure surfaces
   * through the try on each call instead of triggering a relink.
   */
  private def site858: Symbol = {
    val linked = Linkage.cells.get(958) match {
      case null =>
        try Linkage.keep(958, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "pifs"), null)
        catch {
          case e: LinkageError => Linkage.keep(958, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Returns to "sluff" with key 959. Its result comes from the target of that cell alone.
   */
  private def site859: Symbol = {
    val linked = Linkage.cells.get(959) match {
      case null =>
        try Linkage.keep(959, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "sluff"), null)
        catch {
          case e: LinkageError => Linkage.keep(959, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Second "baf" method, key 960, independent of 951.
   */
  private def site860: Symbol = {
    val linked = Linkage.cells.get(960) match {
      case null =>
        try Linkage.keep(960, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "baf"), null)
        catch {
          case e: LinkageError => Linkage.keep(960, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Links "xoff" under 961. The next method uses the same string with key 962.
   */
  private def site861: Symbol = {
    val linked = Linkage.cells.get(961) match {
      case null =>
        try Linkage.keep(961, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "xoff"), null)
        catch {
          case e: LinkageError => Linkage.keep(961, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Key 962, "xoff". Its cell stays separate from 961 even though the two bootstraps receive equal
   * arguments.
   */
  private def site862: Symbol = {
    val linked = Linkage.cells.get(962) match {
      case null =>
        try Linkage.keep(962, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "xoff"), null)
        catch {
          case e: LinkageError => Linkage.keep(962, null, e)
        }
      case rawCell => rawCell
    }
    // The cast to Symbol sits inside the try, so a target returning another type is also passed to
    // Linkage.pass.
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "baf" under 963.
   */
  private def site863: Symbol = {
    val linked = Linkage.cells.get(963) match {
      case null =>
        try Linkage.keep(963, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "baf"), null)
        catch {
          case e: LinkageError => Linkage.keep(963, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "sluff" under 964, followed directly by another "sluff" method keyed 965.
   */
  private def site864: Symbol = {
    val linked = Linkage.cells.get(964) match {
      case null =>
        try Linkage.keep(964, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "sluff"), null)
        catch {
          case e: LinkageError => Linkage.keep(964, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Key 965 with "sluff". It shares nothing with 964 beyond the bootstrap arguments.
   */
  private def site865: Symbol = {
    val linked = Linkage.cells.get(965) match {
      case null =>
        try Linkage.keep(965, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "sluff"), null)
        catch {
          case e: LinkageError => Linkage.keep(965, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "baf" under 966.
   */
  private def site866: Symbol = {
    val linked = Linkage.cells.get(966) match {
      case null =>
        try Linkage.keep(966, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "baf"), null)
        catch {
          case e: LinkageError => Linkage.keep(966, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "xoff" under 967.
   */
  private def site867: Symbol = {
    val linked = Linkage.cells.get(967) match {
      case null =>
        try Linkage.keep(967, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "xoff"), null)
        catch {
          case e: LinkageError => Linkage.keep(967, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "pifs" under 968. This method and site871 and site873 link with the same string.
   */
  private def site868: Symbol = {
    val linked = Linkage.cells.get(968) match {
      case null =>
        try Linkage.keep(968, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "pifs"), null)
        catch {
          case e: LinkageError => Linkage.keep(968, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "iggy" under 969, next to site870, which uses 970.
   */
  private def site869: Symbol = {
    val linked = Linkage.cells.get(969) match {
      case null =>
        try Linkage.keep(969, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "iggy"), null)
        catch {
          case e: LinkageError => Linkage.keep(969, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "iggy" under 970.
   */
  private def site870: Symbol = {
    val linked = Linkage.cells.get(970) match {
      case null =>
        try Linkage.keep(970, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "iggy"), null)
        catch {
          case e: LinkageError => Linkage.keep(970, null, e)
        }
      case rawCell => rawCell
    }
    // Each invocation goes through the current target, so repeated calls may return different
    // Symbols if the target or what it returns changes.
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "pifs" under 971.
   */
  private def site871: Symbol = {
    val linked = Linkage.cells.get(971) match {
      case null =>
        try Linkage.keep(971, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "pifs"), null)
        catch {
          case e: LinkageError => Linkage.keep(971, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "iggy" under 972, the last method to pass that string.
   */
  private def site872: Symbol = {
    val linked = Linkage.cells.get(972) match {
      case null =>
        try Linkage.keep(972, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "iggy"), null)
        catch {
          case e: LinkageError => Linkage.keep(972, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "pifs" under 973, the last method to pass that string.
   */
  private def site873: Symbol = {
    val linked = Linkage.cells.get(973) match {
      case null =>
        try Linkage.keep(973, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "pifs"), null)
        catch {
          case e: LinkageError => Linkage.keep(973, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "sluff" under 974.
   */
  private def site874: Symbol = {
    val linked = Linkage.cells.get(974) match {
      case null =>
        try Linkage.keep(974, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "sluff"), null)
        catch {
          case e: LinkageError => Linkage.keep(974, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "xoff" under 975. site876 repeats it with key 976.
   */
  private def site875: Symbol = {
    val linked = Linkage.cells.get(975) match {
      case null =>
        try Linkage.keep(975, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "xoff"), null)
        catch {
          case e: LinkageError => Linkage.keep(975, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "xoff" under 976.
   */
  private def site876: Symbol = {
    val linked = Linkage.cells.get(976) match {
      case null =>
        try Linkage.keep(976, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "xoff"), null)
        catch {
          case e: LinkageError => Linkage.keep(976, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "baf" under 977.
   */
  private def site877: Symbol = {
    val linked = Linkage.cells.get(977) match {
      case null =>
        try Linkage.keep(977, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "baf"), null)
        catch {
          case e: LinkageError => Linkage.keep(977, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "sluff" under 978, paired with site879 at 979.
   */
  private def site878: Symbol = {
    val linked = Linkage.cells.get(978) match {
      case null =>
        try Linkage.keep(978, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "sluff"), null)
        catch {
          case e: LinkageError => Linkage.keep(978, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "sluff" under 979.
   */
  private def site879: Symbol = {
    val linked = Linkage.cells.get(979) match {
      case null =>
        try Linkage.keep(979, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "sluff"), null)
        catch {
          case e: LinkageError => Linkage.keep(979, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "baf" under 980.
   */
  private def site880: Symbol = {
    val linked = Linkage.cells.get(980) match {
      case null =>
        try Linkage.keep(980, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "baf"), null)
        catch {
          case e: LinkageError => Linkage.keep(980, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "xoff" under 981.
   */
  private def site881: Symbol = {
    val linked = Linkage.cells.get(981) match {
      case null =>
        try Linkage.keep(981, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "xoff"), null)
        catch {
          case e: LinkageError => Linkage.keep(981, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "sluff" under 982.
   */
  private def site882: Symbol = {
    val linked = Linkage.cells.get(982) match {
      case null =>
        try Linkage.keep(982, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "sluff"), null)
        catch {
          case e: LinkageError => Linkage.keep(982, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "xoff" under 983, followed by site884 at 984 with the same string.
   */
  private def site883: Symbol = {
    val linked = Linkage.cells.get(983) match {
      case null =>
        try Linkage.keep(983, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "xoff"), null)
        catch {
          case e: LinkageError => Linkage.keep(983, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "xoff" under 984, the last method to pass that string.
   */
  private def site884: Symbol = {
    val linked = Linkage.cells.get(984) match {
      case null =>
        try Linkage.keep(984, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "xoff"), null)
        catch {
          case e: LinkageError => Linkage.keep(984, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "baf" under 985.
   */
  private def site885: Symbol = {
    val linked = Linkage.cells.get(985) match {
      case null =>
        try Linkage.keep(985, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "baf"), null)
        catch {
          case e: LinkageError => Linkage.keep(985, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "sluff" under 986. site887 repeats it at 987.
   */
  private def site886: Symbol = {
    val linked = Linkage.cells.get(986) match {
      case null =>
        try Linkage.keep(986, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "sluff"), null)
        catch {
          case e: LinkageError => Linkage.keep(986, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * "sluff" under 987, the last method to pass that string.
   */
  private def site887: Symbol = {
    val linked = Linkage.cells.get(987) match {
      case null =>
        try Linkage.keep(987, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "sluff"), null)
        catch {
          case e: LinkageError => Linkage.keep(987, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Final method: "baf" under 988, the highest key used here. Like the others, it links only when
   * the lookup for 988 returns null.
   */
  private def site888: Symbol = {
    val linked = Linkage.cells.get(988) match {
      case null =>
        try Linkage.keep(988, Linkage.site(handle99, MethodHandles.lookup, "apply", type199, "baf"), null)
        catch {
          case e: LinkageError => Linkage.keep(988, null, e)
        }
      case rawCell => rawCell
    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      // Because the thrown value is whatever Linkage.pass returns, callers see that result rather
      // than necessarily the original Throwable.
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

}
