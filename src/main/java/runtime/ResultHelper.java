package runtime;

import kotlin.jvm.internal.Intrinsics;

public abstract class ResultHelper {
    public static final Object failure(Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "exception");
        return new Result.Failure(throwable);
    }

    /*  Throws the failure's exception if the value holds a [Result.Failure].
       */
    public static final void throwOnFailure(Object value) {
        // The throw passes through rethrow so checked exceptions propagate unchanged without being
        // declared.
        try {
            if (value instanceof Result.Failure) {
                throw ((Result.Failure) value).exception;
            }

        } catch (Throwable th) {
            throw rethrow(th);
        }
    }
    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
        // The cast is erased at runtime, so the original exception is thrown as is. The return
        // type lets callers write "throw rethrow(...)".
        throw (T) exception;
    }

}
