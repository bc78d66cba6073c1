/*
 * A single stateless instance that stands for no meaningful value and prints as "kotlin.Unit".
 */
package runtime;

public final class Unit {
    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }

    public String toString() {
        return "kotlin.Unit";
    }
}
