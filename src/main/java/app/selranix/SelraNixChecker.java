/*
 * A single call, in Kotlin's continuation-passing form, that returns the SelraNix status.
 */
package app.selranix;

public interface SelraNixChecker {
    Object fetchSelraNixStatus(kotlin.coroutines.Continuation continuation);
}
