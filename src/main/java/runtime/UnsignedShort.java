/*
 * Static helpers for a short read as unsigned: toStringImpl masks with 65535, so -1 prints as
 * 65535. The hash is the signed short.
 */
package runtime;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class UnsignedShort implements Comparable {
    public static final Companion Companion = new Companion(null);

    public static short constructorImpl(short data) {
        return data;
    }

    public static String toStringImpl(short s) {
        return String.valueOf(65535 & s);
    }

    public static int hashCodeImpl(short s) {
        return s;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }



}
