package com.ixvoza.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import app.store.PushIdentityStore;

import com.urbanairship.AirshipReceiver;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowLog;

/**
 * Push messages at app start: the init provider of the manifest takes off with the autopilot named
 * in its meta-data, the channel registration reaches UAirshipReceiver, and a push handed to the
 * push manager is tracked.
 */
@RunWith(PushTest.AppStart.class)
public class PushTest {

    @Test
    public void appStart_takesOffWithTheAutopilotsConfig() {
        Application app = RuntimeEnvironment.getApplication();

        UAirship airship = airship();

        assertNotNull("the init provider took off at app start", airship);
        assertEquals(app, airship.getApplicationContext());
        // Only VodafoneAutopilot turns extended broadcasts on: the app has no airshipconfig.properties.
        assertTrue(airship.getAirshipConfigOptions().extendedBroadcastsEnabled);
    }

    @Test
    public void channelRegistration_reachesTheReceiver_whichStoresTheChannelId() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        String channelId = airship().getChannel().getId();
        assertNotNull(channelId);
        assertEquals(channelId, PushIdentityStore.getChannelId());

        Intent sent = lastBroadcast(app, AirshipReceiver.ACTION_CHANNEL_UPDATED);
        assertTrue(sent.getBooleanExtra(AirshipReceiver.EXTRA_CHANNEL_CREATED, false));
        List<android.content.BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(sent);
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof UAirshipReceiver);

        // The receiver alone stores it: the same broadcast again, after the id was cleared.
        PushIdentityStore.setChannelId("");
        app.sendBroadcast(sent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(channelId, PushIdentityStore.getChannelId());
    }

    @Test
    public void laterRegistration_updatesTheSameChannel() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        UAirship airship = airship();
        String channelId = airship.getChannel().getId();
        PushIdentityStore.setChannelId("");

        airship.getChannel().register();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(lastBroadcast(app, AirshipReceiver.ACTION_CHANNEL_UPDATED)
                .getBooleanExtra(AirshipReceiver.EXTRA_CHANNEL_CREATED, true));
        assertEquals(channelId, PushIdentityStore.getChannelId());
    }

    @Test
    public void pushHandedIn_isTrackedWithItsSendId() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();
        Bundle bundle = new Bundle();
        bundle.putString(PushMessage.EXTRA_SEND_ID, "send-1");

        airship().getPushManager().deliverPush(new PushMessage(bundle));
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowLog.LogItem> tracked = ShadowLog.getLogsForTag("PushEvents");
        assertFalse("the push was tracked", tracked.isEmpty());
        for (ShadowLog.LogItem item : tracked) {
            assertEquals("push received: send-1", item.msg);
        }
    }

    @Test
    public void optOutAndOptIn_setUserNotifications() {
        VodafoneAutopilot.Companion.optInToNotifications();
        assertTrue(airship().getPushManager().getUserNotificationsEnabled());

        VodafoneAutopilot.Companion.optOutOfNotifications();
        assertFalse(airship().getPushManager().getUserNotificationsEnabled());
    }

    /** The shared instance once take-off has finished, or null when nothing took off. */
    private static UAirship airship() {
        AtomicReference<UAirship> ref = new AtomicReference<>();
        if (UAirship.isFlying()) {
            UAirship.shared(ref::set);
        }
        return ref.get();
    }

    private static Intent lastBroadcast(Application app, String action) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        assertNotNull(action + " was broadcast", last);
        return last;
    }

    /**
     * Starts each test as a fresh app process: Android installs the manifest's content providers
     * (here AirshipInitProvider) before Application.onCreate, which Robolectric leaves out unless
     * asked, and the push SDK's process-wide instance starts empty (Robolectric keeps static state
     * between tests).
     */
    public static class AppStart extends RobolectricTestRunner {

        public AppStart(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
                throws Throwable {
            Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
            environment.getClass().getMethod("setInstallContentProviders", boolean.class)
                    .invoke(environment, true);
            Class<?> uairship = sandbox.getRobolectricClassLoader().loadClass("com.urbanairship.UAirship");
            setStatic(uairship, "sharedAirship", null);
            setStatic(uairship, "takingOff", false);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }

        private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        }
    }
}
