/*
 * Wraps a Parcelable in a Bundle stored under the same key as the extra, and unwraps it again.
 * getParcel must be given the key that was used with putParcel.
 */
package com.tm.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public abstract class IntentUtils {

	public static Intent putParcel(Intent intent, String key, Parcelable parcel) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(key, parcel);
		return intent.putExtra(key, bundle);
	}

	public static Parcelable getParcel(Intent intent, String key) {
		Parcelable parcelable = null;
		try {
			// A missing bundle makes getParcelable throw. The exception is caught and null is
			// returned.
			Bundle bundle = intent.getBundleExtra(key);
			parcelable = bundle.getParcelable(key);
		} catch (Exception ex) {
			DebugLog.logDebug("IntentUtils", ex.getMessage());
		}
		return parcelable;
	}
}
