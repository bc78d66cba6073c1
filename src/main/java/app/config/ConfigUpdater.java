/*
 * Keeps the cached remote config file "ro_core_rem.cfg" in step with newer configs.
 * updateFromCache fetches the bytes for a config id from the repository. When they decode to an id
 * higher than the current configuration's, it replaces the file and has ConfigLoader reapply the
 * override. onIntPairUpdate deletes the file, and ConfigLoader also uses the static comparator.
 */
package app.config;

import android.content.Context;

import com.tm.monitoring.IntPairListener;
import com.tm.util.ByteFileStore;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class ConfigUpdater implements IntPairListener {

    @NotNull
    public static final ConfigVersionComparator comparator = new ConfigVersionComparator(null);

    @NotNull
    private final Context context;

    @NotNull
    private final ConfigRepository repository;

    @NotNull
    private final CoreConfig tmConfiguration;

    public static final class ConfigVersionComparator {
        private ConfigVersionComparator() {
        }

        public ConfigVersionComparator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private final long readId(JSONObject json) {
            // A missing id reads as -1, which is never newer than a config whose id is 0 or more.
            return json.optLong("core.config.id", -1L);
        }

        public final boolean isNewer(@NotNull JSONObject remoteConfig, @NotNull CoreConfig tmConfiguration) {
            Intrinsics.checkNotNullParameter(remoteConfig, "remoteConfig");
            Intrinsics.checkNotNullParameter(tmConfiguration, "tmConfiguration");
            // Strictly greater, so an equal id is not newer.
            return readId(remoteConfig) > tmConfiguration.getId();
        }
    }

    public ConfigUpdater(@NotNull ConfigRepository repository, @NotNull Context context, @NotNull CoreConfig tmConfiguration) {
        Intrinsics.checkNotNullParameter(repository, "repository");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(tmConfiguration, "tmConfiguration");
        this.repository = repository;
        this.context = context;
        this.tmConfiguration = tmConfiguration;
    }

    @Override // com.tm.monitoring.IntPairListener
    public void onIntPairUpdate(int first, int second) {
        // Ignores both values; any update removes the cached file, so the next load uses the
        // bundled config alone.
        ByteFileStore.deleteFile(this.context, "ro_core_rem.cfg");
    }

    public final void updateFromCache(long configId) {
        // Ids at or below the last applied one are skipped without fetching. Example: with
        // lastUpdate 7, configId 7 returns at once.
        if (configId <= ConfigLoader.getLastUpdate()) {
            return;
        }
        byte[] bytes = this.repository.loadBytes(configId);
        // The bytes must decode as a signed envelope with a higher id; otherwise the file is left
        // untouched.
        if (bytes != null && comparator.isNewer(ConfigDecoder.decode(bytes), this.tmConfiguration)) {
            // The old file is removed before the new bytes are written under the same name that
            // readCachedConfig reads.
            ByteFileStore.deleteFile(this.context, "ro_core_rem.cfg");
            ByteFileStore.writeDefault(bytes, "ro_core_rem.cfg", 0);
            // The call updates ConfigLoader's lastUpdate; the config it returns is not kept here.
            ConfigLoader.INSTANCE.applyCachedOverride(this.context, this.tmConfiguration);
        }
    }
}
