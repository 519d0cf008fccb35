/*
 * Gives forty private accessors, each returning a Symbol through a call site that is built the
 * first time it is needed. Each accessor looks up its own slot in Linkage.cells. When that slot is
 * empty, it asks Linkage.site for a site built from handle99, this object's lookup, the name
 * "apply", type199 and a string of its own, and stores the outcome with Linkage.keep. If linking
 * throws a LinkageError, the error is stored in place of a site. The stored site's current target
 * is then invoked with no arguments, and any throwable from that step is given to Linkage.pass,
 * whose result is thrown.
 */
package no.obderex.kvarg.patch

import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandles

/**
 * Keeps no state of its own; all caching lives in Linkage.cells, keyed by an integer equal to the
 * accessor's numeric suffix plus 100. So site452 uses 552 and site491 uses 591, and no two
 * accessors share a slot.
 */
object PatchTest {

  /**
   * Template for every accessor below: only the slot number and the trailing string differ between
   * them, so a change to the linking or invoking steps here has to be repeated in each copy to
   * keep them alike.
   */
  private def site452: Symbol = {
    // A null result means nothing has been stored for slot 552 yet; any non-null entry, whether it
    // came from a successful link or a recorded error, skips the linking block so later calls
    // reuse it.
    var linkage = Linkage.cells.get(552)
    // The null check and the later keep are separate calls, so two threads arriving together can
    // both reach Linkage.site; the value used afterwards is whatever keep returns, not the site
    // built here, so keep decides which entry is used.
    if (linkage == null)
      try {
        // MethodHandles.lookup is evaluated inside this object, so the site is built with this
        // object's access rights; null as the last argument to keep marks a link that produced no
        // error.
        linkage = Linkage.keep(552, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "sluf"), null)
      } catch {
        // Only LinkageError is caught; any other exception from Linkage.site or keep escapes
        // before linkage is assigned, so nothing is stored by this block and the next call tries
        // to link again.
        case e: LinkageError =>
          // The site argument is null and the error is passed in, so the failure is handed to keep
          // under the same slot 552 instead of propagating; what linkage.get yields for such an
          // entry is decided by Linkage.
          linkage = Linkage.keep(552, null, e)
      }
    try {
      // invokeExact needs the target's method type to match the call exactly, and a mismatch
      // raises WrongMethodTypeException; that exception, anything thrown by the target and a
      // ClassCastException from the Symbol cast all arise inside this try.
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      // Every Throwable, errors included, goes to Linkage.pass and whatever it returns is thrown,
      // so after a failed invocation the caller sees only that result and this accessor never
      // returns a value.
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site453: Symbol = {
    var linkage = Linkage.cells.get(553)
    if (linkage == null)
      try {
        // Same pattern as site452, but slot 553 with "baff"; because the slots differ, an error
        // recorded for 552 has no effect on this accessor.
        linkage = Linkage.keep(553, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "baff"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(553, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site454: Symbol = {
    var linkage = Linkage.cells.get(554)
    if (linkage == null)
      try {
        // Links with "xoff", one character longer than the "xof" of site455; these are separate
        // arguments to Linkage.site and are stored in separate slots, 554 and 555.
        linkage = Linkage.keep(554, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xoff"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(554, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site455: Symbol = {
    var linkage = Linkage.cells.get(555)
    if (linkage == null)
      try {
        linkage = Linkage.keep(555, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xof"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(555, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site456: Symbol = {
    var linkage = Linkage.cells.get(556)
    if (linkage == null)
      try {
        // Passes the same "xof" as site455, yet stores under 556 instead of 555, so identical
        // arguments still give two independent link attempts and two cached entries.
        linkage = Linkage.keep(556, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xof"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(556, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site457: Symbol = {
    var linkage = Linkage.cells.get(557)
    if (linkage == null)
      try {
        linkage = Linkage.keep(557, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "baf"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(557, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site458: Symbol = {
    var linkage = Linkage.cells.get(558)
    if (linkage == null)
      try {
        // Repeats site452's arguments exactly; only slot 558 separates them. "sluf" appears in
        // five slots (552, 558, 559, 572, 573), and each is linked on its own first call.
        linkage = Linkage.keep(558, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "sluf"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(558, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site459: Symbol = {
    var linkage = Linkage.cells.get(559)
    if (linkage == null)
      try {
        // Slot 559 directly follows 558 with the same "sluf" string, yet nothing is shared between
        // them: a failed link in one leaves the other to try on its own first call.
        linkage = Linkage.keep(559, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "sluf"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(559, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site460: Symbol = {
    var linkage = Linkage.cells.get(560)
    if (linkage == null)
      try {
        // "baf" is used in four slots (557, 560, 571, 574); this accessor fills 560 and reads only
        // from it.
        linkage = Linkage.keep(560, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "baf"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(560, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site461: Symbol = {
    var linkage = Linkage.cells.get(561)
    if (linkage == null)
      try {
        linkage = Linkage.keep(561, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xof"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(561, null, e)
      }
    try {
      // The target is read from the site on every call rather than saved, so if the stored site is
      // one whose target can be changed, the change is seen here without relinking.
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site462: Symbol = {
    var linkage = Linkage.cells.get(562)
    if (linkage == null)
      try {
        linkage = Linkage.keep(562, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xof"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(562, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site463: Symbol = {
    var linkage = Linkage.cells.get(563)
    if (linkage == null)
      try {
        // "gnom" is used in three slots (563, 565, 568); this one is 563, and its linking result
        // is independent of the other two.
        linkage = Linkage.keep(563, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "gnom"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(563, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site464: Symbol = {
    var linkage = Linkage.cells.get(564)
    if (linkage == null)
      try {
        // "bub" is used in five slots (564, 569, 579, 580, 583); slot 564 is the first of them.
        linkage = Linkage.keep(564, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "bub"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(564, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site465: Symbol = {
    var linkage = Linkage.cells.get(565)
    if (linkage == null)
      try {
        linkage = Linkage.keep(565, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "gnom"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(565, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site466: Symbol = {
    var linkage = Linkage.cells.get(566)
    if (linkage == null)
      try {
        // "snab" is used in four slots in two adjacent pairs, 566 and 567, then 581 and 582; this
        // accessor fills 566.
        linkage = Linkage.keep(566, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "snab"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(566, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site467: Symbol = {
    var linkage = Linkage.cells.get(567)
    if (linkage == null)
      try {
        linkage = Linkage.keep(567, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "snab"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(567, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site468: Symbol = {
    var linkage = Linkage.cells.get(568)
    if (linkage == null)
      try {
        linkage = Linkage.keep(568, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "gnom"), null)
      } catch {
        // If keep records the error under 568, later calls find a non-null entry and skip linking,
        // so the same failure shows up again through linkage.get rather than a fresh link attempt.
        case e: LinkageError =>
          linkage = Linkage.keep(568, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site469: Symbol = {
    var linkage = Linkage.cells.get(569)
    if (linkage == null)
      try {
        linkage = Linkage.keep(569, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "bub"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(569, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site470: Symbol = {
    var linkage = Linkage.cells.get(570)
    if (linkage == null)
      try {
        // Slot 570 is the fifth of six "xof" slots (555, 556, 561, 562, 570, 575), so this string
        // is the one most often repeated here, tied with "gobs".
        linkage = Linkage.keep(570, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xof"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(570, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site471: Symbol = {
    var linkage = Linkage.cells.get(571)
    if (linkage == null)
      try {
        linkage = Linkage.keep(571, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "baf"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(571, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site472: Symbol = {
    var linkage = Linkage.cells.get(572)
    if (linkage == null)
      try {
        // Slot 572 reuses "sluf" for the fourth time; as with 552, a LinkageError here is stored
        // rather than thrown from the linking step.
        linkage = Linkage.keep(572, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "sluf"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(572, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site473: Symbol = {
    var linkage = Linkage.cells.get(573)
    if (linkage == null)
      try {
        linkage = Linkage.keep(573, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "sluf"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(573, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site474: Symbol = {
    var linkage = Linkage.cells.get(574)
    if (linkage == null)
      try {
        // Fourth and last "baf" slot, 574; the invocation below casts to Symbol just as the others
        // do, so the target must return a Symbol or the cast fails inside the try.
        linkage = Linkage.keep(574, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "baf"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(574, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site475: Symbol = {
    var linkage = Linkage.cells.get(575)
    if (linkage == null)
      try {
        linkage = Linkage.keep(575, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "xof"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(575, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site476: Symbol = {
    var linkage = Linkage.cells.get(576)
    if (linkage == null)
      try {
        // "gobs" is used in six slots in two runs of three, 576 to 578 and 584 to 586; this
        // accessor opens the first run.
        linkage = Linkage.keep(576, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "gobs"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(576, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site477: Symbol = {
    var linkage = Linkage.cells.get(577)
    if (linkage == null)
      try {
        linkage = Linkage.keep(577, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "gobs"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(577, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site478: Symbol = {
    var linkage = Linkage.cells.get(578)
    if (linkage == null)
      try {
        linkage = Linkage.keep(578, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "gobs"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(578, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site479: Symbol = {
    var linkage = Linkage.cells.get(579)
    if (linkage == null)
      try {
        // Slot 579 starts the pair of adjacent "bub" slots 579 and 580, which still link
        // separately because their indices differ.
        linkage = Linkage.keep(579, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "bub"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(579, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site480: Symbol = {
    var linkage = Linkage.cells.get(580)
    if (linkage == null)
      try {
        linkage = Linkage.keep(580, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "bub"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(580, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site481: Symbol = {
    var linkage = Linkage.cells.get(581)
    if (linkage == null)
      try {
        // Slot 581 opens the second "snab" pair; the first pair, 566 and 567, is unaffected by
        // anything stored here.
        linkage = Linkage.keep(581, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "snab"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(581, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site482: Symbol = {
    var linkage = Linkage.cells.get(582)
    if (linkage == null)
      try {
        linkage = Linkage.keep(582, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "snab"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(582, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site483: Symbol = {
    var linkage = Linkage.cells.get(583)
    if (linkage == null)
      try {
        // Last "bub" slot, 583; five accessors pass this same string, and each one stores its own
        // site in its own slot.
        linkage = Linkage.keep(583, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "bub"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(583, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site484: Symbol = {
    var linkage = Linkage.cells.get(584)
    if (linkage == null)
      try {
        // Slot 584 opens the second run of "gobs" slots; an entry in 576 to 578 does not cover it,
        // so it links on its own first call.
        linkage = Linkage.keep(584, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "gobs"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(584, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site485: Symbol = {
    var linkage = Linkage.cells.get(585)
    if (linkage == null)
      try {
        linkage = Linkage.keep(585, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "gobs"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(585, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site486: Symbol = {
    var linkage = Linkage.cells.get(586)
    if (linkage == null)
      try {
        linkage = Linkage.keep(586, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "gobs"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(586, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site487: Symbol = {
    var linkage = Linkage.cells.get(587)
    if (linkage == null)
      try {
        // "gufs" covers five consecutive slots, 587 to 591, the only run of five in a row with the
        // same string; this accessor fills 587.
        linkage = Linkage.keep(587, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "gufs"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(587, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site488: Symbol = {
    var linkage = Linkage.cells.get(588)
    if (linkage == null)
      try {
        linkage = Linkage.keep(588, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "gufs"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(588, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site489: Symbol = {
    var linkage = Linkage.cells.get(589)
    if (linkage == null)
      try {
        // Slot 589 sits in the middle of the "gufs" run; the null check looks only at 589, so
        // entries already in 587 or 588 do not stop this link attempt.
        linkage = Linkage.keep(589, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "gufs"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(589, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site490: Symbol = {
    var linkage = Linkage.cells.get(590)
    if (linkage == null)
      try {
        linkage = Linkage.keep(590, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "gufs"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(590, null, e)
      }
    try {
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }

  private def site491: Symbol = {
    var linkage = Linkage.cells.get(591)
    if (linkage == null)
      try {
        linkage = Linkage.keep(591, Linkage.site(handle99(), MethodHandles.lookup, "apply", type199(), "gufs"), null)
      } catch {
        case e: LinkageError =>
          linkage = Linkage.keep(591, null, e)
      }
    try {
      // Last accessor and highest slot, 591; as in every accessor, a throwable from this
      // invocation reaches the caller only as whatever Linkage.pass returns.
      linkage.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    } catch {
      case t: Throwable => throw Linkage.pass(t)
    }
  }
}
