package app.gatekeeper;

import android.app.Activity;

import kotlin.jvm.internal.Intrinsics;

public abstract class ActivityExtKt {

    /**
     * This is the app's declared target SDK, not the device's API level.
     */
    public static final int targetSdk(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "<this>");
        return activity.getApplicationContext().getApplicationInfo().targetSdkVersion;
    }
}
