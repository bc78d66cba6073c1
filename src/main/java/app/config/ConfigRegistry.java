package app.config;

import android.content.Context;
import android.util.Base64;

import app.core.AppDependencies;

import com.tm.monitoring.RoMonitor;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The bundled SDK configs, keyed by package name encoded with ConfigSource.KeyCodec.
 *
 * The config ships as the asset CONFIG_ASSET in plain JSON. Every "${server}" in it becomes
 * SERVER_URL and every "${port}" the port of SERVER_URL, and the result is wrapped in a
 * plain-codec envelope, the form ConfigLoader reads.
 * The asset is read through the app context in AppDependencies, which BaseApp.onCreate sets before
 * the SDK loads its config.
 */
public final class ConfigRegistry {

    @NotNull
    public static final ConfigRegistry INSTANCE = new ConfigRegistry();

    /** Base of every server URL in the bundled config: this machine (system property "server.url" overrides it). */
    @NotNull
    public static String SERVER_URL = System.getProperty("server.url", "http://127.0.0.1:8089");

    /** Asset holding the bundled config. */
    @NotNull
    public static final String CONFIG_ASSET = "ixnebex_config.json";

    private static final String SERVER_PLACEHOLDER = "${server}";

    private static final String PORT_PLACEHOLDER = "${port}";

    /** The manifest package of the app, the only package with a bundled config. */
    private static final String PACKAGE_NAME = "com.appseleration.speedtest";

    /** A plain-codec version (see PlainCodec.getIds). */
    private static final int PLAIN_VERSION = 1;

    /** The production and pre-production config strings of one package. */
    public static final class EnvironmentKeys {

        @Nullable
        private final String prodConfig;

        @Nullable
        private final String preProdConfig;

        public EnvironmentKeys(@Nullable String prodConfig, @Nullable String preProdConfig) {
            this.prodConfig = prodConfig;
            this.preProdConfig = preProdConfig;
        }

        @Nullable
        public final String getProdConfig() {
            return this.prodConfig;
        }

        @Nullable
        public final String getPreProdConfig() {
            return this.preProdConfig;
        }
    }

    private ConfigRegistry() {
    }

    /**
     * Empty when the app context is not set yet or the asset cannot be read.
     */
    @NotNull
    public final Map<String, EnvironmentKeys> getConfigs() {
        Map<String, EnvironmentKeys> configs = new LinkedHashMap<>();
        // The field, not getAppContext(), which throws while it is unset.
        Context context = AppDependencies.appContext;
        if (context == null) {
            return configs;
        }
        try {
            URL server = new URL(SERVER_URL);
            String json = readAsset(context).replace(SERVER_PLACEHOLDER, SERVER_URL)
                    .replace(PORT_PLACEHOLDER, String.valueOf(server.getPort() != -1 ? server.getPort() : server.getDefaultPort()));
            configs.put(ConfigSource.codec.encode(PACKAGE_NAME), new EnvironmentKeys(buildEnvelope(json, true), buildEnvelope(json, false)));
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
        return configs;
    }

    private final String readAsset(Context context) throws Exception {
        InputStream input = context.getAssets().open(CONFIG_ASSET);
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return new String(output.toByteArray(), Charsets.UTF_8);
        } finally {
            input.close();
        }
    }

    /**
     * Base64 (NO_WRAP) of a 4-byte big-endian header, version PLAIN_VERSION with no flags (so not
     * gzipped), followed by the JSON run through the plain codec, which undoes itself.
     */
    private final String buildEnvelope(String json, boolean production) throws Exception {
        JSONObject config = new JSONObject(json);
        // Shown by the SDK's start-up log as "production" or "pre-production".
        config.put("core.config.isproduction", production ? 1 : 0);
        byte[] body = config.toString().getBytes(Charsets.UTF_8);
        PlainCodec.INSTANCE.transform(body);
        byte[] envelope = new byte[body.length + 4];
        envelope[0] = 0;
        envelope[1] = 0;
        envelope[2] = (byte) (PLAIN_VERSION >> 8);
        envelope[3] = (byte) PLAIN_VERSION;
        System.arraycopy(body, 0, envelope, 4, body.length);
        byte[] encoded = Base64.encode(envelope, 2);
        Intrinsics.checkNotNullExpressionValue(encoded, "encode(...)");
        return new String(encoded, Charsets.UTF_8);
    }
}
