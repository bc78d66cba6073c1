/*
 * Gives config classes one helper for reading a flag that may be stored as a number or a boolean.
 */
package app.config;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public abstract class ConfigBase {
    protected final boolean optFlag(@NotNull JSONObject json, @NotNull String key) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(key, "key");
        // 1 and true both read as true, and a missing key reads as false.
        return json.optInt(key, 0) != 0 || json.optBoolean(key);
    }
}
