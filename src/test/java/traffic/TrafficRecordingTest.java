package traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkInfo;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;
import android.os.Looper;

import app.compat.ServiceRegistry;
import app.scheduling.Schedulers;
import app.usage2.IxneBexRequests;
import app.usage2.UsageCallbacks;

import com.ixvoza.start.StartRunner;
import com.tm.monitoring.MonitorApi;
import com.tm.monitoring.MonitoringSession;
import com.tm.monitoring.RoMonitor;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;

import time.TimeRange;

/**
 * Traffic recording in a started monitoring session at SDK 35: TrafficSourceFactory picks the
 * UsageCollector, which reads per-app usage from NetworkStatsManager and keeps the device totals
 * of TrafficStats in its TrafficTracker; TotalTraffic holds those per day.
 */
@RunWith(StartRunner.Host.class)
public class TrafficRecordingTest {

    @Before
    public void setUp() throws Exception {
        Session.start();
    }

    @After
    public void tearDown() throws Exception {
        Session.stop();
    }

    @Test
    public void appTrafficOfTwoDaysReachesTopApps() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setNameForUid(10100, "com.example.maps");
        shadowOf(pm).setNameForUid(10200, "com.example.chat");
        long today = Session.dayStart(0);
        Session.NETSTATS.add(new long[] {NetworkTemplate.MATCH_MOBILE, 10100, today - 1000, 1000, 100});
        Session.NETSTATS.add(new long[] {NetworkTemplate.MATCH_MOBILE, 10200, today - 1000, 2000, 200});
        Session.NETSTATS.add(new long[] {NetworkTemplate.MATCH_MOBILE, 10100, System.currentTimeMillis() - 1000, 3000, 300});
        Session.NETSTATS.add(new long[] {NetworkTemplate.MATCH_WIFI, 10200, System.currentTimeMillis() - 1000, 9000, 900});

        // The session has run for 20 minutes and persisted its state: TotalTraffic holds its days.
        Session.runFor(4);
        LinkedHashMap mobile = Session.topApps(true);
        LinkedHashMap wifi = Session.topApps(false);

        // Shares of the mobile total of both days: 4400 and 2200 of 6600 bytes.
        assertEquals(List.of("com.example.maps", "com.example.chat"), new ArrayList<>(mobile.keySet()));
        assertEquals(66.67, (Double) mobile.get("com.example.maps"), 0.01);
        assertEquals(33.33, (Double) mobile.get("com.example.chat"), 0.01);
        assertEquals(100.0, (Double) wifi.get("com.example.chat"), 0.01);
    }

    @Test
    public void deviceTrafficReachesTheDayInTotalTraffic() throws Exception {
        Session.setNetwork(ConnectivityManager.TYPE_MOBILE);
        Session.counters(10000, 1000, 4000, 400);
        Session.tick();
        Session.counters(13500, 1350, 7000, 700);
        Session.tick();

        long[] day = Session.todayInDataUsage();

        assertEquals(3000, day[0]);
        assertEquals(300, day[1]);
        assertEquals(0, day[2]);
    }

    @Test
    public void wifiTrafficIsTheTotalCounterDelta() throws Exception {
        Session.setNetwork(ConnectivityManager.TYPE_WIFI);
        Session.counters(10000, 1000, 4000, 400);
        Session.tick();
        Session.counters(12000, 1200, 4000, 400);
        Session.tick();

        long[] day = Session.todayInDataUsage();

        assertEquals(0, day[0]);
        assertEquals(2000, day[2]);
        assertEquals(200, day[3]);
    }

    @Test
    public void mobileDeltaAboveTheTotalDeltaIsDropped() throws Exception {
        Session.setNetwork(ConnectivityManager.TYPE_MOBILE);
        Session.counters(10000, 1000, 4000, 400);
        Session.tick();
        // 5000 mobile bytes against 1000 in total: more than 10% above, so read as a counter reset.
        Session.counters(11000, 1100, 9000, 500);
        Session.tick();

        assertEquals(0, Session.todayInDataUsage()[0]);
    }

    @Test
    public void appTrafficBeforeTheFirstRecordedDayIsLeftOut() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setNameForUid(10100, "com.example.maps");
        shadowOf(pm).setNameForUid(10200, "com.example.chat");
        Session.NETSTATS.add(new long[] {NetworkTemplate.MATCH_MOBILE, 10100, Session.dayStart(-3), 5000, 500});
        Session.NETSTATS.add(new long[] {NetworkTemplate.MATCH_MOBILE, 10200, System.currentTimeMillis() - 1000, 1000, 100});

        Session.runFor(4);

        // The query start is raised to the earliest day TotalTraffic holds (yesterday), so the
        // app seen only three days ago is not listed.
        assertEquals(List.of("com.example.chat"), new ArrayList<>(Session.topApps(true).keySet()));
    }

    /** A monitoring session started as the app starts it, with the platform's traffic sources faked through the shadows. */
    public static final class Session {
        /** NetworkStatsManager rows: match rule, uid, bucket start, rx bytes, tx bytes. */
        public static final List<long[]> NETSTATS = new ArrayList<>();

        public static void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            String[] requested = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(requested);
            // Offline, so nothing is sent to a server while the session runs.
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            fakeNetstats();
            MonitoringSession.startMonitoring();
            assertTrue(RoMonitor.getSession() != null);
        }

        /** From now on the platform's statistics service ("netstats") answers from NETSTATS, which starts empty. */
        public static void fakeNetstats() {
            NETSTATS.clear();
            ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class, netstats());
        }

        public static void stop() throws Exception {
            MonitoringSession.stopMonitoring();
            MonitoringSession.dropMonitor();
            IxneBexRequests.setInstance(null);
            ServiceRegistry.setInstance(null);
            DataUsageReader.setAccessDenied(false);
            ShadowTrafficStats.restoreDefaults();
        }

        /** The active network, not connected so that nothing is sent. */
        public static void setNetwork(int type) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    NetworkInfo.State.DISCONNECTED);
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        }

        public static void counters(int totalRx, int totalTx, int mobileRx, int mobileTx) {
            ShadowTrafficStats.setTotalRxBytes(totalRx);
            ShadowTrafficStats.setTotalTxBytes(totalTx);
            ShadowTrafficStats.setMobileRxBytes(mobileRx);
            ShadowTrafficStats.setMobileTxBytes(mobileTx);
        }

        /** Lets the session's process-state update run once more (every 30 s, 300 s with the screen off). */
        public static void tick() {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(301));
            shadowOf(Schedulers.eventScheduler().handler().getLooper()).idle();
        }

        public static void runFor(int ticks) {
            for (int i = 0; i < ticks; i++) {
                tick();
            }
        }

        /**
         * What the session wrote under key to its metadata file; writes run on the IO pool, so
         * this waits up to 5 s for the text to hold part.
         */
        public static String metadata(String key, String part) throws InterruptedException {
            shadowOf(Schedulers.eventScheduler().handler().getLooper()).idle();
            String value = "";
            for (int i = 0; i < 100 && !value.contains(part); i++) {
                Thread.sleep(50);
                value = MonitoringSession.savedMetadata().getOrDefault(key, "");
            }
            return value;
        }

        public static long dayStart(int days) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.add(Calendar.DAY_OF_YEAR, days);
            return c.getTimeInMillis();
        }

        /** Today's mobile rx/tx and Wi-Fi rx/tx as the data-usage screens read them (MonitorApi). */
        public static long[] todayInDataUsage() {
            long today = dayStart(0);
            for (Object o : MonitorApi.getInstance().getUsageEntries(TimeRange.Companion.last30Days())) {
                TrafficRecord2 r = (TrafficRecord2) o;
                if (r.getStartTime() == today) {
                    return new long[] {r.getTotal().mobileRx, r.getTotal().mobileTx, r.getTotal().wifiRx, r.getTotal().wifiTx};
                }
            }
            return null;
        }

        /** The top-ten app shares of the last 30 days as the usage screen requests them. */
        public static LinkedHashMap topApps(boolean mobile) throws Exception {
            final LinkedHashMap[] result = {null};
            UsageCallbacks callbacks = new UsageCallbacks() {
                @Override public void onUsageMap(LinkedHashMap map) { result[0] = map; }
                @Override public void onUsageDetail(IxneBexRequests.PermissionError detail) { result[0] = new LinkedHashMap(); }
            };
            if (mobile) {
                IxneBexRequests.obtain().requestTopTenAppsMobile(callbacks, 30);
            } else {
                IxneBexRequests.obtain().requestTopTenAppsWifi(callbacks, 30);
            }
            for (int i = 0; i < 400 && result[0] == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return result[0];
        }

        /** The statistics service answers from NETSTATS, by network, uid and time range. */
        private static INetworkStatsService netstats() {
            INetworkStatsSession session = (INetworkStatsSession) Proxy.newProxyInstance(
                    INetworkStatsSession.class.getClassLoader(), new Class<?>[] {INetworkStatsSession.class}, (p, m, a) -> {
                        switch (m.getName()) {
                            case "getRelevantUids":
                                return NETSTATS.stream().mapToInt(r -> (int) r[1]).distinct().toArray();
                            case "getHistoryIntervalForUid": {
                                NetworkStatsHistory.Builder history = new NetworkStatsHistory.Builder(3600000L, 4);
                                for (long[] r : rows((NetworkTemplate) a[0], (long) a[5], (long) a[6])) {
                                    if (r[1] == (int) a[1]) {
                                        history.addEntry(new NetworkStatsHistory.Entry(r[2], 0, r[3], 1, r[4], 1, 0));
                                    }
                                }
                                return history.build();
                            }
                            case "getSummaryForAllUid": {
                                android.net.NetworkStats summary = new android.net.NetworkStats(0, 4);
                                for (long[] r : rows((NetworkTemplate) a[0], (long) a[1], (long) a[2])) {
                                    summary = summary.insertEntry(null, (int) r[1], 0, 0, r[3], 1, r[4], 1, 0);
                                }
                                return summary;
                            }
                            default:
                                return null;
                        }
                    });
            return (INetworkStatsService) Proxy.newProxyInstance(INetworkStatsService.class.getClassLoader(),
                    new Class<?>[] {INetworkStatsService.class},
                    (p, m, a) -> m.getName().startsWith("openSession") ? session : null);
        }

        private static List<long[]> rows(NetworkTemplate template, long from, long to) {
            List<long[]> rows = new ArrayList<>();
            for (long[] r : NETSTATS) {
                if (r[0] == template.getMatchRule() && r[2] >= from && r[2] < to) {
                    rows.add(r);
                }
            }
            return rows;
        }
    }
}
