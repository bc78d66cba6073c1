/*
 * Exposes one attribute resource identifier as a mutable static int.
 */
package app.resources.ids;

public abstract class AttrIds {

    public static int attrResId = 2130968883;
}
