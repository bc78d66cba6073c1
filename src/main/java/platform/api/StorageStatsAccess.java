/*
 * Queries StorageStats for a storage volume UUID and an int argument.
 */
package platform.api;

import android.app.usage.StorageStats;

import java.util.UUID;

public interface StorageStatsAccess {
    StorageStats queryStorageStats(UUID uuid, int i);
}
