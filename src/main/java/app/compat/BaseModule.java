/*
 * Declares an empty abstract base type with no fields or methods.
 */
package app.compat;

public abstract class BaseModule {
}
