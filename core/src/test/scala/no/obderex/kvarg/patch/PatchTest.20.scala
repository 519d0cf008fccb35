/*
 * Resolves a fixed set of Symbol values, one per private method, each through its own numbered
 * slot in the shared Linkage.cells table. A method reads its slot, and while the slot is empty it
 * builds a call site and stores it with Linkage.keep, or stores the LinkageError if linking fails.
 * The call site is built from handle99(), this class's lookup, the name "apply", type199() and a
 * string that differs by method. The method then takes the CallSite out of the cell, invokes its
 * target with no arguments, casts the result to Symbol and sends any Throwable through
 * Linkage.pass. Slot keys run from 512 to 551, each being the method's numeric suffix plus 100,
 * and several methods pass the same string while keeping separate slots.
 */
package no.obderex.kvarg.patch

import java.lang.invoke.{CallSite, MethodHandles}

/**
 * Declares no fields of its own: all caching goes through the Linkage.cells table, keyed by
 * number, so a slot filled through one instance is seen by every other caller using that key.
 */
class PatchTest {

  // Each site resolves one Symbol through a cached linkage cell; a failed link is cached as its error.
  private def site412(): Symbol = {
    // A null from Linkage.cells.get is the only signal to link. Once keep has filled the slot,
    // later calls skip straight to get() and the invoke.
    var linked = Linkage.cells.get(512)
    // Nothing here locks, so two callers that both read null will both link and both call keep for
    // key 512. Each then carries on with the cell that keep hands back to it.
    if (linked == null) {
      try {
        // On success the error argument is null; on failure the branch below passes a null site
        // with the error instead. MethodHandles.lookup() is evaluated inside this class, so the
        // lookup it returns carries PatchTest's access rights.
        linked = Linkage.keep(512,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "baf"), null)
      } catch {
        // Only LinkageError is cached. Any other exception from Linkage.site or keep leaves slot
        // 512 empty and escapes unwrapped, so the next call tries to link again.
        case error: LinkageError => linked = Linkage.keep(512, null, error)
      }
    }
    // get() runs on the cell whether it was just built or read from the table. The CallSite cast,
    // the cast to Symbol and invokeExact all sit inside this try, so a failed cast, or a
    // WrongMethodTypeException when the target's type doesn't match a no-argument call exactly,
    // also reaches the handler.
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      // A Throwable raised on this invoke path leaves the method only as the value Linkage.pass
      // returns. Exceptions that escaped the linking block above never pass through here.
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Same steps as site412, on slot 513 with "xoff". site444, site445 and site450 pass the same
   * string on their own slots, so each of them links and caches separately.
   */
  private def site413(): Symbol = {
    var linked = Linkage.cells.get(513)
    if (linked == null) {
      try {
        linked = Linkage.keep(513,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "xoff"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(513, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 514 with "canFly". site425 repeats the string on 525, and a LinkageError cached here does
   * not stop site425 from linking on its own.
   */
  private def site414(): Symbol = {
    var linked = Linkage.cells.get(514)
    if (linked == null) {
      try {
        linked = Linkage.keep(514,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "canFly"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(514, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 515 with "canQuack", paired by string with site424 on slot 524. The two cells are filled
   * and read independently.
   */
  private def site415(): Symbol = {
    var linked = Linkage.cells.get(515)
    if (linked == null) {
      try {
        linked = Linkage.keep(515,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "canQuack"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(515, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 516 with "walkingStyle". Only the first call pays for Linkage.site; later calls cost one
   * table read, get() and the invoke.
   */
  private def site416(): Symbol = {
    var linked = Linkage.cells.get(516)
    if (linked == null) {
      try {
        linked = Linkage.keep(516,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "walkingStyle"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(516, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 517 with "age". site422 on 522 uses the same string, and each slot records the outcome of
   * its own link.
   */
  private def site417(): Symbol = {
    var linked = Linkage.cells.get(517)
    if (linked == null) {
      try {
        linked = Linkage.keep(517,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "age"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(517, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 518 with "pond", which it shares with site421 (521) and site434 (534): three slots and
   * three separate links.
   */
  private def site418(): Symbol = {
    var linked = Linkage.cells.get(518)
    if (linked == null) {
      try {
        linked = Linkage.keep(518,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "pond"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(518, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 519 with "name". site420, directly below, differs only in its key, 520.
   */
  private def site419(): Symbol = {
    var linked = Linkage.cells.get(519)
    if (linked == null) {
      try {
        linked = Linkage.keep(519,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "name"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(519, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Key 520 instead of 519 is the only difference from site419, and it is what keeps the two
   * results in separate cells.
   */
  private def site420(): Symbol = {
    var linked = Linkage.cells.get(520)
    if (linked == null) {
      try {
        linked = Linkage.keep(520,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "name"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(520, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 521 with "pond". Which cell is reused is decided by the key, not by the string.
   */
  private def site421(): Symbol = {
    var linked = Linkage.cells.get(521)
    if (linked == null) {
      try {
        linked = Linkage.keep(521,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "pond"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(521, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 522 with "age", the counterpart of site417 on 517.
   */
  private def site422(): Symbol = {
    var linked = Linkage.cells.get(522)
    if (linked == null) {
      try {
        linked = Linkage.keep(522,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "age"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(522, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 523 with "walkingStyle", matching site416. handle99() and type199() are called afresh on
   * each link attempt here; nothing is shared with site416.
   */
  private def site423(): Symbol = {
    var linked = Linkage.cells.get(523)
    if (linked == null) {
      try {
        linked = Linkage.keep(523,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "walkingStyle"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(523, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 524 with "canQuack". The cast to Symbol applies to whatever the target returns, so a
   * target that returns another type fails inside the try and goes through Linkage.pass.
   */
  private def site424(): Symbol = {
    var linked = Linkage.cells.get(524)
    if (linked == null) {
      try {
        linked = Linkage.keep(524,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "canQuack"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(524, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 525 with "canFly", the second user of that string after site414.
   */
  private def site425(): Symbol = {
    var linked = Linkage.cells.get(525)
    if (linked == null) {
      try {
        linked = Linkage.keep(525,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "canFly"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(525, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 526 with "id". site433 on 533 uses the same string.
   */
  private def site426(): Symbol = {
    var linked = Linkage.cells.get(526)
    if (linked == null) {
      try {
        linked = Linkage.keep(526,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "id"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(526, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 527 with "color", paired with site432 on 532.
   */
  private def site427(): Symbol = {
    var linked = Linkage.cells.get(527)
    if (linked == null) {
      try {
        linked = Linkage.keep(527,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "color"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(527, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 528 with "depth". site431 on 531 repeats it.
   */
  private def site428(): Symbol = {
    var linked = Linkage.cells.get(528)
    if (linked == null) {
      try {
        linked = Linkage.keep(528,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "depth"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(528, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 529 with "name", the third of the four "name" slots (519, 520, 529, 530).
   */
  private def site429(): Symbol = {
    var linked = Linkage.cells.get(529)
    if (linked == null) {
      try {
        linked = Linkage.keep(529,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "name"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(529, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 530 with "name", the last of the four. Renumbering any of them to a key already in use
   * would make two methods share one cached cell.
   */
  private def site430(): Symbol = {
    var linked = Linkage.cells.get(530)
    if (linked == null) {
      try {
        linked = Linkage.keep(530,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "name"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(530, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 531 with "depth". Once keep has stored an error cell for 531, the null check never passes
   * again, so linking is not retried for this slot.
   */
  private def site431(): Symbol = {
    var linked = Linkage.cells.get(531)
    if (linked == null) {
      try {
        linked = Linkage.keep(531,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "depth"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(531, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 532 with "color", the counterpart of site427.
   */
  private def site432(): Symbol = {
    var linked = Linkage.cells.get(532)
    if (linked == null) {
      try {
        linked = Linkage.keep(532,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "color"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(532, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 533 with "id", the second user of that string after site426.
   */
  private def site433(): Symbol = {
    var linked = Linkage.cells.get(533)
    if (linked == null) {
      try {
        linked = Linkage.keep(533,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "id"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(533, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 534 with "pond", the last of the three "pond" slots.
   */
  private def site434(): Symbol = {
    var linked = Linkage.cells.get(534)
    if (linked == null) {
      try {
        linked = Linkage.keep(534,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "pond"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(534, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 535 with "snab". site438 and site439 repeat the string on 538 and 539.
   */
  private def site435(): Symbol = {
    var linked = Linkage.cells.get(535)
    if (linked == null) {
      try {
        linked = Linkage.keep(535,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "snab"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(535, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 536 with "bub", the first of four "bub" slots (536, 537, 540, 541).
   */
  private def site436(): Symbol = {
    var linked = Linkage.cells.get(536)
    if (linked == null) {
      try {
        linked = Linkage.keep(536,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "bub"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(536, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 537 with "bub". It sits next to site436 and matches it apart from the key.
   */
  private def site437(): Symbol = {
    var linked = Linkage.cells.get(537)
    if (linked == null) {
      try {
        linked = Linkage.keep(537,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "bub"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(537, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 538 with "snab". A failure other than LinkageError while linking leaves 538 empty, so the
   * next call links again.
   */
  private def site438(): Symbol = {
    var linked = Linkage.cells.get(538)
    if (linked == null) {
      try {
        linked = Linkage.keep(538,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "snab"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(538, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 539 with "snab", the third slot for that string.
   */
  private def site439(): Symbol = {
    var linked = Linkage.cells.get(539)
    if (linked == null) {
      try {
        linked = Linkage.keep(539,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "snab"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(539, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 540 with "bub", the third of the four "bub" slots.
   */
  private def site440(): Symbol = {
    var linked = Linkage.cells.get(540)
    if (linked == null) {
      try {
        linked = Linkage.keep(540,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "bub"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(540, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 541 with "bub", the last of the four.
   */
  private def site441(): Symbol = {
    var linked = Linkage.cells.get(541)
    if (linked == null) {
      try {
        linked = Linkage.keep(541,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "bub"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(541, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 542 with "sluff". site447, site448 and site451 use the same string on 547, 548 and 551.
   */
  private def site442(): Symbol = {
    var linked = Linkage.cells.get(542)
    if (linked == null) {
      try {
        linked = Linkage.keep(542,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "sluff"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(542, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 543 with "baf", the second "baf" slot after site412's 512. site446 and site449 follow on
   * 546 and 549.
   */
  private def site443(): Symbol = {
    var linked = Linkage.cells.get(543)
    if (linked == null) {
      try {
        linked = Linkage.keep(543,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "baf"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(543, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 544 with "xoff". site445, right after it, matches it except for key 545.
   */
  private def site444(): Symbol = {
    var linked = Linkage.cells.get(544)
    if (linked == null) {
      try {
        linked = Linkage.keep(544,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "xoff"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(544, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 545 with "xoff", the third of four (513, 544, 545, 550).
   */
  private def site445(): Symbol = {
    var linked = Linkage.cells.get(545)
    if (linked == null) {
      try {
        linked = Linkage.keep(545,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "xoff"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(545, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 546 with "baf". As in every site here, the lookup is created in this method body, so the
   * call site is linked with this class's access.
   */
  private def site446(): Symbol = {
    var linked = Linkage.cells.get(546)
    if (linked == null) {
      try {
        linked = Linkage.keep(546,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "baf"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(546, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 547 with "sluff", the second of four.
   */
  private def site447(): Symbol = {
    var linked = Linkage.cells.get(547)
    if (linked == null) {
      try {
        linked = Linkage.keep(547,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "sluff"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(547, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 548 with "sluff". Like every site here it takes no arguments, so the invokeExact call
   * supplies none.
   */
  private def site448(): Symbol = {
    var linked = Linkage.cells.get(548)
    if (linked == null) {
      try {
        linked = Linkage.keep(548,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "sluff"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(548, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 549 with "baf", the last of the four.
   */
  private def site449(): Symbol = {
    var linked = Linkage.cells.get(549)
    if (linked == null) {
      try {
        linked = Linkage.keep(549,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "baf"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(549, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 550 with "xoff", the last of the four.
   */
  private def site450(): Symbol = {
    var linked = Linkage.cells.get(550)
    if (linked == null) {
      try {
        linked = Linkage.keep(550,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "xoff"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(550, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }

  /**
   * Slot 551 with "sluff", the highest key in use here. A new site needs a key outside 512 to 551
   * so that it gets a cell of its own.
   */
  private def site451(): Symbol = {
    var linked = Linkage.cells.get(551)
    if (linked == null) {
      try {
        linked = Linkage.keep(551,
          Linkage.site(handle99(), MethodHandles.lookup(), "apply", type199(), "sluff"), null)
      } catch {
        case error: LinkageError => linked = Linkage.keep(551, null, error)
      }
    }
    try linked.get().asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)
    }
  }
}
