/*
 * Builds the CoreConfig at startup. load asks ConfigSource for the config string matching the
 * app's package and environment, decodes it, and parseConfig checks the header OS and SDK version
 * around ConfigLoader2 applying the JSON. applyCachedOverride then layers the cached remote file
 * on top when that file carries a higher config id. lastUpdate holds the id of the config applied
 * most recently, and ConfigUpdater reads it to skip stale updates.
 */
package app.config;

import android.content.Context;

import com.tm.monitoring.RoMonitor;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import ixnebex.IxneBexContext;
import ixnebex.IxneBexException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class ConfigLoader {

    @NotNull
    public static final ConfigLoader INSTANCE = new ConfigLoader();
    /**
     * Shared across calls; it stays 0 until a config has been parsed.
     */
    private static long lastUpdate;

    @NotNull
    private static final ConfigSource source = new ConfigSource();

    private ConfigLoader() {
    }

    @NotNull
    public static final CoreConfig parseConfig(@NotNull JSONObject jsonObject) {
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        ConfigLoader configLoader = INSTANCE;
        int headerVersion = configLoader.readHeaderVersion(jsonObject);
        // The OS check runs on the raw JSON, so a file for the wrong OS throws before any values
        // are applied.
        if (!isOsValid(jsonObject, headerVersion)) {
            throw new IxneBexException("Invalid OS for config.");
        }
        // Passes null with mask 2, so applyJson's second parameter takes its default.
        CoreConfig config = ConfigLoader2.applyJson$default(new ConfigLoader2(), jsonObject, null, 2, null);
        if (isSdkVersionValid(headerVersion, config)) {
            return config;
        }
        throw new IxneBexException("Invalid config file version for IxneBex SDK");
    }

    private final int readHeaderVersion(JSONObject config) {
        return config.optInt("header.version");
    }

    public static final long getLastUpdate() {
        return lastUpdate;
    }

    public static final boolean isSdkVersionValid(int configVersion, @NotNull CoreConfig cfg) {
        Intrinsics.checkNotNullParameter(cfg, "cfg");
        boolean valid = false;
        // Header versions below 3 are rejected. Example: matcher "4.2" accepts SDK "4.2.1" but
        // rejects "4.10". A blank matcher is rejected, and an exception is logged and counts as
        // invalid.
        if (configVersion >= 3) {
            try {
                String configSDKMatcher = cfg.getSdkCompat();
                Intrinsics.checkNotNullExpressionValue(configSDKMatcher, "getConfigSDKMatcher(...)");
                String strTrim = StringsKt.trim((CharSequence) configSDKMatcher).toString();
                String sdkVersion = cfg.getSdkVersionName();
                Intrinsics.checkNotNullExpressionValue(sdkVersion, "getSdkVersion(...)");
                String strTrim2 = StringsKt.trim((CharSequence) sdkVersion).toString();
                if (strTrim.length() > 0 && StringsKt.startsWith(strTrim2, strTrim, false)) {
                    valid = true;
                }
            } catch (Exception e) {
                RoMonitor.logException(e);
            }
        }
        return valid;
    }

    public static final boolean isOsValid(@NotNull JSONObject cfgLocal, int configVersion) {
        Intrinsics.checkNotNullParameter(cfgLocal, "cfgLocal");
        // Headers below version 2 are rejected. Otherwise "header.os" must equal "android",
        // ignoring case and surrounding spaces.
        if (configVersion >= 2) {
            String os = cfgLocal.optString("header.os");
            Intrinsics.checkNotNull(os);
            return StringsKt.equals(StringsKt.trim((CharSequence) os).toString(), "android", true);
        }
        return false;
    }

    @Nullable
    public static final CoreConfig load(@NotNull Context context, @NotNull IxneBexContext.Environment environment) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(environment, "environment");
        String configString = source.resolveConfigString(context, environment);
        ConfigLoader configLoader = INSTANCE;
        return configLoader.loadFromString(context, configString);
    }

    private final CoreConfig loadFromString(Context context, String configString) {
        // A null or empty string gives null without throwing.
        if (configString == null || configString.length() <= 0) {
            return null;
        }
        byte[] bytes = configString.getBytes(Charsets.UTF_8);
        // Plain, RSA-AES and RSA-signed envelopes are accepted. Bad data decodes to empty JSON.
        // Its header version is 0, so parseConfig throws IxneBexException.
        return parseAndApply(context, ConfigDecoder.decodeWithDefaults(bytes));
    }

    private final CoreConfig parseAndApply(Context context, JSONObject cfgJson) {
        CoreConfig config = parseConfig(cfgJson);
        // Set before the override, so it keeps the base config's id when no newer cached file
        // applies.
        lastUpdate = config.getId();
        return applyCachedOverride(context, config);
    }

    public final CoreConfig applyCachedOverride(Context context, CoreConfig initialConfig) {
        JSONObject cachedConfig = source.readCachedConfig(context);
        // The cached file applies only when its "core.config.id" is strictly greater. Its JSON is
        // layered onto initialConfig rather than replacing it.
        if (cachedConfig != null && ConfigUpdater.comparator.isNewer(cachedConfig, initialConfig)) {
            CoreConfig config = new ConfigLoader2().applyJson(cachedConfig, initialConfig);
            lastUpdate = config.getId();
            return config;
        }
        return initialConfig;
    }
}
