package com.ixvoza.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import app.core.Screen;
import app.res.ViewIds;
import app.store.AppPrefs;

import com.ixvoza.app.BaseApp;
import com.ixvoza.main.SplashScreenActivity;
import com.ixvoza.permission.TutorialActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import preferences.AppPreferences;

/**
 * The start paths: launcher → main screen with every permission, launcher → tutorial without,
 * and the footer between the three main screens. The Application is the manifest's.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathsTest {

    @Test
    public void allPermissionsGranted_reachesSpeedTestScreen() throws Exception {
        grantAllRequested();

        Activity reached = startFromLauncher();

        assertEquals(Screen.SPEEDTEST.activityClass, reached.getClass());
        assertFalse("the main screen stays open", reached.isFinishing());
    }

    @Test
    public void noPermissions_reachesTutorialScreen() throws Exception {
        Activity reached = startFromLauncher();

        assertEquals(TutorialActivity.class, reached.getClass());
        assertEquals(Screen.TUTORIAL.activityClass, reached.getClass());
    }

    @Test
    public void footer_switchesBetweenTheThreeScreens() throws Exception {
        grantAllRequested();
        // A click goes to its screen only while monitoring is enabled and the launch count is
        // not a multiple of ten (else the usage-access screen comes first).
        AppPrefs.setOptInOut(1);
        AppPreferences.load();
        AppPreferences.setLaunchCount(1);

        Activity speedTest = launch(screenClass(Screen.SPEEDTEST), null);
        Activity usage = clickFooter(speedTest, ViewIds.footerUsage, Screen.USAGE);
        Activity info = clickFooter(usage, ViewIds.footerInfo, Screen.INFO);
        clickFooter(info, ViewIds.footerSpeedTest, Screen.SPEEDTEST);
    }

    /** Clicks a footer item of {@code host}; checks the screen started and that the host closes. */
    private static Activity clickFooter(Activity host, int itemId, Screen expected) {
        View item = host.findViewById(itemId);
        assertNotNull("footer item in " + host.getClass().getSimpleName(), item);
        // Only the start made by the click counts, not one made while the screen came up.
        while (shadowOf(host).getNextStartedActivity() != null) {
            // drop it
        }
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull("a screen started from " + host.getClass().getSimpleName(), started);
        assertEquals(expected.activityClass.getName(), started.getComponent().getClassName());
        assertTrue("the footer finishes the host", host.isFinishing());
        return launch(screenClass(expected), started);
    }

    /** Screen.activityClass is a raw Class. */
    private static Class<? extends Activity> screenClass(Screen screen) {
        return ((Class<?>) screen.activityClass).asSubclass(Activity.class);
    }

    private static void grantAllRequested() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions;
        shadowOf(app).grantPermissions(requested);
    }

    /** Builds the launcher activity and follows each activity started, as the host would. */
    private static Activity startFromLauncher() throws Exception {
        Activity current = launch(SplashScreenActivity.class, null);
        long waitMs = BaseApp.getAppConfig().getSplashDelay() + 5000;
        for (int hop = 0; hop < 8; hop++) {
            Intent next = awaitStarted(current, waitMs);
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> cls =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = launch(cls, next);
            waitMs = 500;
        }
        return current;
    }

    /**
     * Creates the activity as Android does: an activity that finishes itself in onCreate (the
     * permission gate) is not started or resumed; any other one is brought to the front.
     */
    private static Activity launch(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> controller =
                intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
        controller.create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    private static Intent awaitStarted(Activity activity, long waitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                shadowOf(Looper.getMainLooper()).idle();
                return next;
            }
            if (System.currentTimeMillis() >= end) {
                return null;
            }
            Thread.sleep(50);
        }
    }
}
