package app.gatekeeper;

import android.app.Activity;

import w9.Intrinsics;

public abstract class ActivityExtKt {

    /**
     * This is the app's declared target SDK, not the device's API level.
     */
    public static final int targetSdk(Activity activity) {
        Intrinsics.f(activity, "<this>");
        return activity.getApplicationContext().getApplicationInfo().targetSdkVersion;
    }
}
