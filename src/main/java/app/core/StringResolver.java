/*
 * Looks up a string by its integer resource id.
 */
package app.core;

public interface StringResolver {
    String getString(int resId);
}
