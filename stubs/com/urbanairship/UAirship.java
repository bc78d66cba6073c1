// Stand-in for the Airship push SDK, which is not served to this build. It only lets the app code
// run: takeOff calls the autopilot, and a registered channel or a delivered push message is handed
// to the listeners and (as broadcasts) to the AirshipReceiver, as the SDK would.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.List;

public final class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static final Object LOCK = new Object();
    private static UAirship sharedAirship;
    private static boolean takingOff;
    private static final List<OnReadyCallback> pendingCallbacks = new ArrayList<>();

    private final Context context;
    private final AirshipConfigOptions options;
    private final PushManager pushManager;
    private final AirshipChannel channel;

    private UAirship(Application application, AirshipConfigOptions options) {
        this.context = application;
        this.options = options;
        this.pushManager = new PushManager(this);
        this.channel = new AirshipChannel(this);
    }

    public static boolean isFlying() {
        synchronized (LOCK) {
            return sharedAirship != null;
        }
    }

    public static boolean isTakingOff() {
        synchronized (LOCK) {
            return takingOff;
        }
    }

    /**
     * Creates the shared instance, calls readyCallback and then every callback queued by shared,
     * and registers the channel. Registration is posted to the main looper, as the SDK registers
     * in the background after take-off: takeOff runs from the init provider, before
     * Application.onCreate, so the channel listeners are called once the app is set up.
     */
    public static void takeOff(Application application, AirshipConfigOptions options, OnReadyCallback readyCallback) {
        UAirship airship;
        synchronized (LOCK) {
            if (sharedAirship != null || takingOff) {
                return;
            }
            takingOff = true;
            airship = new UAirship(application, options);
        }
        if (readyCallback != null) {
            readyCallback.onAirshipReady(airship);
        }
        List<OnReadyCallback> callbacks;
        synchronized (LOCK) {
            sharedAirship = airship;
            takingOff = false;
            callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        for (OnReadyCallback callback : callbacks) {
            callback.onAirshipReady(airship);
        }
        new Handler(Looper.getMainLooper()).post(airship.channel::register);
    }

    /**
     * Calls the callback now when flying, otherwise once takeOff has finished.
     */
    public static void shared(OnReadyCallback callback) {
        UAirship airship;
        synchronized (LOCK) {
            airship = sharedAirship;
            if (airship == null) {
                pendingCallbacks.add(callback);
                return;
            }
        }
        callback.onAirshipReady(airship);
    }

    public Context getApplicationContext() {
        return context;
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return options;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public AirshipChannel getChannel() {
        return channel;
    }
}
