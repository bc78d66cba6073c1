/*
 * Static helpers for an int read as unsigned: toStringImpl widens to long and keeps the low 32
 * bits, so -1 prints as 4294967295. The hash is the raw int.
 */
package runtime;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class UnsignedInt implements Comparable {
    public static final Companion Companion = new Companion(null);

    public static int constructorImpl(int data) {
        return data;
    }

    public static String toStringImpl(int i) {
        return String.valueOf(((long) i) & 4294967295L);
    }

    public static int hashCodeImpl(int i) {
        return i;
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

    }


}
