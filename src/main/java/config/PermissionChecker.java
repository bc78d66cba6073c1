package config;

import java.util.List;

/**
 * The permissions the monitoring needs (phone state, location, background location) and the
 * usage-access permission (isDeclared / isRequestable / isGranted / canRequest) read by the
 * usage requests.
 */
public interface PermissionChecker {

	/** Re-reads the permission state, as checkPermissions. Called when a session starts. */
	void startChecks();

	/** Re-reads which required permissions are not granted (see getNotGrantedPermissions). */
	void checkPermissions();

	/** The required permissions found not granted by the last check. */
	List<String> getNotGrantedPermissions();

	/** The required permissions not granted now. */
	List<String> getMissingPermissions();

	boolean hasAllPermissions();

	boolean hasFineLocation();

	boolean hasCoarseLocation();

	/** Fine or coarse location. */
	boolean hasLocationPermission();

	/** Location also in the background (below Android 10: any location permission). */
	boolean hasPermission();

	boolean hasBackgroundAccess();

	boolean hasForegroundAccess();

	/** Same as hasLocationPermission. */
	boolean isEnabled();

	boolean hasPhoneStatePermission();

	/** READ_BASIC_PHONE_STATE (Android 13+). */
	boolean hasBasicPhoneStatePermission();

	boolean isSubscriptionAccessAllowed();

	boolean isBluetoothAllowed();

	/* ---- usage access ---- */

	/** PACKAGE_USAGE_STATS is declared in the manifest. */
	boolean isDeclared();

	/** The system screen where the user grants usage access exists. */
	boolean isRequestable();

	/** Usage access is granted. */
	boolean isGranted();

	/** Usage access can be asked for; with checkDeclared the manifest declaration is required too. */
	boolean canRequest(boolean checkDeclared);

	/* ---- monitoring pause/resume (BatteryAwareMonitor, CellUsageCache) ---- */

	/** True when all required permissions were granted at the last check and one is missing now. */
	default boolean shouldPause() {
		return getNotGrantedPermissions().isEmpty() && !getMissingPermissions().isEmpty();
	}

	/** True when permissions were missing at the last check and all are granted now. */
	default boolean shouldResume() {
		return !getNotGrantedPermissions().isEmpty() && getMissingPermissions().isEmpty();
	}

	/** Takes a new snapshot of the missing permissions. */
	default void reset() {
		checkPermissions();
	}
}
