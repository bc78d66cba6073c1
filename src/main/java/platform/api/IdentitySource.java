/*
 * Exposes a name and an int identifier.
 */
package platform.api;

public interface IdentitySource {
    String getName();

    int getIdentifier();
}
