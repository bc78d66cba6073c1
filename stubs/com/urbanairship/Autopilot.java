// Stand-in for the Airship push SDK, which is not served to this build. It only lets the app code
// run: takeOff calls the autopilot, and a registered channel or a delivered push message is handed
// to the listeners and (as broadcasts) to the AirshipReceiver, as the SDK would.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app names its Autopilot subclass in the manifest meta-data "com.urbanairship.autopilot";
 * automaticTakeOff creates it, asks it for the config and takes off with it.
 */
public class Autopilot {
    public static final String AUTOPILOT_MANIFEST_KEY = "com.urbanairship.autopilot";

    public static void automaticTakeOff(Context context) {
        if (UAirship.isFlying() || UAirship.isTakingOff()) {
            return;
        }
        Autopilot autopilot;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String className = info.metaData == null ? null : info.metaData.getString(AUTOPILOT_MANIFEST_KEY);
            if (className == null) {
                return;
            }
            autopilot = (Autopilot) Class.forName(className).newInstance();
        } catch (Exception e) {
            return;
        }
        AirshipConfigOptions options = autopilot.createAirshipConfigOptions(context);
        if (options == null) {
            options = new AirshipConfigOptions.Builder().applyDefaultProperties(context).build();
        }
        UAirship.takeOff((Application) context.getApplicationContext(), options, autopilot::onAirshipReady);
    }

    public void onAirshipReady(UAirship airship) {
    }

    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
        return null;
    }
}
