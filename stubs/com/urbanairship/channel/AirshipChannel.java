// Stand-in for the Airship push SDK, which is not served to this build. It only lets the app code
// run: takeOff calls the autopilot, and a registered channel or a delivered push message is handed
// to the listeners and (as broadcasts) to the AirshipReceiver, as the SDK would.
package com.urbanairship.channel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.urbanairship.AirshipReceiver;
import com.urbanairship.UAirship;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's channel. The stand-in registers locally: the first registration creates an id and
 * keeps it, later ones update the same id.
 */
public class AirshipChannel {
    private static final String PREFS = "com.urbanairship.channel";
    private static final String KEY_CHANNEL_ID = "CHANNEL_ID";

    private final UAirship airship;
    private final List<AirshipChannelListener> listeners = new CopyOnWriteArrayList<>();

    public AirshipChannel(UAirship airship) {
        this.airship = airship;
    }

    private SharedPreferences preferences() {
        return airship.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void addChannelListener(AirshipChannelListener listener) {
        listeners.add(listener);
    }

    /**
     * The channel id, or null before the first registration.
     */
    public String getId() {
        return preferences().getString(KEY_CHANNEL_ID, null);
    }

    /**
     * Registers the channel and reports it to the listeners and, with extended broadcasts, to the
     * app's AirshipReceiver.
     */
    public void register() {
        String channelId = getId();
        boolean created = channelId == null;
        if (created) {
            channelId = UUID.randomUUID().toString();
            preferences().edit().putString(KEY_CHANNEL_ID, channelId).apply();
        }
        for (AirshipChannelListener listener : listeners) {
            if (created) {
                listener.onChannelCreated(channelId);
            } else {
                listener.onChannelUpdated(channelId);
            }
        }
        if (airship.getAirshipConfigOptions().extendedBroadcastsEnabled) {
            Context context = airship.getApplicationContext();
            Intent intent = new Intent(AirshipReceiver.ACTION_CHANNEL_UPDATED)
                    .setPackage(context.getPackageName())
                    .putExtra(AirshipReceiver.EXTRA_CHANNEL_ID, channelId)
                    .putExtra(AirshipReceiver.EXTRA_CHANNEL_CREATED, created);
            context.sendBroadcast(intent);
        }
    }
}
