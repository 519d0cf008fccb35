/*
 * Defines forty private accessors, each of which links one call site the first time it runs and
 * then yields a Symbol from it. Each accessor reads its own slot in Linkage.cells. If that slot is
 * null, it asks Linkage.site for a site built from handle99, the caller's lookup, the name
 * "apply", type199 and a short string. It then hands the site, or a LinkageError raised while
 * building it, to Linkage.keep with the slot number. The cell keep returns is read with get and
 * cast to CallSite, and its current target is invoked with no arguments. Any Throwable from that
 * step goes through Linkage.pass, and the result is thrown.
 */
package no.obderex.kvarg.patch

import java.lang.invoke.MethodHandles.lookup
import java.lang.invoke._

/**
 * The object keeps no state of its own. Its cache lives in Linkage.cells, under slots 352 to 391.
 * That is forty slots for forty accessors, with no slot shared and none skipped.
 */
object PatchTest {

  /**
   * Slot 352 is the suffix 252 plus 100, the offset every accessor here uses. Its string is
   * "sluf", which site259, site266 and site273 also pass, each under a slot of its own.
   */
  private def site252: Symbol = {
    // A null cell means no linking has been tried for slot 352 yet. A non-null cell skips straight
    // to the invocation below, whether it holds a built site or a recorded error.
    var linked = Linkage.cells.get(352)
    // lookup() is evaluated inside this object, so Linkage.site receives a lookup carrying this
    // object's class and access rights rather than those of Linkage or of whoever calls the
    // accessor.
    if ((linked eq null)) try linked = Linkage.keep(352, Linkage.site(handle99, 
        lookup(), "apply", type199, "sluf"), null)
    catch {
      // Only LinkageError is caught here. A failed link is handed to keep with a null site instead
      // of being thrown now. Any other exception from Linkage.site or Linkage.keep leaves the
      // method directly, without passing through Linkage.pass.
      case error: LinkageError => linked = Linkage.keep(352, null, error)

    }
    // getTarget is read on every call rather than held in a local, so a target swapped on a
    // mutable call site is seen at the next call. invokeExact passes no arguments, so the target
    // must take none; a type mismatch raises WrongMethodTypeException.
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      // Every Throwable from get, the CallSite cast or the invocation, including a
      // ClassCastException when the cell holds no CallSite, goes to Linkage.pass. Whatever pass
      // returns is what callers receive as the thrown value.
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 353 with "xoff". Ten accessors pass that string: site253, site258, site260, site265,
   * site267, site272, site274, site279, site280 and site285.
   */
  private def site253: Symbol = {
    var linked = Linkage.cells.get(353)
    if ((linked eq null)) try linked = Linkage.keep(353, Linkage.site(handle99, 
        lookup(), "apply", type199, "xoff"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(353, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 354 with "baf". That string is shared by ten accessors, from site254 through site284,
   * each linking under its own slot.
   */
  private def site254: Symbol = {
    var linked = Linkage.cells.get(354)
    if ((linked eq null)) try linked = Linkage.keep(354, Linkage.site(handle99, 
        lookup(), "apply", type199, "baf"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(354, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 355 with "sluff", a different string from the "sluf" passed by site252, so the two are
   * never interchangeable.
   */
  private def site255: Symbol = {
    var linked = Linkage.cells.get(355)
    if ((linked eq null)) try linked = Linkage.keep(355, Linkage.site(handle99, 
        lookup(), "apply", type199, "sluff"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(355, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Passes the same "sluff" as site255 yet reads slot 356, so the two accessors link and cache
   * independently. Running site255 first leaves slot 356 null until this method runs itself.
   */
  private def site256: Symbol = {
    var linked = Linkage.cells.get(356)
    if ((linked eq null)) try linked = Linkage.keep(356, Linkage.site(handle99, 
        lookup(), "apply", type199, "sluff"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(356, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  private def site257: Symbol = {
    var linked = Linkage.cells.get(357)
    if ((linked eq null)) try linked = Linkage.keep(357, Linkage.site(handle99, 
        lookup(), "apply", type199, "baf"), null)
    catch {
      // keep receives slot 357 alone here, so a failure recorded in this accessor is tied to that
      // slot only.
      case error: LinkageError => linked = Linkage.keep(357, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 358 with "xoff", the second of the ten accessors using that string.
   */
  private def site258: Symbol = {
    var linked = Linkage.cells.get(358)
    if ((linked eq null)) try linked = Linkage.keep(358, Linkage.site(handle99, 
        lookup(), "apply", type199, "xoff"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(358, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 359 with "sluf", the second of its four users after site252.
   */
  private def site259: Symbol = {
    var linked = Linkage.cells.get(359)
    if ((linked eq null)) try linked = Linkage.keep(359, Linkage.site(handle99, 
        lookup(), "apply", type199, "sluf"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(359, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  private def site260: Symbol = {
    // On the second and later calls, the cell for slot 360 is already non-null, so Linkage.site
    // and lookup() are not called again.
    var linked = Linkage.cells.get(360)
    if ((linked eq null)) try linked = Linkage.keep(360, Linkage.site(handle99, 
        lookup(), "apply", type199, "xoff"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(360, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 361 with "baf".
   */
  private def site261: Symbol = {
    var linked = Linkage.cells.get(361)
    if ((linked eq null)) try linked = Linkage.keep(361, Linkage.site(handle99, 
        lookup(), "apply", type199, "baf"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(361, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 362 with "sluff". As with site255 and site256, this accessor and site263 form a
   * consecutive pair passing the same string under slots 362 and 363.
   */
  private def site262: Symbol = {
    var linked = Linkage.cells.get(362)
    if ((linked eq null)) try linked = Linkage.keep(362, Linkage.site(handle99, 
        lookup(), "apply", type199, "sluff"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(362, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 363 with "sluff", paired with site262.
   */
  private def site263: Symbol = {
    var linked = Linkage.cells.get(363)
    if ((linked eq null)) try linked = Linkage.keep(363, Linkage.site(handle99, 
        lookup(), "apply", type199, "sluff"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(363, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 364 with "baf".
   */
  private def site264: Symbol = {
    var linked = Linkage.cells.get(364)
    if ((linked eq null)) try linked = Linkage.keep(364, Linkage.site(handle99, 
        lookup(), "apply", type199, "baf"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(364, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 365 with "xoff".
   */
  private def site265: Symbol = {
    var linked = Linkage.cells.get(365)
    if ((linked eq null)) try linked = Linkage.keep(365, Linkage.site(handle99, 
        lookup(), "apply", type199, "xoff"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(365, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 366 with "sluf", the third of its four users.
   */
  private def site266: Symbol = {
    var linked = Linkage.cells.get(366)
    if ((linked eq null)) try linked = Linkage.keep(366, Linkage.site(handle99, 
        lookup(), "apply", type199, "sluf"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(366, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 367 with "xoff".
   */
  private def site267: Symbol = {
    var linked = Linkage.cells.get(367)
    if ((linked eq null)) try linked = Linkage.keep(367, Linkage.site(handle99, 
        lookup(), "apply", type199, "xoff"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(367, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 368 with "baf".
   */
  private def site268: Symbol = {
    var linked = Linkage.cells.get(368)
    if ((linked eq null)) try linked = Linkage.keep(368, Linkage.site(handle99, 
        lookup(), "apply", type199, "baf"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(368, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slots 369 and 370 again form a consecutive "sluff" pair, this accessor and site270.
   */
  private def site269: Symbol = {
    var linked = Linkage.cells.get(369)
    if ((linked eq null)) try linked = Linkage.keep(369, Linkage.site(handle99, 
        lookup(), "apply", type199, "sluff"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(369, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 370 with "sluff". Its cell stays null until this method runs, even if site269 has already
   * linked.
   */
  private def site270: Symbol = {
    var linked = Linkage.cells.get(370)
    if ((linked eq null)) try linked = Linkage.keep(370, Linkage.site(handle99, 
        lookup(), "apply", type199, "sluff"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(370, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 371 with "baf".
   */
  private def site271: Symbol = {
    var linked = Linkage.cells.get(371)
    if ((linked eq null)) try linked = Linkage.keep(371, Linkage.site(handle99, 
        lookup(), "apply", type199, "baf"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(371, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 372 with "xoff".
   */
  private def site272: Symbol = {
    var linked = Linkage.cells.get(372)
    if ((linked eq null)) try linked = Linkage.keep(372, Linkage.site(handle99, 
        lookup(), "apply", type199, "xoff"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(372, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 373 with "sluf", the last of the four accessors passing that string.
   */
  private def site273: Symbol = {
    var linked = Linkage.cells.get(373)
    if ((linked eq null)) try linked = Linkage.keep(373, Linkage.site(handle99, 
        lookup(), "apply", type199, "sluf"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(373, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 374 with "xoff".
   */
  private def site274: Symbol = {
    var linked = Linkage.cells.get(374)
    if ((linked eq null)) try linked = Linkage.keep(374, Linkage.site(handle99, 
        lookup(), "apply", type199, "xoff"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(374, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 375 with "baf".
   */
  private def site275: Symbol = {
    var linked = Linkage.cells.get(375)
    if ((linked eq null)) try linked = Linkage.keep(375, Linkage.site(handle99, 
        lookup(), "apply", type199, "baf"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(375, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slots 376 and 377 are the fourth consecutive "sluff" pair, this accessor and site277.
   */
  private def site276: Symbol = {
    var linked = Linkage.cells.get(376)
    if ((linked eq null)) try linked = Linkage.keep(376, Linkage.site(handle99, 
        lookup(), "apply", type199, "sluff"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(376, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 377 with "sluff".
   */
  private def site277: Symbol = {
    var linked = Linkage.cells.get(377)
    if ((linked eq null)) try linked = Linkage.keep(377, Linkage.site(handle99, 
        lookup(), "apply", type199, "sluff"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(377, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 378 with "baf".
   */
  private def site278: Symbol = {
    var linked = Linkage.cells.get(378)
    if ((linked eq null)) try linked = Linkage.keep(378, Linkage.site(handle99, 
        lookup(), "apply", type199, "baf"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(378, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 379 with "xoff". This accessor and site280 are the only neighbours that both pass "xoff".
   */
  private def site279: Symbol = {
    var linked = Linkage.cells.get(379)
    if ((linked eq null)) try linked = Linkage.keep(379, Linkage.site(handle99, 
        lookup(), "apply", type199, "xoff"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(379, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 380 with "xoff". Because its slot differs from that of site279, the same string is linked
   * twice, once per accessor.
   */
  private def site280: Symbol = {
    var linked = Linkage.cells.get(380)
    if ((linked eq null)) try linked = Linkage.keep(380, Linkage.site(handle99, 
        lookup(), "apply", type199, "xoff"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(380, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 381 with "baf".
   */
  private def site281: Symbol = {
    var linked = Linkage.cells.get(381)
    if ((linked eq null)) try linked = Linkage.keep(381, Linkage.site(handle99, 
        lookup(), "apply", type199, "baf"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(381, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slots 382 and 383 are the last "sluff" pair, bringing that string's accessors to ten.
   */
  private def site282: Symbol = {
    var linked = Linkage.cells.get(382)
    if ((linked eq null)) try linked = Linkage.keep(382, Linkage.site(handle99, 
        lookup(), "apply", type199, "sluff"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(382, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 383 with "sluff".
   */
  private def site283: Symbol = {
    var linked = Linkage.cells.get(383)
    if ((linked eq null)) try linked = Linkage.keep(383, Linkage.site(handle99, 
        lookup(), "apply", type199, "sluff"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(383, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 384 with "baf", the last of its ten users.
   */
  private def site284: Symbol = {
    var linked = Linkage.cells.get(384)
    if ((linked eq null)) try linked = Linkage.keep(384, Linkage.site(handle99, 
        lookup(), "apply", type199, "baf"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(384, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 385 with "xoff", the last accessor passing that string.
   */
  private def site285: Symbol = {
    var linked = Linkage.cells.get(385)
    if ((linked eq null)) try linked = Linkage.keep(385, Linkage.site(handle99, 
        lookup(), "apply", type199, "xoff"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(385, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * From slot 386 onward, only the strings "bub" and "snab" appear. "bub" is passed by this
   * accessor, site287 and site290.
   */
  private def site286: Symbol = {
    var linked = Linkage.cells.get(386)
    if ((linked eq null)) try linked = Linkage.keep(386, Linkage.site(handle99, 
        lookup(), "apply", type199, "bub"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(386, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 387 with "bub".
   */
  private def site287: Symbol = {
    var linked = Linkage.cells.get(387)
    if ((linked eq null)) try linked = Linkage.keep(387, Linkage.site(handle99, 
        lookup(), "apply", type199, "bub"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(387, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 388 with "snab". That string is also passed by site289 and site291.
   */
  private def site288: Symbol = {
    var linked = Linkage.cells.get(388)
    if ((linked eq null)) try linked = Linkage.keep(388, Linkage.site(handle99, 
        lookup(), "apply", type199, "snab"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(388, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 389 with "snab".
   */
  private def site289: Symbol = {
    var linked = Linkage.cells.get(389)
    if ((linked eq null)) try linked = Linkage.keep(389, Linkage.site(handle99, 
        lookup(), "apply", type199, "snab"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(389, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 390 with "bub", the last of its three users.
   */
  private def site290: Symbol = {
    var linked = Linkage.cells.get(390)
    if ((linked eq null)) try linked = Linkage.keep(390, Linkage.site(handle99, 
        lookup(), "apply", type199, "bub"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(390, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

  /**
   * Slot 391 with "snab" is the highest slot used here, closing the unbroken run from 352.
   */
  private def site291: Symbol = {
    var linked = Linkage.cells.get(391)
    if ((linked eq null)) try linked = Linkage.keep(391, Linkage.site(handle99, 
        lookup(), "apply", type199, "snab"), null)
    catch {
      case error: LinkageError => linked = Linkage.keep(391, null, error)

    }
    try linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
    catch {
      // As in every accessor, a failure thrown after linking is never returned as a Symbol. The
      // method either yields the invocation's result or throws what Linkage.pass gives back.
      case thrown: Throwable => throw Linkage.pass(thrown)

    }
  }

}
