/*
 * Fetches config bytes for a config id: the nested builder joins the core config's configs URL
 * with "<id>.cfg", and loadBytes passes that URL to DataCodec.encodeDefault and returns its
 * result. The builder holds no state and is shared through the static URL_BUILDER.
 */
package app.config;

import diag.report.ServerHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CdnConfigRepository implements ConfigRepository {

    @NotNull
    public static final ConfigUrlBuilder URL_BUILDER = new ConfigUrlBuilder(null);

    @NotNull
    private final CoreConfig config;

    public CdnConfigRepository(@NotNull CoreConfig config) {
        Intrinsics.checkNotNullParameter(config, "config");
        this.config = config;
    }

    @Override // app.config.ConfigRepository
    @Nullable
    public byte[] loadBytes(long id) {
        // The result comes straight from encodeDefault; ConfigUpdater treats a null result as
        // nothing to apply.
        return com.tm.util.DataCodec.encodeDefault(URL_BUILDER.buildUrl(this.config, id));
    }

    public static final class ConfigUrlBuilder {
        private ConfigUrlBuilder() {
        }

        public ConfigUrlBuilder(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @NotNull
        public final String buildUrl(@NotNull CoreConfig config, long id) {
            Intrinsics.checkNotNullParameter(config, "config");
            // Example: id 42 gives the part "42.cfg", and ServerHelper.concatUrlParts joins it to
            // the base URL.
            String url = ServerHelper.concatUrlParts(config.getConfigsUrl(), id + ".cfg");
            Intrinsics.checkNotNullExpressionValue(url, "concatUrlParts(...)");
            return url;
        }
    }
}
