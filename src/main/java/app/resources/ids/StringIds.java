/*
 * Exposes one string resource identifier as a mutable static int.
 */
package app.resources.ids;

public abstract class StringIds {

    public static int stringResId = 2132018270;
}
