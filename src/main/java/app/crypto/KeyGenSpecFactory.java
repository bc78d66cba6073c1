/*
 * Creates a keystore key spec builder from an alias and purpose value.
 */
package app.crypto;

import android.security.keystore.KeyGenParameterSpec;

public abstract class KeyGenSpecFactory {
    public static KeyGenParameterSpec.Builder createBuilder(String str, int i) {
        return new KeyGenParameterSpec.Builder(str, i);
    }
}
