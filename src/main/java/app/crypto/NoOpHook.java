/*
 * Offers a static invoke hook whose empty body does nothing.
 */
package app.crypto;

public abstract class NoOpHook {
    public static void invoke() {
    }
}
