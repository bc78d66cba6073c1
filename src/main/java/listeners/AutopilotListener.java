package listeners;

import com.push.sdk.events.PushEvents;
import com.urbanairship.channel.AirshipChannelListener;
import com.urbanairship.push.PushListener;
import com.urbanairship.push.PushMessage;

/**
 * Registered by the autopilot once the push SDK is ready: hands channel registrations and received
 * pushes to PushEvents.
 */
public class AutopilotListener implements PushListener, AirshipChannelListener {

    @Override
    public void onPushReceived(PushMessage message, boolean notificationPosted) {
        PushEvents.trackPush(message.getSendId());
    }

    @Override
    public void onChannelCreated(String channelId) {
        PushEvents.registerChannel(channelId, null);
    }

    @Override
    public void onChannelUpdated(String channelId) {
        PushEvents.registerChannel(channelId, null);
    }
}
