// Stand-in for the Airship push SDK, which is not served to this build. It only lets the app code
// run: takeOff calls the autopilot, and a registered channel or a delivered push message is handed
// to the listeners and (as broadcasts) to the AirshipReceiver, as the SDK would.
package com.urbanairship.push;

import android.os.Bundle;

/**
 * A push message: the bundle the push arrived with.
 */
public class PushMessage {
    public static final String EXTRA_SEND_ID = "com.urbanairship.push.PUSH_ID";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public Bundle getPushBundle() {
        return pushBundle;
    }

    /**
     * The id the push was sent with, or null.
     */
    public String getSendId() {
        return pushBundle.getString(EXTRA_SEND_ID);
    }
}
