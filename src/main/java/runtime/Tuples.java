/*
 * Builds a ValuePair from two values, first then second.
 */
package runtime;

public abstract class Tuples {
    public static  ValuePair to(Object A, Object B) {
        return new ValuePair(A, B);
    }
}
