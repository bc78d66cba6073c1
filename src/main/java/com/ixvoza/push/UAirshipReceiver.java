/*
 * Receives Airship push callbacks and forwards two kinds to PushEvents. Each received push is
 * tracked by its send id, and each created or updated channel id is registered. Both
 * notification-open callbacks return false.
 */
package com.ixvoza.push;

import android.content.Context;

import com.push.sdk.events.PushEvents;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

public class UAirshipReceiver extends AirshipReceiver {

    @Override
    protected void onChannelRegistrationFailed(Context context) {

    }

    @Override
    protected void onNotificationPosted(Context context, AirshipReceiver.NotificationInfo message) {

    }

    @Override
    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
        // Tracking happens whether or not a notification was posted, because notificationPosted is
        // not consulted.
        PushEvents.trackPush(message.getSendId());
    }

    /**
     * Registers channelId with a null second argument, the same call as in onChannelUpdated.
     */
    @Override
    protected void onChannelCreated(Context context, String channelId) {
        PushEvents.registerChannel(channelId, null);
    }

    /**
     * Returning false reports that this receiver did not itself handle the open or the action
     * button press.
     */
    @Override
    protected boolean onNotificationOpened(Context context, AirshipReceiver.NotificationInfo message, AirshipReceiver.ActionButtonInfo result) {
        return false;
    }

    @Override
    protected void onChannelUpdated(Context context, String channelId) {
        PushEvents.registerChannel(channelId, null);
    }

    /**
     * Same answer as the action-button variant above, so an open is reported as unhandled in both
     * cases.
     */
    @Override
    protected boolean onNotificationOpened(Context context, AirshipReceiver.NotificationInfo message) {
        return false;
    }

    @Override
    protected void onNotificationDismissed(Context context, AirshipReceiver.NotificationInfo message) {
    }
}
