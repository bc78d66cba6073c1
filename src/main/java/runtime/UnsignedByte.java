/*
 * Wraps a byte read as unsigned, 0 to 255. The stored bits stay signed, and comparison and
 * printing mask them with 0xFF. Static Impl methods work on the raw byte, and the instance methods
 * delegate to them.
 */
package runtime;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UnsignedByte implements Comparable {
    public static final Companion Companion = new Companion(null);
    private final byte data;

    private UnsignedByte(byte data) {
        this.data = data;
    }

    public static byte constructorImpl(byte data) {
        return data;
    }

    public static final UnsignedByte boxImpl(byte arg) {
        UnsignedByte unsignedByte = new UnsignedByte(arg);
        return unsignedByte;
    }

    public static boolean equalsImpl(byte arg, Object other) {
        if (!(other instanceof UnsignedByte)) {
            return false;
        }
        if (arg == ((UnsignedByte) other).unbox()) {
            return true;
        }
        return false;
    }

    /**
     * The hash is the signed byte, consistent with equals comparing raw bytes.
     */
    public static int hashCodeImpl(byte arg) {
        return arg;
    }


    public static String toStringImpl(byte b) {
        // Example: byte -1 prints as 255.
        return String.valueOf(b & 0xFF);
    }


    @Override
    public int compareTo(Object other) {

        // The cast is unchecked, so a non-UnsignedByte argument throws ClassCastException. Masking
        // makes 0x80 (128) compare above 0x7F (127), unlike signed order.
        int b = ((UnsignedByte)other).unbox() & 0xFF;
        int a = this.unbox() & 0xFF;

        return Intrinsics.compare(a, b);
    }

    @Override
    public boolean equals(Object other) {
        return equalsImpl(this.data, other);
    }

    public final byte unbox() {
        return this.data;
    }

    public int hashCode() {
        return hashCodeImpl(this.data);
    }

    public String toString() {
        return toStringImpl(this.data);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();

        }


        private Companion() {
        }
    }
}
