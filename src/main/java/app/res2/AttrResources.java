/*
 * Holds two attribute resource ids as public, non-final static ints.
 */
package app.res2;

public abstract class AttrResources {

    public static int attrPrimary = 2130772007;
    public static int attrSecondary = 2130772008;

}
