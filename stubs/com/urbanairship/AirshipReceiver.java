// Stand-in for the Airship push SDK, which is not served to this build. It only lets the app code
// run: takeOff calls the autopilot, and a registered channel or a delivered push message is handed
// to the listeners and (as broadcasts) to the AirshipReceiver, as the SDK would.
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.push.PushMessage;

/**
 * Receives the broadcasts the SDK sends to the app (the subclass is declared in the manifest with
 * these actions) and hands each one to the matching callback.
 */
public class AirshipReceiver extends BroadcastReceiver {
    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";
    public static final String ACTION_CHANNEL_REGISTRATION_FAILED = "com.urbanairship.push.CHANNEL_REGISTRATION_FAILED";
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.push.DISMISSED";

    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";
    public static final String EXTRA_CHANNEL_CREATED = "com.urbanairship.push.EXTRA_CHANNEL_CREATED";
    public static final String EXTRA_PUSH_MESSAGE_BUNDLE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE_BUNDLE";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_ACTION_BUTTON_ID = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_ID";
    public static final String EXTRA_ACTION_BUTTON_FOREGROUND = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_FOREGROUND";

    /**
     * A notification the SDK posted for a push message.
     */
    public static class NotificationInfo {
        private final PushMessage message;
        private final int notificationId;

        public NotificationInfo(PushMessage message, int notificationId) {
            this.message = message;
            this.notificationId = notificationId;
        }

        public PushMessage getMessage() {
            return message;
        }

        public int getNotificationId() {
            return notificationId;
        }
    }

    /**
     * The action button a notification was opened with.
     */
    public static class ActionButtonInfo {
        private final String buttonId;
        private final boolean foreground;

        public ActionButtonInfo(String buttonId, boolean foreground) {
            this.buttonId = buttonId;
            this.foreground = foreground;
        }

        public String getButtonId() {
            return buttonId;
        }

        public boolean isForeground() {
            return foreground;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_CHANNEL_UPDATED: {
                String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
                if (intent.getBooleanExtra(EXTRA_CHANNEL_CREATED, false)) {
                    onChannelCreated(context, channelId);
                } else {
                    onChannelUpdated(context, channelId);
                }
                break;
            }
            case ACTION_CHANNEL_REGISTRATION_FAILED:
                onChannelRegistrationFailed(context);
                break;
            case ACTION_PUSH_RECEIVED: {
                PushMessage message = messageOf(intent);
                if (intent.hasExtra(EXTRA_NOTIFICATION_ID)) {
                    onNotificationPosted(context, new NotificationInfo(message, intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1)));
                    onPushReceived(context, message, true);
                } else {
                    onPushReceived(context, message, false);
                }
                break;
            }
            case ACTION_NOTIFICATION_OPENED: {
                NotificationInfo info = new NotificationInfo(messageOf(intent), intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1));
                String buttonId = intent.getStringExtra(EXTRA_ACTION_BUTTON_ID);
                if (buttonId != null) {
                    onNotificationOpened(context, info, new ActionButtonInfo(buttonId, intent.getBooleanExtra(EXTRA_ACTION_BUTTON_FOREGROUND, true)));
                } else {
                    onNotificationOpened(context, info);
                }
                break;
            }
            case ACTION_NOTIFICATION_DISMISSED:
                onNotificationDismissed(context, new NotificationInfo(messageOf(intent), intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1)));
                break;
            default:
                break;
        }
    }

    private static PushMessage messageOf(Intent intent) {
        Bundle bundle = intent.getBundleExtra(EXTRA_PUSH_MESSAGE_BUNDLE);
        return new PushMessage(bundle == null ? new Bundle() : bundle);
    }

    protected void onChannelCreated(Context context, String channelId) {
    }

    protected void onChannelUpdated(Context context, String channelId) {
    }

    protected void onChannelRegistrationFailed(Context context) {
    }

    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    protected void onNotificationPosted(Context context, NotificationInfo notificationInfo) {
    }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        return false;
    }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo, ActionButtonInfo actionButtonInfo) {
        return false;
    }

    protected void onNotificationDismissed(Context context, NotificationInfo notificationInfo) {
    }
}
