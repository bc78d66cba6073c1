/*
 * Holds one boolean resource id as a public, non-final static int.
 */
package app.res2;

public abstract class BoolResources {

    public static int boolValue = 2132018283;

}
