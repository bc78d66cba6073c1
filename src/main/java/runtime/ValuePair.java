/*
 * An immutable pair of two nullable values with value equality. equals compares first, then
 * second, using null-safe equality. hashCode combines them as hash(first) * 31 + hash(second),
 * with null hashing to 0. component1 and component2 return the same fields as the getters.
 */
package runtime;

import java.io.Serializable;
import kotlin.jvm.internal.Intrinsics;

public final class ValuePair implements Serializable {
    private final Object first;
    private final Object second;

    public ValuePair(Object obj, Object obj2) {
        this.first = obj;
        this.second = obj2;
    }

    public final Object getFirst() {
        return this.first;
    }

    public final Object getSecond() {
        return this.second;
    }

    public final Object component1() {
        return this.first;
    }

    public final Object component2() {
        return this.second;
    }



    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ValuePair)) {
            return false;
        }
        ValuePair pair = (ValuePair) other;
        if (!Intrinsics.areEqual(this.first, pair.first)) {
            return false;
        }
        if (Intrinsics.areEqual(this.second, pair.second)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        Object obj = this.first;
        // Example: a first value hashing to 1 and a second hashing to 2 give 33.
        int hashCode = (obj == null ? 0 : obj.hashCode()) * 31;
        Object obj2 = this.second;
        int i = 0;
        if (obj2 != null) {
            i = obj2.hashCode();
        }
        return hashCode + i;
    }

    public String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}
