/*
 * Helpers for a result encoded as a plain Object: a success is the value itself, and a failure is
 * wrapped in Failure. Every check is therefore an instanceof test on Failure. Because success
 * returns its argument unchanged, a success value that is itself a Failure reads as a failure.
 */
package runtime;

import java.io.Serializable;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class Result implements Serializable {

    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable th) {
            Intrinsics.checkNotNullParameter(th, "exception");
            this.exception = th;
        }

        /**
         * Two failures are equal when their exceptions are equal under null-safe equals.
         */
        public boolean equals(Object other) {
            return other instanceof Failure && Intrinsics.areEqual(this.exception, ((Failure) other).exception);
        }

        public int hashCode() {
            return this.exception.hashCode();
        }

        public String toString() {
            return "Failure(" + this.exception + ')';
        }
    }


    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
    public static final Companion Companion;

    static {
        // Created once in the static initializer; the companion holds no state.
        Companion = new Companion(null);
    }

    public static Object success(Object obj) {
        return obj;
    }



    /*
     * Returns the exception if the value holds a [Failure], or `null` otherwise.
     */
    public static final Throwable exceptionOrNull(Object value) {
        return value instanceof Failure ? ((Failure) value).exception : null;
    }


    /*
     * Returns `true` if the value holds a [Failure].
     */
    public static final boolean isFailure(Object value) {
        return value instanceof Failure;
    }
}
