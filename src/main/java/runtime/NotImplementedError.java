/*
 * An Error for operations that have no implementation; the message must be non-null, which is
 * checked after the super call.
 */
package runtime;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NotImplementedError extends Error {
    public NotImplementedError(String str) {
        super(str);
        Intrinsics.checkNotNullParameter(str, "message");
    }

    // Bit 0 of the mask selects the default message.
    public NotImplementedError(String str, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // When mask bit 0 is set, the passed string is ignored.
        this((i & 1) != 0 ? "An operation is not implemented." : str);
    }
}
