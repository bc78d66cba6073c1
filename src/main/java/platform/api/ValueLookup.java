/*
 * Looks up an int by two strings, with an int argument between them.
 */
package platform.api;

public interface ValueLookup {
    int lookupInt(String str, int i, String str2);
}
