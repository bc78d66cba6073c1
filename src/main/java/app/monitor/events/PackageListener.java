/*
 * Callback for package added and removed events, each given the raw broadcast Intent.
 */
package app.monitor.events;

import android.content.Intent;

public interface PackageListener {
    void onPackageRemoved(Intent intent);

    void onPackageAdded(Intent intent);
}
