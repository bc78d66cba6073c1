/*
 * Holds one resource id in a public static field that isn't final, so any code can reassign it.
 */
package app.res;

public abstract class MiscResources {

    public static int resMisc = 2132017908;
}
