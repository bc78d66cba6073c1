/*
 * Source of raw config bytes by config id; null means none.
 */
package app.config;

import org.jetbrains.annotations.Nullable;

public interface ConfigRepository {
    @Nullable
    byte[] loadBytes(long id);
}
