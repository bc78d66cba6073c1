package com.ixvoza.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.Screen;
import app.results.TestResult;

import com.appseleration.speedtest.R;
import com.ixvoza.linespeed.FixedLineSpeedEntry;
import com.ixvoza.start.StartRunner;
import com.tm.monitoring.RoMonitor;

import java.time.Duration;
import java.util.List;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main path: start on Wi-Fi from the start command's main screen, choose the line speed the
 * dialog asks for, run against the speed-test stand-in, end on the result screen.
 */
@RunWith(StartRunner.Host.class)
public class SpeedTestMainPathTest {

    private static final String BSSID = "00:11:22:33:44:55";

    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalServer();
        server.start(0);
        // Read by app.config.ConfigRegistry when the app builds its config.
        System.setProperty("server.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void startOnWifi_endsOnTheResultScreenWithTheRatesOfTheRun() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        String[] requested = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(application).grantPermissions(requested);
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Android names no subtype on Wi-Fi (""); Robolectric leaves it null.
        ReflectionHelpers.setField(wifi, "mSubtypeName", "");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(BSSID);
        shadowOf((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // As the app does once the user has agreed to monitoring.
        ixnebex.IxneBexContext.startMonitoring(settings.NetworkStateObservable.getInstance());

        Activity main = StartRunner.startFromLauncher();
        assertEquals(SpeedTestActivity.class, main.getClass());
        // Frames wait for the looper's clock: unpaused, each animation frame moves the clock on, so
        // while the gauge's 250 ms tick keeps restarting the needle one idle runs ahead of the engine.
        ShadowChoreographer.setPaused(true);
        main.findViewById(app.res.ViewIds.actionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The BSSID has no line speed yet: the line-speed dialog asks for it; the user picks the last entry.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner categories = dialog.findViewById(com.appseleration.speedtest.R.id.categorySpinner);
        categories.setSelection(categories.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        Spinner entries = dialog.findViewById(com.appseleration.speedtest.R.id.entrySpinner);
        entries.setSelection(entries.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        FixedLineSpeedEntry chosen = (FixedLineSpeedEntry) entries.getSelectedItem();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent started = awaitStarted(main, 60000);

        assertNotNull("the result screen opens", started);
        assertEquals(Screen.SPEEDTEST_RESULT.activityClass.getName(), started.getComponent().getClassName());
        List<?> stored = RoMonitor.getConfiguration().loadUserInitiatedSpeedtests();
        assertEquals("the record of this run", 1, stored.size());
        TestResult run = (TestResult) stored.get(0);
        assertTrue(run.getDownloadKbps() > 0);
        assertTrue(run.getUploadKbps() > 0);
        // The HTTP ping timed its requests to the stand-in (on loopback they may take under 1 ms).
        assertEquals(RoMonitor.getConfig().getSpeedTestConfig().getPingHttpCount(),
                server.received("/testfolder/smallfile.gif").size());
        assertEquals(run.getTimestamp(), started.getLongExtra("speedtest.timestamp", -1));

        Activity result = StartRunner.launch(SpeedTestResultActivity.class, started);
        assertFalse("the result screen stays open", result.isFinishing());
        UnitFormatter formatter = new UnitFormatter();
        formatter.setFormatter(ShortSpeedFormatter.INSTANCE);
        app.ui.binding.ProgressTableBinding2 values =
                ((app.ui.binding.BNetzAResultBinding) ReflectionHelpers.getField(result, "binding")).secondRow;
        TextView download = values.labelFirst;
        TextView upload = values.labelNinth;
        assertEquals(formatter.format(run.getDownloadKbps()).getValue(), download.getText().toString());
        assertEquals(formatter.format(run.getUploadKbps()).getValue(), upload.getText().toString());
        // Each value stands under its name.
        assertEquals(result.getString(R.string.download), ((TextView) ((ViewGroup) download.getParent()).getChildAt(0)).getText().toString());
        assertEquals(result.getString(R.string.ping), values.labelThird.getText().toString());
        assertEquals(result.getString(R.string.upload), ((TextView) ((ViewGroup) upload.getParent()).getChildAt(0)).getText().toString());
        // The fixed-line section names the entry chosen for this BSSID.
        app.ui.binding.ButtonPanelBinding fixedLine =
                ((app.ui.binding.BNetzAResultBinding) ReflectionHelpers.getField(result, "binding")).thirdRow;
        assertEquals(android.view.View.VISIBLE, fixedLine.getRoot().getVisibility());
        assertTrue(fixedLine.messageText.getText().toString(), fixedLine.messageText.getText().toString().endsWith(" " + chosen.getTitle()));
    }

    /** Runs the main looper on a clock that follows the real one until {@code host} starts an activity. */
    private static Intent awaitStarted(Activity host, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            Intent next = shadowOf(host).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }
}
