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
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.NetworkTemplate;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.datausage.ui.DataUsageFragment;
import app.datausage.ui.WifiStatusFragment;
import app.compat.ServiceRegistry;
import app.core.Screen;
import app.monitor.TrafficCounters;
import app.res.ViewIds;
import app.store.AppPrefs;
import app.usage2.IxneBexRequests;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.evnedex.libs.gui.chart.charts.XLabelLineChartView;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.tm.monitoring.CDRData;
import com.tm.monitoring.MonitoringSession;
import com.tm.monitoring.RoMonitor;
import com.tm.util.MonitoringDatabase;
import com.ixvoza.speedtest.SpeedTestActivity;
import preferences.AppPreferences;
import traffic.TrafficRecord;
import traffic.TrafficRecordingTest;
import traffic.UidTraffic;

import com.ixvoza.start.StartRunner;
import app.network2.ConnectionSetupsTest;
import localserver.LocalServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TreeMap;

import java.time.Duration;

@RunWith(StartRunner.Host.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UsageScreenTest {

    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ConnectionSetupsTest.Session.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void grant() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(requested);
    }

    /** Monitoring off and the SDK singletons dropped, as at the end of the process. */
    @After
    public void stopMonitoringIfStarted() throws Exception {
        MonitoringSession.stopMonitoring();
        MonitoringSession.dropMonitor();
        ServiceRegistry.setInstance(null);
        IxneBexRequests.setInstance(null);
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
    public void clearCountersFromMenu_zeroesDataAndCallsOfTheRunningSession() throws Exception {
        storePastTraffic();
        long now = System.currentTimeMillis();
        storeTodaysTraffic(now);
        RoMonitor.getConfiguration().saveCdrStatistics(new CDRData[] {call(now - 60_000, 300)});
        startMonitoring();
        UsageActivity a = open(new Intent(RuntimeEnvironment.getApplication(), UsageActivity.class));

        assertTrue(shadowOf(a).clickMenuItem(ViewIds.clearAction));
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pager's pages are made again.
        View page = currentPage(a).requireView();
        BarChart data = page.findViewById(ViewIds.dataChart).findViewById(res.ViewIds.barChart);
        for (int i = 0; i < 200 && (data.getData() == null || !texts(page).contains("Data usage 0 B|")); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The session's counters start again from zero: nothing on screen, nothing stored.
        assertTrue(texts(page), texts(page).contains("Data usage 0 B|") && texts(page).contains("Call duration 0 min|"));
        assertEquals(0f, sum(data), 0f);
        Field f = MonitoringDatabase.class.getDeclaredField("database");
        f.setAccessible(true);
        SQLiteDatabase db = (SQLiteDatabase) f.get(RoMonitor.getConfiguration());
        assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT ifnull(sum(rxmobile + txmobile + rxwifi + txwifi), 0) FROM TotalTraffic", null));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "CdrStatistics"));
    }

    @Test
    public void dataTab_showsTodaysAnd30DayTotalsFromStoredRecords() throws Exception {
        // Today 2 MB down and 0.5 MB up on mobile (the total-traffic trace); outgoing calls of
        // 10 min three days ago and 5 min today (the call statistics table).
        long threeDaysAgo = storePastTraffic();
        long now = System.currentTimeMillis();
        storeTodaysTraffic(now);
        RoMonitor.getConfiguration().saveCdrStatistics(new CDRData[] {call(threeDaysAgo, 600), call(now - 60_000, 300)});
        // Two apps' mobile traffic of today in the platform's statistics: 3300 and 1100 bytes (the
        // per-app query starts at the first day TotalTraffic holds, three days ago here).
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setNameForUid(10100, "com.example.maps");
        shadowOf(pm).setNameForUid(10200, "com.example.chat");
        TrafficRecordingTest.Session.fakeNetstats();
        TrafficRecordingTest.Session.NETSTATS.add(new long[] {NetworkTemplate.MATCH_MOBILE, 10200, now - 60_000, 1000, 100});
        TrafficRecordingTest.Session.NETSTATS.add(new long[] {NetworkTemplate.MATCH_MOBILE, 10100, now - 60_000, 3000, 300});
        startMonitoring();

        UsageActivity a = open(new Intent(RuntimeEnvironment.getApplication(), UsageActivity.class));
        View page = currentPage(a).requireView();
        BarChart data = page.findViewById(ViewIds.dataChart).findViewById(res.ViewIds.barChart);
        BarChart calls = page.findViewById(ViewIds.callChart).findViewById(res.ViewIds.barChart);
        for (int i = 0; i < 200 && (data.getData() == null || calls.getData() == null || appRows(page).isEmpty()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(texts(page), texts(page).contains("Data usage 2.4 MB|"));
        assertTrue(texts(page), texts(page).contains("Call duration 5 min|"));
        // The 30 days: mobile only (the Wi-Fi bytes stay out), today's included.
        assertEquals(30, data.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(6_500_000f, sum(data), 1f);
        assertEquals(900f, sum(calls), 0f);
        // Drawn in the bar colour (the views' default is transparent).
        int bar = RuntimeEnvironment.getApplication().getColor(app.res.ColorIds.barColor);
        assertEquals(bar, data.getData().getDataSetByIndex(0).getColor());
        assertEquals(bar, calls.getData().getDataSetByIndex(0).getColor());
        // The top apps by share of the mobile traffic, larger first.
        assertEquals(java.util.List.of("com.example.maps 75%", "com.example.chat 25%"), appRows(page));
    }

    @Test
    public void dataTab_showsQualityScoresOfTheFeedbackServer() throws Exception {
        // Two mobile results near the device: all with service, data 0.15 short of the best. No
        // Wi-Fi connection tests (its availability is null).
        server.addResult(new LocalServer.Result(52.52, 13.40, "4G", "Op A", 40000, 10000, 30));
        server.addResult(new LocalServer.Result(52.53, 13.41, "4G", "Op A", 60000, 20000, 50));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.40);
        here.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("de");
        startMonitoring();

        UsageActivity a = open(new Intent(app, UsageActivity.class));
        View page = currentPage(a).requireView();
        TextView quality = page.findViewById(ViewIds.networkCoverageQuality);
        for (int i = 0; i < 200 && quality.getText().length() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, server.received("/Services/Feedback/a").size());
        assertEquals("100.0%", quality.getText().toString());
        assertEquals("85.0%", ((TextView) page.findViewById(ViewIds.dualProgressUploadText)).getText().toString());
    }

    /** The rows of the top-apps list: app name and share. */
    private static java.util.List<String> appRows(View page) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        ViewGroup list = page.findViewById(ViewIds.appListContainer);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(ViewIds.appName);
            TextView share = row.findViewById(ViewIds.appPercentage);
            rows.add((name == null ? "" : name.getText()) + " " + (share == null ? "" : share.getText()));
        }
        return rows;
    }

    /** Three days ago: 3 MB down and 1 MB up on mobile, 7 MB down and 0.5 MB up on Wi-Fi (the daily traffic table). */
    private static long storePastTraffic() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -3);
        TrafficCounters past = new TrafficCounters();
        past.mobileRx = 3_000_000;
        past.mobileTx = 1_000_000;
        past.wifiRx = 7_000_000;
        past.wifiTx = 500_000;
        TreeMap<Integer, TrafficCounters> days = new TreeMap<>();
        days.put(day.get(Calendar.DAY_OF_YEAR), past);
        RoMonitor.getConfiguration().saveTotalTraffic(days);
        return day.getTimeInMillis();
    }

    /** A minute ago: 2 MB down and 0.5 MB up on mobile (the total-traffic trace). */
    private static void storeTodaysTraffic(long now) {
        UidTraffic total = new UidTraffic(1, "Total Traffic");
        total.addRecord(new TrafficRecord(now - 60_000, now - 60_000, 2_000_000, 0, 500_000, 0, 3, 0, 0, false));
        Hashtable<Integer, UidTraffic> traces = new Hashtable<>();
        traces.put(1, total);
        RoMonitor.getConfiguration().saveTraces(traces);
    }

    /** Monitoring on, as after the opt-in; no network (the session reads the active one). */
    private static void startMonitoring() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppPrefs.setOptInOut(1);
        MonitoringSession.startMonitoring();
    }

    private static CDRData call(long at, int seconds) {
        CDRData call = new CDRData();
        call.type = 1;
        call.direction = 0;
        call.value = seconds;
        call.timestamp = at;
        return call;
    }

    private static float sum(BarChart chart) {
        float sum = 0;
        IDataSet set = chart.getData().getDataSetByIndex(0);
        for (int i = 0; i < set.getEntryCount(); i++) {
            sum += set.getEntryForIndex(i).getVal();
        }
        return sum;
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
        // The network's own details show without a stored location for the BSSID.
        assertTrue(texts(page.getView()), texts(page.getView()).contains("HomeNet") && texts(page.getView()).contains(" dBm|"));
    }

    @Test
    public void wifiTab_drawsChannelChartFromScanResult_andWifiDataSeries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        storePastTraffic();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(java.util.List.of(
                ShadowScanResult.newInstance("HomeNet", "12:34:56:78:9a:bc", "", -55, 2437)));
        startMonitoring();

        UsageActivity a = open(new Intent(app, UsageActivity.class).putExtra("usg.wifi", true));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        View page = currentPage(a).requireView();
        LineChart band24 = ((XLabelLineChartView) page.findViewById(ViewIds.chartsPrimaryChart)).getChart();
        // One access point at -55 dBm on channel 6 (2437 MHz): drawn at 100 - 55 on channel 6,
        // -1 (no reading) on channel 1.
        LineData data = band24.getData();
        assertNotNull("2.4 GHz chart drawn", data);
        assertEquals("6", data.getXVals().get(7));
        assertEquals(45f, data.getDataSetByIndex(0).getEntryForIndex(7).getVal(), 0f);
        assertEquals("1", data.getXVals().get(2));
        assertEquals(-1f, data.getDataSetByIndex(0).getEntryForIndex(2).getVal(), 0f);

        BarChart wifiData = page.findViewById(ViewIds.chartsBarChart).findViewById(res.ViewIds.barChart);
        for (int i = 0; i < 200 && wifiData.getData() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(7_500_000f, sum(wifiData), 1f);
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
        assertTrue(texts(sheet), texts(sheet).contains("Usage access is needed"));
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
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
