// Stand-in for the Airship push SDK, which is not served to this build. It only lets the app code
// run: takeOff calls the autopilot, and a registered channel or a delivered push message is handed
// to the listeners and (as broadcasts) to the AirshipReceiver, as the SDK would.
package com.urbanairship.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.urbanairship.AirshipReceiver;
import com.urbanairship.UAirship;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushManager {
    private static final String PREFS = "com.urbanairship.push";
    private static final String KEY_USER_NOTIFICATIONS_ENABLED = "USER_NOTIFICATIONS_ENABLED";

    private final UAirship airship;
    private final List<PushListener> pushListeners = new CopyOnWriteArrayList<>();

    public PushManager(UAirship airship) {
        this.airship = airship;
    }

    private SharedPreferences preferences() {
        return airship.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void addPushListener(PushListener listener) {
        pushListeners.add(listener);
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        preferences().edit().putBoolean(KEY_USER_NOTIFICATIONS_ENABLED, enabled).apply();
    }

    public boolean getUserNotificationsEnabled() {
        return preferences().getBoolean(KEY_USER_NOTIFICATIONS_ENABLED, false);
    }

    /**
     * Entry point for an arriving push message (the stand-in has no transport of its own). No
     * notification is posted; the message goes to the push listeners and, with extended
     * broadcasts, to the app's AirshipReceiver.
     */
    public void deliverPush(PushMessage message) {
        for (PushListener listener : pushListeners) {
            listener.onPushReceived(message, false);
        }
        if (airship.getAirshipConfigOptions().extendedBroadcastsEnabled) {
            Context context = airship.getApplicationContext();
            Intent intent = new Intent(AirshipReceiver.ACTION_PUSH_RECEIVED)
                    .setPackage(context.getPackageName())
                    .putExtra(AirshipReceiver.EXTRA_PUSH_MESSAGE_BUNDLE, message.getPushBundle());
            context.sendBroadcast(intent);
        }
    }
}
