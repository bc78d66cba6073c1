/*
 * Adapts process data from several sources into the RunningAppProcessInfo shape. The type field
 * records which source filled it in. Fields that a source does not provide are set to -1.
 */
package com.tm.util;

import android.app.ActivityManager;
import android.os.Parcel;
import android.os.Parcelable;

public class AppProcessInfo extends ActivityManager.RunningAppProcessInfo {

    /**
     * Tells which constructor built this object, so callers know which fields hold real data.
     */
    private ProcessInfoType type;

	public enum ProcessInfoType {
		RUNNING_APP_PROC_INFO,
		RUNNING_SERVICE_INFO,
		PROCESS_STATS,
		SIG_TRAFFIC
	}

	public AppProcessInfo(ActivityManager.RunningAppProcessInfo info) {
		super();
        type = ProcessInfoType.RUNNING_APP_PROC_INFO;

		importance = info.importance;
		importanceReasonCode = info.importanceReasonCode;
		// Every field is copied one by one from the given record, and the arrays are shared, not
		// cloned.
		importanceReasonComponent = info.importanceReasonComponent;
		lru = info.lru;
		pid = info.pid;
		pkgList = info.pkgList;
		processName = info.processName;
		uid = info.uid;

	}

	public AppProcessInfo(ActivityManager.RunningServiceInfo info) {
		super();
        type = ProcessInfoType.RUNNING_SERVICE_INFO;

		// A service record carries no importance, so -1 marks it as unknown.
		importance = -1;
		pid = info.pid;
		// The process name stands in as the only package, so pkgList is never empty.
		pkgList = new String[] { info.process };
		processName = info.process;
		uid = info.uid;
	}

	public AppProcessInfo(String packageName, int uid) {
		super();
        type = ProcessInfoType.SIG_TRAFFIC;

		importance = -1;
		// Traffic entries have no process, so pid is -1 and the package name serves as both the
		// package and the process name.
		pid = -1;
		pkgList = new String[] { packageName };
		processName = packageName;
		this.uid = uid;
	}

	private AppProcessInfo(Parcel source) {
		readFromParcel(source);
	}

	/**
	 * Creator used by Parcel to rebuild instances through the private Parcel constructor, which
	 * reads the fields back with readFromParcel.
	 */
	public static final Parcelable.Creator<AppProcessInfo> CREATOR = new Parcelable.Creator<AppProcessInfo>() {
		public AppProcessInfo createFromParcel(Parcel source) {
			return new AppProcessInfo(source);
		}

		public AppProcessInfo[] newArray(int size) {
			return new AppProcessInfo[size];
		}
	};

}
