package com.ixvoza.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixvoza.linespeed.FixedLineSpeedEntry;
import com.ixvoza.linespeed.FixedLineSpeeds;
import com.ixvoza.start.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import preferences.AppPreferences;

/** The speed-test screen: starting a test, and the line-speed dialog. */
@RunWith(StartRunner.Host.class)
public class SpeedTestScreensTest {

    private static void grantAllRequested() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        String[] requested = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions;
        shadowOf(application).grantPermissions(requested);
    }

    private static SpeedTestActivity startScreen() throws Exception {
        grantAllRequested();
        return Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
    }

    @Test
    public void noNetwork_startShowsTheNoticeAndStartsNoTest() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SpeedTestActivity screen = startScreen();

        screen.findViewById(app.res.ViewIds.actionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull("a notice is shown", shown);
        assertTrue(shown.isShowing());
        TextView message = shown.findViewById(android.R.id.message);
        assertEquals(screen.getString(app.res.StringResources.noticeMessage), message.getText().toString());
        assertNull("no test started", ReflectionHelpers.getField(screen, "speedTestRunner"));
    }

    @Test
    public void lineSpeedDialog_storesTheChosenEntryForTheBssid() throws Exception {
        SpeedTestActivity screen = startScreen();
        String bssid = "00:11:22:33:44:55";
        FixedLineSpeeds speeds = FixedLineSpeeds.load(screen);
        SpeedTestPresenter presenter = ReflectionHelpers.getField(screen, "presenter");

        screen.showFixedLineResult(bssid, speeds, presenter.new SpeedTestCallback());
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner categories = dialog.findViewById(com.appseleration.speedtest.R.id.categorySpinner);
        int last = speeds.getCategories().size() - 1;
        categories.setSelection(last);
        shadowOf(Looper.getMainLooper()).idle();
        Spinner entries = dialog.findViewById(com.appseleration.speedtest.R.id.entrySpinner);
        entries.setSelection(entries.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        FixedLineSpeedEntry chosen = (FixedLineSpeedEntry) entries.getSelectedItem();
        assertEquals(speeds.getCategories().get(last).getEntries().get(entries.getCount() - 1), chosen);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(chosen.getId(), AppPreferences.idForBssid(bssid));
        assertEquals(chosen, speeds.findEntryByBssid(bssid));
    }

    @Test
    public void lineSpeedDialog_withNoLineSpeeds_saveGoesOnWithoutAnEntry() throws Exception {
        SpeedTestActivity screen = startScreen();
        String bssid = "00:11:22:33:44:66";
        SpeedTestPresenter presenter = ReflectionHelpers.getField(screen, "presenter");

        screen.showFixedLineResult(bssid, new FixedLineSpeeds(), presenter.new SpeedTestCallback());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(-1, AppPreferences.idForBssid(bssid));
    }

    @Test
    public void mobile_afterTheScreenStopsAndStartsAgain_startStillAsksForTheLineSpeed() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(application.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(lte);
        grantAllRequested();
        ActivityController<SpeedTestActivity> controller = Robolectric.buildActivity(SpeedTestActivity.class).setup();
        controller.pause().stop().start().resume();
        SpeedTestActivity screen = controller.get();

        screen.findViewById(app.res.ViewIds.actionButton).performClick();
        // The zero-rating check answers on a background thread before the dialog is shown.
        android.app.Dialog shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = ShadowDialog.getLatestDialog();
            Thread.sleep(50);
        }
        assertNotNull("the line-speed question is asked", shown);
        assertEquals(screen.getString(app.res.StringResources.lineSpeedTitle),
                ((TextView) shown.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

}
