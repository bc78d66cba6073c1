/*
 * Picks the config string for the running app and reads the cached remote config file. Registry
 * entries come from ConfigRegistry and are keyed by encoded package names. KeyCodec encodes a name
 * with DataCodec.applyCipher under a fixed long key and then Base64, and decodes in the reverse
 * order. Production needs an exact key match, while pre-production matches by package-name prefix
 * and falls back to a built-in envelope string. Any exception during resolution yields null.
 */
package app.config;

import android.content.Context;
import android.util.Base64;

import com.tm.monitoring.RoMonitor;
import com.tm.util.ByteFileStore;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import netinfo.StorageInfo;

import ixnebex.IxneBexContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;

public final class ConfigSource {

    @NotNull
    public static final KeyCodec codec = new KeyCodec(null);

    @NotNull
    private final Map entries = ConfigRegistry.INSTANCE.getConfigs();

    /** Registry keys are package names, XOR-obfuscated with a fixed key and Base64-encoded. */
    public static final class KeyCodec {
        private KeyCodec() {
        }

        public KeyCodec(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @NotNull
        public final String encode(@NotNull String input) {
            Intrinsics.checkNotNullParameter(input, "input");
            byte[] bytes = input.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            // The cipher works on the UTF-8 bytes in place before Base64 with NO_WRAP, so the
            // result has no line breaks and can match registry keys exactly.
            com.tm.util.DataCodec.applyCipher(bytes, 4549173055460286868L);
            byte[] encoded = Base64.encode(bytes, 2);
            Intrinsics.checkNotNullExpressionValue(encoded, "encode(...)");
            return new String(encoded, Charsets.UTF_8);
        }

        private final String decodeBase64Xor(String input) {
            // Runs in the reverse order of encode: Base64 first, then the same cipher call on the
            // bytes.
            byte[] decoded = Base64.decode(input, 2);
            com.tm.util.DataCodec.applyCipher(decoded, 4549173055460286868L);
            Intrinsics.checkNotNull(decoded);
            return new String(decoded, Charsets.UTF_8);
        }

        /**
         * Static accessor that lets ConfigSource call the private decoder.
         */
        public static final String access$decodeBase64Xor(KeyCodec $this, String str) {
            return $this.decodeBase64Xor(str);
        }
    }

    /**
     * Returns the entry for the first decoded key that is a prefix of the package name. Example: a
     * key decoding to "a.b" matches "a.b.c". Map iteration order decides between several matching
     * prefixes, and each call decodes keys until one matches.
     */
    private final ConfigRegistry.EnvironmentKeys findEntry(String packageName) {
        for (String key : (Set<String>) this.entries.keySet()) {
            if (StringsKt.startsWith(packageName, KeyCodec.access$decodeBase64Xor(codec, key), false)) {
                return (ConfigRegistry.EnvironmentKeys) this.entries.get(key);
            }
        }
        return null;
    }

    @Nullable
    public final String resolveConfigString(@NotNull Context context, @NotNull IxneBexContext.Environment environment) {
        String result;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(environment, "environment");
        try {
            String packageName = context.getApplicationContext().getPackageName();
            // An empty package name gives null.
            if (packageName == null || packageName.length() == 0) {
                return null;
            }
            switch (environment) {
                case PRODUCTION:
                    result = resolveForProduction(packageName);
                    break;
                case PRE_PRODUCTION:
                    result = resolveForPreProduction(context, packageName);
                    break;
                default:
                    // Any other environment value throws here, and the catch below turns that into
                    // null.
                    throw new NoWhenBranchMatchedException();
            }
            return result;
        } catch (Exception ignored) {
            return null;
        }
    }

    @Nullable
    public final JSONObject readCachedConfig(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            // ConfigUpdater writes and deletes a file under this same name.
            byte[] bytes = ByteFileStore.readFile(context, "ro_core_rem.cfg");
            if (bytes != null) {
                // decode accepts only RSA-signed versions. Other data gives an empty JSON object,
                // not null.
                return ConfigDecoder.decode(bytes);
            }
            return null;
        } catch (Exception e) {
            RoMonitor.logException(e);
            return null;
        }
    }

    private final String resolveForPreProduction(Context context, String packageName) {
        String encodedKey = codec.encode(packageName);
        // A non-debuggable app whose package has an exact registry key gets nothing for
        // pre-production. Debuggable apps, and packages without an exact key, go on to the prefix
        // lookup.
        if (!StorageInfo.isDebuggable(context) && this.entries.containsKey(encodedKey)) {
            return null;
        }
        // Because the lookup is by prefix, a package name that extends a registered name also gets
        // that entry's pre-production config.
        ConfigRegistry.EnvironmentKeys entry = findEntry(packageName);
        if (entry != null) {
            return entry.getPreProdConfig();
        }
        // Fallback envelope used for pre-production when no entry matches;
        // ConfigDecoder.decodeWithDefaults decodes it later.
        return "AAEAAzLWrGY39J3xlshXr3DzqaqMSgh88uaXt/yZahpSWvA38kJv5zG+VG8iZWqHHZZDe3QBDMIZH8nne6a/GLJz0cgt11NPrdDIg5cR3eC72bOe/o2DlQSXHlPtW9GGDPD+v5kH7jfn+HCVY9Gx+RPtULpDFcIq3AfwUia/UDwp7MraC0h1gwdAXwrUmEhGu06PR+b1zNh9VQ9FPipXvqUbI0WKJGJb3+KHte+oZBzipQWIY+MH21kqfz1Tqj4OhO1tQiiLpqryynHutQHztpg8+tVUj4ElaZlskC/kVIj/VWpeFDYIDdwQgFCT0o8l6Ow6Fy3AHrJHcdj2APuaRte0KF3ZByGJnGGNyRaEo+07rJfORAGYPCxnbqRT1zAnSL517UaIJfjFeICoHCckZGsFWw0OPbhH9Z5pOHx7vJ1GKkLIV+cGnSZiYzyyZZlyw1JQ/mlKhBFkS1ZmxsdBIOFUnavnz/h1lfJdWG7etgBduz9u/cQNzTrDtDk+BOA8rzBZjkIbl4vc3u5FXOJLx/P24lI/jArADwVLCQy4S2zFnb+SY5U4tOaWSyX9M47yI/0d+crpWuIwgIU73adGarg2wBEFdhdbR2NhdGiHc4Bd2mMkfvFdZhf1SrKTRPBEL682nqKKJNPHtsN5S7NuO1EUhmmDGRh3lIO+8RKnes5eJnffgFV3XrDE3ON0Lr+JwdWlyKx7x8Bh0ovHtM41ODImDa2Qau2BkkLvX7lxAwOZ930V+YKUyNEfVqC39sbF7ygKzHvQvO9Od4exY44Trky+o8mp0iaN9NsKJt4mlbffJi3EtO0D6VTnt76t8mnUMLNi4wr1nQWLD0GEir2k9WnCRAuoezILQFUcr22Bbq3JFqSFfuodvb2T+i02nNJDxFBlaU5bqI42U75mn52R8CR3HHfzipLrTOqKevg0pQhzkLT9msJT5EhKH5xNZ6D7+Ob10lhu7B5gYcGXDh1yKLbYujHSZ3Gg0ZBbi3PnVEz9SvntVDtcKqRQnKJamEZnx812b1wUaxx+wKhRSgol5RYsXJ59Qm4081DyCS5I4kXG2Sbu8eAKABatSrA8wINx+mKMGAXmUiIW83Xc+E3f5+QTzyGjWIvezPUgTlo4H83zDGYff5Rb+oqMhZftGVk81rw8Z3Nd3JvT5sx+G1pWPIcgS0m2GQ/1cew/8QEbRIpdiChIDsPeX3krn3V+affFhqgK5f+wejeADBelfm386lmDGuUH8kl1jfNeBEw2y1TEt+QSRtYMqWfvGJU4TGbiupNpZbq50FlbyvBLcvMqOaFAvGz5qSY4zL5k5egmjGSZhJGRsQzUu9bcDT9zZZEAXkNWtuEQf6oaiAXCTQYRYefuPPoq7Xvxn3PE4y0hvPDbWOxgRhNhPSyWRjI9dO5KqznTrqg3c6HotQNbUuhXGdhxf4Dn1uQenYpRMbCD7OnuT7ot2+50DswvAHQWZRnoG/ZGMuwTyC/5BGygTno9ZXv9RZDwk6Bj98fOyXs9ZCabm2KCUMmyJsPiT0icBk3wATqaVFGYjuqviGF/We+gHC47rPFuuCEWPGibcheEc0q91UyDytLKQZRX5n7EwGiJ8uTIteiZzKIHqmVIaSsv/4o6pJKF0D30TjPUffWvuEAAZlG88pF+kah/qMklt3dl+gZBtHC0I7O32ccBWaGarsfZ9Xej3Fzq0WuwiQBMURG6DRugUD/nUE8aqF80X190fKSx+AFPFZuWvPgS61knu084KPwI6RucfD1f9UyrlGu0W6ypiQ9/qJzK4xvuraQXEux9+kDDLe0g2SJflAIfw/BcUMUH3RmR9VeAGHkr/O4EnRSkkVVhW9gi9SHu8AiwvsOnavKdElF8ps13vfLC2W3MPnOcYZJp6o39jpRCBoNjwdtyVMXKF0tD8OSCAwAO9SqG2jmuVzEkWLfiZIChIf6fA5ALn7hit9b6MYR3zaxBP8oxkiwP6ZwaSRG0aFFXumHGyQ==";
    }

    private final String resolveForProduction(String packageName) {
        String encodedKey = codec.encode(packageName);
        // Exact match only, with no prefix search, so unregistered packages get null.
        ConfigRegistry.EnvironmentKeys environmentKeys = (ConfigRegistry.EnvironmentKeys) this.entries.get(encodedKey);
        if (environmentKeys != null) {
            return environmentKeys.getProdConfig();
        }
        return null;
    }
}
