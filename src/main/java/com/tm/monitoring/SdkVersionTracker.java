package com.tm.monitoring;

import app.store.AppPrefs;

/**
 * Tracks SDK version changes and detects install, update or downgrade events.
 * <p>
 * A downgrade is only flagged when both version codes lie between
 * 100 and 100000.
 */
public abstract class SdkVersionTracker {

    /**
     * Classifies the type of SDK version change.
     */
    public enum VersionChangeType {
        NEW_INSTALLED,
        UPDATED,
        DOWNGRADED,
        NO_CHANGE
    }

    /**
     * Compares the current SDK version against the stored version
     * and returns a {@link VersionChangeType} describing the transition.
     * <p>
     * Checks: new install -> downgrade -> update (version mismatch) -> no change.
     */
    public static VersionChangeType getUpdateType() {
        // Order matters. A new install wins first. A lower version also differs from the stored
        // one, so the downgrade check must come before the update check. The downgrade check reads
        // AppPrefs, while the other two read RoMonitor.getSdkVersion().
        if (isNewInstall()) {
            return VersionChangeType.NEW_INSTALLED;
        } else if (isDowngraded()) {
            return VersionChangeType.DOWNGRADED;
        } else if (isUpdated()) {
            return VersionChangeType.UPDATED;
        } else {
            return VersionChangeType.NO_CHANGE;
        }
    }

    /**
     * Describes the previous and the new SDK version.
     */
    static String describeVersionChange() {
        final int prevVc = AppPrefs.getCorelibVersionCode();
        final String prevVn = AppPrefs.getCorelibVersion();
        final int newVc = RoMonitor.getConfig().getVersionCode();
        return "previous SDK: v" + prevVn + " (vc=" + prevVc + "), " + "new SDK: v" + RoMonitor.getConfig().getVersionName() + " (vc=" + newVc + ")";
    }

    public static void updateStoredVersion() {
        final int previousSdkVersion = RoMonitor.getSdkVersion();
        final int currentSdkVersion = RoMonitor.getConfig().getVersionCode();
        final SdkVersionTracker.VersionChangeType updateType = getUpdateType();
        // Only a new install stores the version code here. An update only notifies listeners, and
        // a downgrade does neither.
        if (updateType == SdkVersionTracker.VersionChangeType.NEW_INSTALLED) {
            AppPrefs.setLastVersionCode(currentSdkVersion);
        }
        if (updateType == SdkVersionTracker.VersionChangeType.UPDATED) {
            RoMonitor.getListenerRegistry().notifyVersionUpdate(previousSdkVersion, currentSdkVersion);
        }
    }

    /**
     * Checks if the stored version is ahead of the current SDK (downgrade).
     * <p>
     * Only triggers when both version codes are in the range 100-100000.
     */
    private static boolean isDowngraded() {
        final int storedVersionCode = AppPrefs.getCorelibVersionCode();
        final int currentVersionCode = RoMonitor.getConfig().getVersionCode();
        // Example: stored 250 and current 240 is a downgrade. A stored 50 or 200000 is never one.
        return storedVersionCode >= 100 &&
                currentVersionCode >= 100 &&
                storedVersionCode <= 100_000 &&
                currentVersionCode <= 100_000 &&
                currentVersionCode < storedVersionCode;
    }

    /**
     * Version 0 means no version was ever stored.
     */
    private static boolean isNewInstall() {
        return RoMonitor.getSdkVersion() == 0;
    }

    /**
     * True if the stored version is set, differs from the current one
     * and the current version code is positive.
     */
    private static boolean isUpdated() {
        final int storedVersionCode = RoMonitor.getSdkVersion();
        final int currentVersionCode = RoMonitor.getConfig().getVersionCode();
        // A current version code of 0 or less never counts as an update.
        return storedVersionCode != 0 &&
                storedVersionCode != currentVersionCode &&
                currentVersionCode > 0;
    }

    /**
     * Updates the stored version info if it differs from the current SDK version.
     */
    static void syncVersionIfChanged() {
        final int storedVersionCode = AppPrefs.getCorelibVersionCode();
        final int currentVersionCode = RoMonitor.getConfig().getVersionCode();
        // Code and name are saved together, and only when the codes differ.
        if (storedVersionCode != currentVersionCode) {
            AppPrefs.saveCorelibVersion(currentVersionCode, RoMonitor.getConfig().getVersionName());
        }
    }
}
