/*
 * Attaches one throwable to another as suppressed through the platform implementation, skipping
 * self-suppression.
 */
package runtime;

import kotlin.internal.PlatformImplementationsKt;
import kotlin.jvm.internal.Intrinsics;

abstract class ThrowableHelper {
    public static void addSuppressed(final Throwable receiver, final Throwable exception) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        Intrinsics.checkNotNullParameter(exception, "exception");




        // Throwable.addSuppressed throws IllegalArgumentException when given itself, so that case
        // is skipped.
        if (receiver != exception) {
            PlatformImplementationsKt.IMPLEMENTATIONS.addSuppressed(receiver, exception);
        }

    }
}
