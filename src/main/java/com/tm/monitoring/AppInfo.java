package com.tm.monitoring;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Name and version of the host app, read once from the package manager when the monitor
 * initializes.
 */
final class AppInfo {

	private final String packageName;

	private final String appName;

	private final String versionName;

	private final int versionCode;

	private AppInfo(String packageName, String appName, String versionName, int versionCode) {
		this.packageName = packageName;
		this.appName = appName;
		this.versionName = versionName;
		this.versionCode = versionCode;
	}

	static AppInfo create(Context context) {
		String packageName = context.getPackageName();
		String appName = "";
		String versionName = "";
		int versionCode = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(packageName, 0);
			versionName = info.versionName != null ? info.versionName : "";
			versionCode = info.versionCode;
			ApplicationInfo appInfo = info.applicationInfo;
			if (appInfo != null) {
				appName = String.valueOf(pm.getApplicationLabel(appInfo));
			}
		} catch (Exception e) {
			RoMonitor.logException(e);
		}
		return new AppInfo(packageName, appName, versionName, versionCode);
	}

	String getPackageName() {
		return packageName;
	}

	String getAppName() {
		return appName;
	}

	String getVersionName() {
		return versionName;
	}

	int getVersionCode() {
		return versionCode;
	}
}
