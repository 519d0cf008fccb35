/*
 * Lazily links and invokes a set of call sites that each return a Symbol, with one cache shared by
 * all of them. Each siteNNN method reads its own slot of Linkage.cells. On first use it runs the
 * bootstrap handle99 through Linkage.site with a lookup, the name "apply", the type type199 and
 * one string argument, and Linkage.keep stores either the resulting CallSite or the LinkageError
 * in that slot. Later calls reuse the stored entry, so a cached bootstrap failure is rethrown on
 * every call rather than retried. The call site's target is then invoked with no arguments, and
 * its result is cast to Symbol.
 */
package no.obderex.kvarg.patch

import java.lang.invoke.{CallSite, MethodHandle, MethodHandles, WrongMethodTypeException}

/**
 * The cell numbers used here run from 1028 to 1062, all below the array length of 1063 set in
 * Linkage.cells, and no two site methods share a cell.
 */
object PatchTest {

  /**
   * Links on first call and returns the target's result. Cell 1028 belongs to this method alone,
   * so a null read means that no thread has stored either a call site or an error for it yet.
   */
  private def site928: Symbol = {var linked: Linkage = Linkage.cells.get(1028)
    if (linked == null) {
      // Only LinkageError is caught here. Linkage.site wraps every non-Error throwable in a
      // BootstrapMethodError, which is a LinkageError, so those failures are cached. Other Errors
      // escape uncached, and the next call runs the bootstrap again. Two threads may both
      // bootstrap, but keep hands each of them the entry that landed first.
      try linked = Linkage.keep(1028, Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"baf"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1028,null,error) }
    }
    // get throws the cached error if linking failed, so a failed cell fails the same way on every
    // call. Otherwise it returns the CallSite that Linkage.site accepted, whose target type
    // matched type199 exactly.
    try 
      // invokeExact is called with no arguments, so the target must take none. The catch hands
      // whatever get or the target throws to pass, which rethrows it unchanged, so the outer throw
      // is never reached.
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) }
  }

  /**
   * Follows the same steps as site928, on cell 1029 with the string argument "sluff".
   */
  private def site929: Symbol = {var linked: Linkage = Linkage.cells.get(1029)
    if (linked == null) {
      try linked = Linkage.keep(1029, Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"sluff"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1029,null,error) }
    }
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) }
  }

  /**
   * Passes the same "sluff" argument as site929 but uses cell 1030, so it is bootstrapped and
   * cached on its own. A failure in one of the two leaves the other unaffected.
   */
  private def site930: Symbol = 
    {var linked: Linkage = Linkage.cells.get(1030)
    if (linked == null) {
      try linked = Linkage.keep(1030, Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"sluff"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1030,null,error) }
    }
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) }
  }

  /**
   * Follows the same steps on cell 1031 with "baf", the argument site928 also passes, each method
   * keeping a separate cached entry.
   */
  private def site931: Symbol = 
    {var linked: Linkage = Linkage.cells.get(1031)
    if (linked == null) {
      try linked = Linkage.keep(1031, Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"baf"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1031,null,error) }
    }
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) }
  }

  /**
   * Follows the same steps on cell 1032 with "xoff". The extra block braces do not change the
   * result, which is still the Symbol from the target.
   */
  private def site932: Symbol = {
{var linked: Linkage = Linkage.cells.get(1032)
    if (linked == null) {
      try linked = Linkage.keep(1032,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"xoff"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1032,null,error) }
    }
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  /**
   * Follows the same steps on cell 1033 with "pifs". site936 passes the same argument and caches
   * independently in cell 1036.
   */
  private def site933: Symbol = {{var linked: Linkage = Linkage.cells.get(1033)
    if (linked == null) {
      try linked = Linkage.keep(1033,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"pifs"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1033,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  /**
   * Follows the same steps on cell 1034 with "iggy". site935 repeats this argument on cell 1035.
   */
  private def site934: Symbol = {{var linked: Linkage = Linkage.cells.get(1034)
    if (linked == null) {
      try linked = Linkage.keep(1034,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"iggy"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1034,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site935: Symbol = {{var linked: Linkage = Linkage.cells.get(1035)
    if (linked == null) {
      try linked = Linkage.keep(1035,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"iggy"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1035,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site936: Symbol = {{var linked: Linkage = Linkage.cells.get(1036)
    if (linked == null) {
      try linked = Linkage.keep(1036,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"pifs"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1036,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  /**
   * Follows the same steps on cell 1037 with "snab", one of several sites passing that argument,
   * each with its own cell.
   */
  private def site937: Symbol = {{var linked: Linkage = Linkage.cells.get(1037)
    if (linked == null) {
      try linked = Linkage.keep(1037,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"snab"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1037,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  /**
   * Follows the same steps on cell 1038 with "bub".
   */
  private def site938: Symbol = {{var linked: Linkage = Linkage.cells.get(1038)
    if (linked == null) {
      try linked = Linkage.keep(1038,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"bub"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1038,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site939: Symbol = {{var linked: Linkage = Linkage.cells.get(1039)
    if (linked == null) {
      try linked = Linkage.keep(1039,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"bub"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1039,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  /**
   * Follows the same steps on cell 1040 with "gnom".
   */
  private def site940: Symbol = {{var linked: Linkage = Linkage.cells.get(1040)
    if (linked == null) {
      try linked = Linkage.keep(1040,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"gnom"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1040,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site941: Symbol = {{var linked: Linkage = Linkage.cells.get(1041)
    if (linked == null) {
      try linked = Linkage.keep(1041,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"snab"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1041,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site942: Symbol = {{var linked: Linkage = Linkage.cells.get(1042)
    if (linked == null) {
      try linked = Linkage.keep(1042,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"snab"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1042,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site943: Symbol = {{var linked: Linkage = Linkage.cells.get(1043)
    if (linked == null) {
      try linked = Linkage.keep(1043,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"gnom"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1043,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site944: Symbol = {{var linked: Linkage = Linkage.cells.get(1044)
    if (linked == null) {
      try linked = Linkage.keep(1044,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"bub"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1044,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site945: Symbol = {{var linked: Linkage = Linkage.cells.get(1045)
    if (linked == null) {
      try linked = Linkage.keep(1045,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"snab"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1045,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site946: Symbol = {{var linked: Linkage = Linkage.cells.get(1046)
    if (linked == null) {
      try linked = Linkage.keep(1046,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"bub"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1046,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site947: Symbol = {{var linked: Linkage = Linkage.cells.get(1047)
    if (linked == null) {
      try linked = Linkage.keep(1047,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"bub"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1047,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site948: Symbol = {{var linked: Linkage = Linkage.cells.get(1048)
    if (linked == null) {
      try linked = Linkage.keep(1048,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"gnom"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1048,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site949: Symbol = {{var linked: Linkage = Linkage.cells.get(1049)
    if (linked == null) {
      try linked = Linkage.keep(1049,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"snab"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1049,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site950: Symbol = {{var linked: Linkage = Linkage.cells.get(1050)
    if (linked == null) {
      try linked = Linkage.keep(1050,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"snab"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1050,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site951: Symbol = {{var linked: Linkage = Linkage.cells.get(1051)
    if (linked == null) {
      try linked = Linkage.keep(1051,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"gnom"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1051,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site952: Symbol = {{var linked: Linkage = Linkage.cells.get(1052)
    if (linked == null) {
      try linked = Linkage.keep(1052,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"bub"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1052,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site953: Symbol = {{var linked: Linkage = Linkage.cells.get(1053)
    if (linked == null) {
      try linked = Linkage.keep(1053,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"gnom"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1053,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site954: Symbol = {{var linked: Linkage = Linkage.cells.get(1054)
    if (linked == null) {
      try linked = Linkage.keep(1054,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"snab"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1054,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site955: Symbol = {{var linked: Linkage = Linkage.cells.get(1055)
    if (linked == null) {
      try linked = Linkage.keep(1055,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"bub"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1055,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site956: Symbol = {{var linked: Linkage = Linkage.cells.get(1056)
    if (linked == null) {
      try linked = Linkage.keep(1056,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"bub"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1056,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site957: Symbol = {{var linked: Linkage = Linkage.cells.get(1057)
    if (linked == null) {
      try linked = Linkage.keep(1057,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"gnom"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1057,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site958: Symbol = {{var linked: Linkage = Linkage.cells.get(1058)
    if (linked == null) {
      try linked = Linkage.keep(1058,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"snab"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1058,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site959: Symbol = {{var linked: Linkage = Linkage.cells.get(1059)
    if (linked == null) {
      try linked = Linkage.keep(1059,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"snab"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1059,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site960: Symbol = {{var linked: Linkage = Linkage.cells.get(1060)
    if (linked == null) {
      try linked = Linkage.keep(1060,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"gnom"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1060,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  private def site961: Symbol = {{var linked: Linkage = Linkage.cells.get(1061)
    if (linked == null) {
      try linked = Linkage.keep(1061,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"bub"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1061,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}
  /**
   * Cell 1062 is the highest index the 1063-slot array allows. A site numbered above it would make
   * cells.get throw IndexOutOfBoundsException unless the array length in Linkage.cells grows with
   * it.
   */
  private def site962: Symbol = {{var linked: Linkage = Linkage.cells.get(1062)
    if (linked == null) {
      try linked = Linkage.keep(1062,Linkage.site(handle99,MethodHandles.lookup,"apply",type199,"gnom"),null)
      catch {case error: LinkageError => linked = Linkage.keep(1062,null,error) }}
    try 
      linked.get.asInstanceOf[CallSite].getTarget.invokeExact().asInstanceOf[Symbol]
     catch {case thrown: Throwable => throw Linkage.pass(thrown) } }
}

  // A linked call site, or the error its bootstrap failed with, cached per cell
  private final class Linkage(val value: AnyRef, val error: LinkageError) {
    /**
     * Returns the stored call site or throws the stored error. The error is checked first because
     * a failed entry is kept with a null value.
     */
    def get(): AnyRef = {
      if (error != null) throw error
      value
    }
  }
  private object Linkage {
    /**
     * Each slot starts null and is written at most once. AtomicReferenceArray lets threads publish
     * entries without locking, and an entry a thread reads is fully built.
     */
    val cells = new java.util.concurrent.atomic.AtomicReferenceArray[Linkage](1063)
    // The first stored linkage for a cell wins
    def keep(cell: Int, value: AnyRef, error: LinkageError): Linkage = {
      // compareAndSet succeeds only while the slot is still null, so a later success never
      // replaces a cached error and a later error never replaces a cached call site. Its boolean
      // result is not needed.
      cells.compareAndSet(cell, null, new Linkage(value, error))
      // The method reads the slot back instead of returning its own new entry, so every racer uses
      // the winning entry. For example, if another thread stored a call site first, a thread whose
      // own bootstrap failed still gets that call site.
      cells.get(cell)
    }
    /**
     * Runs the bootstrap with its arguments in order (lookup, name, method type, then extra
     * constants) and checks the result before it can be cached. arguments(2) must therefore be the
     * expected MethodType.
     */
    def site(bootstrap: MethodHandle, arguments: AnyRef*): AnyRef =
      try {
        val made = bootstrap.invokeWithArguments(arguments: _*)
        // Any result other than a CallSite, null included, is rejected here. The catch below then
        // wraps the ClassCastException in a BootstrapMethodError.
        if (!made.isInstanceOf[CallSite]) throw new ClassCastException;
        // The target's type must equal the requested type exactly, not merely be convertible to
        // it, because callers use invokeExact. A mismatch also ends up as a BootstrapMethodError.
        if (!made.asInstanceOf[CallSite].getTarget.`type`.equals(arguments(2))) throw new WrongMethodTypeException;
        made
      } 
      catch {
        // Errors, including LinkageErrors the bootstrap throws itself, pass through as they are.
        // Checked and runtime exceptions are wrapped, so a caller that catches LinkageError
        // catches every bootstrap failure except other Errors.
        case thrown: Error => throw thrown;
        case thrown: Throwable => throw new BootstrapMethodError(thrown)
      }
    /**
     * Runs a bootstrap that yields a value instead of a call site, with the same argument order.
     * It returns that value adapted to the Class given as arguments(2).
     */
    def constant(bootstrap: MethodHandle, arguments: AnyRef*): AnyRef = 
      try {
        // The bootstrap must take a Lookup first and at least one more parameter. Otherwise it
        // fails with BootstrapMethodError before it is invoked.
        if (bootstrap.`type`.parameterCount < 2 || (bootstrap.`type`.parameterType(0) ne classOf[MethodHandles.Lookup])) throw new BootstrapMethodError;
        // The identity handle for the requested class is called through invoke, which applies the
        // usual method handle conversions to the bootstrap's result, such as a cast or unboxing.
        // The call fails if no conversion fits.
        MethodHandles.identity(arguments(2).asInstanceOf[Class[_]]).invoke(bootstrap.invokeWithArguments(arguments: _*))
      }
      catch {
        case thrown: Error => throw thrown;
        case thrown: Throwable => throw new BootstrapMethodError(thrown)
      }
    /**
     * Turns a reflective lookup failure into the matching linkage error. For example, a
     * NoSuchMethodException becomes a NoSuchMethodError with the same message.
     */
    def failure(thrown: ReflectiveOperationException): LinkageError = {
      // A null cause fails this isInstanceOf test, so the cause is returned unwrapped only when it
      // is an actual LinkageError.
      if (thrown.getCause.isInstanceOf[LinkageError]) return thrown.getCause.asInstanceOf[LinkageError];
      // IncompatibleClassChangeError is the result for any other reflective exception, such as
      // ClassNotFoundException. Each check below replaces it for its own exception type, and at
      // most one can match because the three types are siblings.
      var error: LinkageError = new IncompatibleClassChangeError(thrown.getMessage);
      if (thrown.isInstanceOf[IllegalAccessException]) error = new IllegalAccessError(thrown.getMessage);
      if (thrown.isInstanceOf[NoSuchMethodException]) error = new NoSuchMethodError(thrown.getMessage);
      if (thrown.isInstanceOf[NoSuchFieldException]) error = new NoSuchFieldError(thrown.getMessage);
      // The cause skips the reflective wrapper when that wrapper has a cause of its own, so the
      // underlying failure appears directly as the error's cause.
      error.initCause(if (thrown.getCause == null) thrown else thrown.getCause);
      error
    }
    // Rethrows any throwable unchecked; never actually returns
    def pass[T <: Throwable](thrown: Throwable): RuntimeException = 
      throw thrown.asInstanceOf[T]
  }

}
