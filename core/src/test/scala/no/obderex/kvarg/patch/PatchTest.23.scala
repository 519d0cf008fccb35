/*
 * Turns cache keys 632 to 671 into Symbol values by invoking method-handle call sites held in the
 * shared Linkage.cells cache. There is one private accessor per key, and each key is written as a
 * literal in its body. When a key reads as null, the site is built by Linkage.site from
 * handle99(), this object's lookup(), the name "apply", type199() and a per-accessor string, and
 * the result is handed to Linkage.keep. The CallSite is then read back from the cell, its current
 * target is taken, and that target is invoked with no arguments. Nothing is kept in fields, and
 * every throwable raised while invoking leaves through Linkage.pass.
 */
package no.obderex.kvarg.patch

import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandles.lookup

// Each accessor fetches a linked call site from a cache by its number,
// links it on first use (keeping a linkage error in its place), and
// returns the symbol it produces.
object PatchTest {

  /**
   * Uses key 632 and the string "snab". The key is the method's number plus 100, and every
   * accessor below follows this (533 to 633, and so on). A new accessor must therefore take an
   * unused key, or it will read and fill another accessor's cell.
   */
  private def site532(): Symbol = {
    // The match runs on the raw result of cells.get. Only a null entry starts linking, and any
    // non-null value is taken as the cell to use without checking what it holds.
    val linked = Linkage
      .cells
      .get(632) match {
        case null =>
          // lookup() is caller-sensitive, so the Lookup passed to Linkage.site carries PatchTest's
          // own access rights. The built site goes to Linkage.keep along with a null third
          // argument, and whatever keep returns becomes linked.
          try Linkage
            .keep(
              632,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "snab"
                ),
              null
            )
          catch {
            // Only LinkageError is caught here. Linkage.keep then gets a null site and the error
            // under the same key, so the accessor still has a cell and goes on to call get() on
            // it. Any other exception from Linkage.site or keep leaves the method before the
            // invocation and never reaches Linkage.pass.
            case error: LinkageError =>
              Linkage.keep(632, null, error)
          }
        // A non-null entry is reused as it stands, so Linkage.site, handle99() and type199() are
        // not called again for 632 once the cache holds something.
        case got => got
      }
    // The ascription ": Symbol" fixes the call's type as no arguments returning Symbol.
    // invokeExact accepts only a target of exactly that type and throws WrongMethodTypeException
    // for any other. A null from get() passes the cast unchanged and then fails at getTarget with
    // a NullPointerException.
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      // Any throwable from the block lands here: a cast failure, a wrong-type error or an
      // exception thrown by the target itself. It is handed to Linkage.pass, and what pass returns
      // is thrown in its place, so the accessor never returns after a failure.
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Same steps as site532, with key 633 and "bub". handle99() and type199() are shared by every
   * accessor, so the key and this last string are the only inputs that change from one accessor to
   * the next.
   */
  private def site533(): Symbol = {
    val linked = Linkage
      .cells
      .get(633) match {
        case null =>
          try Linkage
            .keep(
              633,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "bub"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(633, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 634 with "bub". The string repeats site533's, but the separate key gives this accessor its
   * own cell, so each is linked on its own first call.
   */
  private def site534(): Symbol = {
    val linked = Linkage
      .cells
      .get(634) match {
        case null =>
          try Linkage
            .keep(
              634,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "bub"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(634, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 635 with "gnom". A call that finds 635 empty links and then invokes within that same call.
   * Later calls that find the key filled go straight to the invocation.
   */
  private def site535(): Symbol = {
    val linked = Linkage
      .cells
      .get(635) match {
        case null =>
          try Linkage
            .keep(
              635,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "gnom"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(635, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 636 with "snab". The Lookup comes from PatchTest, so moving this body into another class
   * would change what access the built site is given.
   */
  private def site536(): Symbol = {
    val linked = Linkage
      .cells
      .get(636) match {
        case null =>
          try Linkage
            .keep(
              636,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "snab"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(636, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 637 with "snab". getTarget is read on every call rather than once, so if the held
   * CallSite's target can be reset, the next call invokes the new target.
   */
  private def site537(): Symbol = {
    val linked = Linkage
      .cells
      .get(637) match {
        case null =>
          try Linkage
            .keep(
              637,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "snab"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(637, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 638 with "gnom". Returns the Symbol the target yields; after any failure in the invocation
   * step it throws what Linkage.pass makes of it instead.
   */
  private def site538(): Symbol = {
    val linked = Linkage
      .cells
      .get(638) match {
        case null =>
          try Linkage
            .keep(
              638,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "gnom"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(638, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 639 with "bub". An error of a kind other than LinkageError from Linkage.site or
   * Linkage.keep propagates unchanged, because it arises before the try that calls Linkage.pass.
   */
  private def site539(): Symbol = {
    val linked = Linkage
      .cells
      .get(639) match {
        case null =>
          try Linkage
            .keep(
              639,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "bub"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(639, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 640 with "gufs", the first accessor to use that string. It calls get() on its cell even
   * when the cell came from the LinkageError branch with a null site.
   */
  private def site540(): Symbol = {
    val linked = Linkage
      .cells
      .get(640) match {
        case null =>
          try Linkage
            .keep(
              640,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "gufs"
                ),
              null
            )
          catch {
            // In this branch the cell for 640 is whatever Linkage.keep returns when given a null
            // site and the error. What its get() yields is what the cast and getTarget below
            // receive.
            case error: LinkageError =>
              Linkage.keep(640, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 641 with "gufs". It differs from site540 only in the key, by the same rule: 541 + 100 =
   * 641.
   */
  private def site541(): Symbol = {
    val linked = Linkage
      .cells
      .get(641) match {
        case null =>
          try Linkage
            .keep(
              641,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "gufs"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(641, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 642 with "gufs". Nothing before the cast checks the cell's content, so a get() that yields
   * some other object fails with ClassCastException. The catch hands that to Linkage.pass like any
   * other throwable.
   */
  private def site542(): Symbol = {
    val linked = Linkage
      .cells
      .get(642) match {
        case null =>
          try Linkage
            .keep(
              642,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "gufs"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(642, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 643 with "bub". A cell whose get() gives null fails at getTarget, not at the cast, and
   * still leaves through Linkage.pass.
   */
  private def site543(): Symbol = {
    val linked = Linkage
      .cells
      .get(643) match {
        case null =>
          try Linkage
            .keep(
              643,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "bub"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(643, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 644 with "bub". A target that takes an argument or returns a different type makes
   * invokeExact throw rather than adapt the call.
   */
  private def site544(): Symbol = {
    val linked = Linkage
      .cells
      .get(644) match {
        case null =>
          try Linkage
            .keep(
              644,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "bub"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(644, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 645 with "gnom". The result is not checked, so if the target returns null, this accessor
   * returns null as its Symbol.
   */
  private def site545(): Symbol = {
    val linked = Linkage
      .cells
      .get(645) match {
        case null =>
          try Linkage
            .keep(
              645,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "gnom"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(645, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 646 with "snab". Exceptions thrown by the target itself are caught as Throwable along with
   * linkage faults, so a caller receives what Linkage.pass returns for either kind.
   */
  private def site546(): Symbol = {
    val linked = Linkage
      .cells
      .get(646) match {
        case null =>
          try Linkage
            .keep(
              646,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "snab"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(646, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 647 with "snab". On a first call with 647 empty, it runs Linkage.site, Linkage.keep,
   * get(), getTarget and invokeExact in that order, and the invocation cannot start before keep
   * has returned a cell.
   */
  private def site547(): Symbol = {
    val linked = Linkage
      .cells
      .get(647) match {
        case null =>
          try Linkage
            .keep(
              647,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "snab"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(647, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 648 with "gnom", the same string as site535, site538 and site545. Each of these links its
   * own site under its own key.
   */
  private def site548(): Symbol = {
    val linked = Linkage
      .cells
      .get(648) match {
        case null =>
          try Linkage
            .keep(
              648,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "gnom"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(648, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 649 with "bub". The Lookup, handle99() and type199() are evaluated only in the null
   * branch, so they run on a first link and not on calls that find 649 filled.
   */
  private def site549(): Symbol = {
    val linked = Linkage
      .cells
      .get(649) match {
        case null =>
          try Linkage
            .keep(
              649,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "bub"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(649, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 650 with "gufs". The key appears three times as a literal: in the read, in the keep of a
   * site and in the keep of an error. Changing it means changing all three together.
   */
  private def site550(): Symbol = {
    val linked = Linkage
      .cells
      .get(650) match {
        case null =>
          try Linkage
            .keep(
              650,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "gufs"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(650, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 651 with "gufs". Both keep calls use 651, one with the site and null and the other with
   * null and the caught error. On a first link the cell comes from one branch or the other.
   */
  private def site551(): Symbol = {
    val linked = Linkage
      .cells
      .get(651) match {
        case null =>
          try Linkage
            .keep(
              651,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "gufs"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(651, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 652 with "gufs". No arguments reach the target, so any input it needs must already be
   * bound into what Linkage.site builds.
   */
  private def site552(): Symbol = {
    val linked = Linkage
      .cells
      .get(652) match {
        case null =>
          try Linkage
            .keep(
              652,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "gufs"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(652, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 653 with "gufs". The ascription, not the declared return type, sets the type invokeExact
   * is called with. Editing only the method's return type leaves the call at no arguments
   * returning Symbol.
   */
  private def site553(): Symbol = {
    val linked = Linkage
      .cells
      .get(653) match {
        case null =>
          try Linkage
            .keep(
              653,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "gufs"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(653, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 654 with "snab". The got case returns the cached cell without inspecting it, so the
   * CallSite cast below is the first check of what the cache held.
   */
  private def site554(): Symbol = {
    val linked = Linkage
      .cells
      .get(654) match {
        case null =>
          try Linkage
            .keep(
              654,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "snab"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(654, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 655 with "bub". It reads, links when the key is empty and invokes exactly as site532 does.
   */
  private def site555(): Symbol = {
    val linked = Linkage
      .cells
      .get(655) match {
        case null =>
          try Linkage
            .keep(
              655,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "bub"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(655, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 656 with "snab". The error branch calls keep with the key, a null site and the error,
   * following the success branch's argument order of key, site, error.
   */
  private def site556(): Symbol = {
    val linked = Linkage
      .cells
      .get(656) match {
        case null =>
          try Linkage
            .keep(
              656,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "snab"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(656, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 657 with "snab". If keep returned null, linked.get() would throw a NullPointerException
   * inside the outer try, so that too would go through Linkage.pass.
   */
  private def site557(): Symbol = {
    val linked = Linkage
      .cells
      .get(657) match {
        case null =>
          try Linkage
            .keep(
              657,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "snab"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(657, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 658 with "bub". The target is fetched from the CallSite each time rather than stored, so
   * this accessor keeps no state of its own between calls.
   */
  private def site558(): Symbol = {
    val linked = Linkage
      .cells
      .get(658) match {
        case null =>
          try Linkage
            .keep(
              658,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "bub"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(658, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 659 with "snab". Follows the same read, link-on-null and invoke steps as its neighbours.
   */
  private def site559(): Symbol = {
    val linked = Linkage
      .cells
      .get(659) match {
        case null =>
          try Linkage
            .keep(
              659,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "snab"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(659, null, error)
          }
        case got => got
      }
    // The whole chain from get() to invokeExact sits in one try, so a fault at any step reaches
    // the single catch below.
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 660 with "bub". The method takes no parameters, so every call uses the same key and string
   * and cannot be pointed at another cell at run time.
   */
  private def site560(): Symbol = {
    val linked = Linkage
      .cells
      .get(660) match {
        case null =>
          try Linkage
            .keep(
              660,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "bub"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(660, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 661 with "gnom". Splitting the signature before "= {" changes nothing about linking or
   * invocation.
   */
  private def site561(): Symbol
  = {
    val linked = Linkage
      .cells
      .get(661) match {
        case null =>
          try Linkage
            .keep(
              661,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "gnom"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(661, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 662 with "snab". Returns a Symbol only when get(), the cast, getTarget and invokeExact all
   * succeed.
   */
  private def site562(): Symbol
  = {
    val linked = Linkage
      .cells
      .get(662) match {
        case null =>
          try Linkage
            .keep(
              662,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "snab"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(662, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 663 with "snab". It shares its string with site662 but sits under the next key, so the two
   * never share a cell.
   */
  private def site563(): Symbol
  = {
    val linked = Linkage
      .cells
      .get(663) match {
        case null =>
          try Linkage
            .keep(
              663,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "snab"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(663, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 664 with "gnom". Because the link step's catch names only LinkageError, a RuntimeException
   * from Linkage.site for 664 skips the error keep and leaves without passing through
   * Linkage.pass.
   */
  private def site564(): Symbol
  = {
    val linked = Linkage
      .cells
      .get(664) match {
        case null =>
          try Linkage
            .keep(
              664,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "gnom"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(664, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 665 with "bub". Being private with no parameters, its only inputs are the fixed key and
   * strings and whatever Linkage, handle99() and type199() return.
   */
  private def site565(): Symbol
  = {
    val linked = Linkage
      .cells
      .get(665) match {
        case null =>
          try Linkage
            .keep(
              665,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "bub"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(665, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 666 with "snab". 566 + 100 = 666 fixes which cache cell is read and written.
   */
  private def site566(): Symbol
  = {
    val linked = Linkage
      .cells
      .get(666) match {
        case null =>
          try Linkage
            .keep(
              666,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "snab"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(666, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 667 with "bub". "apply" is the name passed to Linkage.site here as in every accessor, and
   * "bub" is the argument after type199().
   */
  private def site567(): Symbol
  = {
    val linked = Linkage
      .cells
      .get(667) match {
        case null =>
          try Linkage
            .keep(
              667,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "bub"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(667, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 668 with "snab". When the cache already holds an entry for 668, no Lookup is created and
   * nothing is written, so the call only reads and invokes.
   */
  private def site568(): Symbol
  = {
    val linked = Linkage
      .cells
      .get(668) match {
        case null =>
          try Linkage
            .keep(
              668,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "snab"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(668, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 669 with "snab". The outer catch takes Throwable, so even errors raised inside the target,
   * such as StackOverflowError, are rethrown through Linkage.pass.
   */
  private def site569(): Symbol
  = {
    val linked = Linkage
      .cells
      .get(669) match {
        case null =>
          try Linkage
            .keep(
              669,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "snab"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(669, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 670 with "bub", the last accessor using that string.
   */
  private def site570(): Symbol
  = {
    val linked = Linkage
      .cells
      .get(670) match {
        case null =>
          try Linkage
            .keep(
              670,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "bub"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(670, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        throw Linkage.pass(t)
    }
  }

  /**
   * Key 671 with "snab", the highest key here. It reads, links on null, keeps any LinkageError and
   * invokes with the fixed no-argument, Symbol-returning type.
   */
  private def site571(): Symbol = {
    val linked = Linkage
      .cells
      .get(671) match {
        case null =>
          try Linkage
            .keep(
              671,
              Linkage
                .site(
                  handle99(),
                  lookup(),
                  "apply",
                  type199(),
                  "snab"
                ),
              null
            )
          catch {
            case error: LinkageError =>
              Linkage.keep(671, null, error)
          }
        case got => got
      }
    try {
      (linked
        .get()
        .asInstanceOf[CallSite]
        .getTarget
        .invokeExact(): Symbol)
    } catch {
      case t: Throwable =>
        // What Linkage.pass returns must be a Throwable for this throw to compile. Each failure in
        // the invocation ends the accessor here.
        throw Linkage.pass(t)
    }
  }

}
