/*
 * Queries per-app storage statistics through StorageStatsManager, which is fetched lazily on the
 * first query and only on API 26 or later. On older levels, or when the query throws IOException,
 * queryStorageStats returns null, so callers must handle a null result.
 */
package app.compat;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;

import kotlin.Lazy;
import kotlin.LazyKt;
import platform.api.StorageStatsAccess;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.UUID;

public final class StorageStatsProvider implements StorageStatsAccess {
    private final Context context;
    private final Lazy lazyStorageManager;

    public StorageStatsProvider(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;

        // Kotlin's lazy uses synchronized initialization by default, so the system service is
        // looked up at most once per provider, even under concurrent calls. A null result on older
        // levels is cached as well.
        lazyStorageManager = LazyKt.lazy(new Function0<StorageStatsManager>() {
            @Override
            public final StorageStatsManager invoke() {
                return Build.VERSION.SDK_INT >= 26 ? context.getSystemService(StorageStatsManager.class) : null;
            }
        });
    }

    private final StorageStatsManager getStorageStatsManager() {
        return (StorageStatsManager) this.lazyStorageManager.getValue();
    }

    @Override
    public StorageStats queryStorageStats(UUID storageUuid, int uid) {
        StorageStats storageStats;
        Intrinsics.checkNotNullParameter(storageUuid, "storageUuid");

        storageStats = null;
        try {
            StorageStatsManager manager = getStorageStatsManager();
            if (manager != null) {
                storageStats = manager.queryStatsForUid(storageUuid, uid);
            }
        } catch (IOException unused) {
        }
        return storageStats;
    }
}
