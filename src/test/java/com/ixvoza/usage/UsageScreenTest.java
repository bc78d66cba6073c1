package com.ixvoza.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.datausage.ui.DataUsageFragment;
import app.datausage.ui.WifiStatusFragment;
import app.core.Screen;
import app.res.ViewIds;
import app.store.AppPrefs;

import com.tm.monitoring.RoMonitor;
import com.tm.util.MonitoringDatabase;
import com.ixvoza.speedtest.SpeedTestActivity;
import preferences.AppPreferences;

import com.ixvoza.start.StartRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;

import java.time.Duration;

@RunWith(StartRunner.Host.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UsageScreenTest {

    @Before
    public void grant() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(requested);
    }

    private static UsageActivity open(Intent intent) {
        UsageActivity a = Robolectric.buildActivity(UsageActivity.class, intent)
                .create().start().postCreate(null).resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static Fragment currentPage(UsageActivity a) {
        ViewPager pager = a.findViewById(ViewIds.pagerView);
        int item = pager.getCurrentItem();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getTag() != null && f.getTag().endsWith(":" + item)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void footer_opensUsageScreenOnDataTab() {
        // A footer click goes to its screen while monitoring is on and the launch count is not a
        // multiple of ten.
        AppPrefs.setOptInOut(1);
        AppPreferences.load();
        AppPreferences.setLaunchCount(1);
        Activity speedTest = Robolectric.buildActivity(SpeedTestActivity.class)
                .create().start().postCreate(null).resume().visible().get();
        while (shadowOf(speedTest).getNextStartedActivity() != null) {
            // starts made while the screen came up
        }
        speedTest.findViewById(ViewIds.footerUsage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(speedTest).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Screen.USAGE.activityClass.getName(), started.getComponent().getClassName());

        UsageActivity a = open(started);
        assertTrue(currentPage(a) instanceof DataUsageFragment);
    }

    @Test
    public void clearCountersFromMenu_emptiesStoredCounters() throws Exception {
        UsageActivity a = open(new Intent(RuntimeEnvironment.getApplication(), UsageActivity.class));
        Field f = MonitoringDatabase.class.getDeclaredField("database");
        f.setAccessible(true);
        SQLiteDatabase db = (SQLiteDatabase) f.get(RoMonitor.getConfiguration());
        long day = System.currentTimeMillis() / 86400000L;
        db.execSQL("INSERT INTO TotalTraffic(iDay, rxmobile, txmobile, rxwifi, txwifi, iType) VALUES (?, 5000, 700, 9000, 300, 0)",
                new Object[] {day});
        db.execSQL("INSERT INTO CdrStatistics(dtTs, iType, iDir, iValue) VALUES (?, 0, 1, 120)",
                new Object[] {System.currentTimeMillis()});
        db.execSQL("INSERT INTO Trace(id, uid, packagename, applicationname, iFlags) VALUES (1, 10123, 'a.b', 'A', 0)");

        assertTrue(shadowOf(a).clickMenuItem(ViewIds.clearAction));
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, DatabaseUtils.queryNumEntries(db, "TotalTraffic"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "CdrStatistics"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "Trace"));
    }

    @Test
    public void wifiExtra_opensWifiTab() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UsageActivity.class).putExtra("usg.wifi", true);
        UsageActivity a = open(i);
        assertTrue(currentPage(a) instanceof WifiStatusFragment);
    }

    @Test
    public void wifiTab_showsConnectedSsid() {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID("12:34:56:78:9a:bc");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        UsageActivity a = open(new Intent(app, UsageActivity.class).putExtra("usg.wifi", true));
        Fragment page = currentPage(a);
        assertTrue(page instanceof WifiStatusFragment);
        assertTrue(texts(page.getView()), texts(page.getView()).contains("HomeNet"));
    }

    @Test
    public void withoutUsageAccess_hintShows() {
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode("android:get_usage_stats", app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_IGNORED);

        UsageActivity a = open(new Intent(app, UsageActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View sheet = a.findViewById(ViewIds.pagerContent);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
