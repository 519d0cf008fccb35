package no.obderex.kvarg.check

import java.lang.invoke.{CallSite, MethodHandle, MethodHandles, WrongMethodTypeException}

object CheckTest {

  private final class Linkage(val value: AnyRef, val error: LinkageError) {

    def get(): AnyRef = {
      // A stored failure is rethrown on every call, so a cell that failed to link keeps failing
      // the same way.
      if (error != null) throw error
      value
    }
  }

  private object Linkage {

    import java.lang.invoke.MethodHandles.Lookup

    import java.util.concurrent.atomic.AtomicReferenceArray
    val cells = new AtomicReferenceArray[Linkage](236)

    def keep(cell: Int, value: AnyRef, error: LinkageError): Linkage = {
      // Only the first result stored in an empty cell is kept, so every racing caller reads back
      // the same winner.
      cells.compareAndSet(cell, null, new Linkage(value, error))
      cells.get(cell)
    }

    // Invokes a call site bootstrap and checks that it returns a call site whose target
    // has the type given as the third argument.
    def site(bootstrap: MethodHandle, arguments: AnyRef*): AnyRef =
      try {
        val made = bootstrap.invokeWithArguments(arguments*)
        if (!made.isInstanceOf[CallSite]) throw ClassCastException()
        if (made.asInstanceOf[CallSite].getTarget.`type` != arguments(2)) throw WrongMethodTypeException()
        made
      } catch {
        // Errors pass through unchanged. Anything else becomes a BootstrapMethodError.
        case error: Error => throw error
        case thrown: Throwable => throw BootstrapMethodError(thrown)
      }

    // Invokes a constant bootstrap whose first parameter is a lookup, and converts its result
    // to the constant type given as the third argument.
    def constant(bootstrap: MethodHandle, arguments: AnyRef*): AnyRef =
      try {
        if (bootstrap.`type`.parameterCount < 2 || !classOf[Lookup].eq(bootstrap.`type`.parameterType(0))) throw BootstrapMethodError()
        // invoke adapts the bootstrap result to that class. A result that cannot be converted
        // throws and is wrapped below.
        MethodHandles.identity(arguments(2).asInstanceOf[Class[?]]).invoke(bootstrap.invokeWithArguments(arguments*))
      } catch {
        case error: Error => throw error
        case thrown: Throwable => throw BootstrapMethodError(thrown)
      }

    def failure(thrown: ReflectiveOperationException): LinkageError = {
      // A LinkageError cause is returned unwrapped.
      if (thrown.getCause.isInstanceOf[LinkageError]) thrown.getCause.asInstanceOf[LinkageError]
      else {
        var error: LinkageError = IncompatibleClassChangeError(thrown.getMessage)
        if (thrown.isInstanceOf[IllegalAccessException]) error = IllegalAccessError(thrown.getMessage)
        if (thrown.isInstanceOf[NoSuchMethodException]) error = NoSuchMethodError(thrown.getMessage)
        if (thrown.isInstanceOf[NoSuchFieldException]) error = NoSuchFieldError(thrown.getMessage)
        // Chains the original cause when there is one, else the exception itself.
        error.initCause(if (thrown.getCause != null) thrown.getCause else thrown)
        error
      }
    }

    // Rethrows any throwable unchecked; the declared return type lets callers write it
    // as a single throw expression.
    @throws[T]
    def pass[T <: Throwable](thrown: Throwable): RuntimeException = throw thrown.asInstanceOf[T]
  }

}

class CheckTest {
}
