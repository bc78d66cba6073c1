package settings;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.tm.monitoring.RoMonitor;

import config.PermissionChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * PermissionChecker on the platform permission and app-op checks.
 */
public final class PermissionCheckerImpl implements PermissionChecker {

	private static final String PACKAGE_USAGE_STATS = "android.permission.PACKAGE_USAGE_STATS";
	private static final String READ_BASIC_PHONE_STATE = "android.permission.READ_BASIC_PHONE_STATE";
	private static final String BLUETOOTH_CONNECT = "android.permission.BLUETOOTH_CONNECT";
	private static final String ACCESS_BACKGROUND_LOCATION = "android.permission.ACCESS_BACKGROUND_LOCATION";

	private final Context context;
	private volatile List<String> notGranted = Collections.emptyList();

	public PermissionCheckerImpl(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	private boolean isPermissionGranted(String permission) {
		try {
			return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
		} catch (RuntimeException e) {
			RoMonitor.logException(e);
			return false;
		}
	}

	private List<String> requiredPermissions() {
		List<String> required = new ArrayList<>();
		required.add(Manifest.permission.READ_PHONE_STATE);
		required.add(Manifest.permission.ACCESS_FINE_LOCATION);
		required.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		if (Build.VERSION.SDK_INT >= 29) {
			required.add(ACCESS_BACKGROUND_LOCATION);
		}
		return required;
	}

	@Override
	public void startChecks() {
		checkPermissions();
	}

	@Override
	public void checkPermissions() {
		notGranted = Collections.unmodifiableList(getMissingPermissions());
	}

	@Override
	public List<String> getNotGrantedPermissions() {
		return notGranted;
	}

	@Override
	public List<String> getMissingPermissions() {
		List<String> missing = new ArrayList<>();
		for (String permission : requiredPermissions()) {
			if (!isPermissionGranted(permission)) {
				missing.add(permission);
			}
		}
		return missing;
	}

	@Override
	public boolean hasAllPermissions() {
		return getMissingPermissions().isEmpty();
	}

	@Override
	public boolean hasFineLocation() {
		return isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@Override
	public boolean hasCoarseLocation() {
		return isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@Override
	public boolean hasLocationPermission() {
		return hasFineLocation() || hasCoarseLocation();
	}

	@Override
	public boolean hasPermission() {
		if (Build.VERSION.SDK_INT >= 29) {
			return isPermissionGranted(ACCESS_BACKGROUND_LOCATION);
		}
		return hasLocationPermission();
	}

	@Override
	public boolean hasBackgroundAccess() {
		return hasPermission();
	}

	@Override
	public boolean hasForegroundAccess() {
		return hasLocationPermission();
	}

	@Override
	public boolean isEnabled() {
		return hasLocationPermission();
	}

	@Override
	public boolean hasPhoneStatePermission() {
		return isPermissionGranted(Manifest.permission.READ_PHONE_STATE);
	}

	@Override
	public boolean hasBasicPhoneStatePermission() {
		return Build.VERSION.SDK_INT >= 33 && isPermissionGranted(READ_BASIC_PHONE_STATE);
	}

	@Override
	public boolean isSubscriptionAccessAllowed() {
		return hasPhoneStatePermission();
	}

	@Override
	public boolean isBluetoothAllowed() {
		if (Build.VERSION.SDK_INT >= 31) {
			return isPermissionGranted(BLUETOOTH_CONNECT);
		}
		return isPermissionGranted(Manifest.permission.BLUETOOTH);
	}

	@Override
	public boolean isDeclared() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				for (String permission : info.requestedPermissions) {
					if (PACKAGE_USAGE_STATS.equals(permission)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			RoMonitor.logException(e);
		}
		return false;
	}

	@Override
	public boolean isRequestable() {
		Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		return intent.resolveActivity(context.getPackageManager()) != null;
	}

	@Override
	public boolean isGranted() {
		if (Build.VERSION.SDK_INT < 21) {
			return false;
		}
		try {
			AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
			if (mode == AppOpsManager.MODE_DEFAULT) {
				return context.checkCallingOrSelfPermission(PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
			}
			return mode == AppOpsManager.MODE_ALLOWED;
		} catch (Exception e) {
			RoMonitor.logException(e);
			return false;
		}
	}

	@Override
	public boolean canRequest(boolean checkDeclared) {
		return (!checkDeclared || isDeclared()) && isRequestable();
	}
}
