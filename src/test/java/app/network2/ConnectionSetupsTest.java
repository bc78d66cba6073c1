package app.network2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;

import android.app.Application;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.ixvoza.start.StartRunner;
import com.tm.monitoring.MonitoringSession;
import com.tm.monitoring.RoMonitor;

import java.net.InetAddress;
import java.net.ServerSocket;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The connection test of a started monitoring session, run by the triggers MonitorManager sends. */
@RunWith(StartRunner.Host.class)
public class ConnectionSetupsTest {

    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Session.startServer();
    }

    @After
    public void stopMonitoring() throws Exception {
        MonitoringSession.stop();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void triggerProbesTheServerAndStoresTheResultWithItsTimings() throws Exception {
        Session.start(ConnectivityManager.TYPE_WIFI, "{\"flag.conntest.wifi\":true}");
        server.clearReceived();

        Session.trigger("TM_TRACE_UPDATE");

        String conn = Session.awaitMetadata("ConnSetups");
        assertEquals(1, server.received("/favicon.ico").size());
        // The HTTP result of the probe, its per-phase timings and no skip reason.
        assertTrue(conn, conn.contains("httpStatusCode{200}") && conn.contains("skipReason{0}"));
        assertTrue(conn, conn.contains("tcpHandshakeStartTs{") && conn.contains("readContentStopTs{") && conn.contains("totalStopTs{"));
        try (Cursor row = connectTests()) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(200, row.getInt(row.getColumnIndexOrThrow("iResponseCode")));
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow("iErrorCode")));
        }
        // A probe on Wi-Fi counts as Wi-Fi, not as mobile.
        assertEquals(1, RoMonitor.getConfiguration().countConnectTests(0, network.NetworkTypes.Network.WIFI));
        assertEquals(0, RoMonitor.getConfiguration().countConnectTests(0, network.NetworkTypes.Network.MOBILE));
    }

    @Test
    public void probeThatCannotConnectIsStoredWithItsErrorCode() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        Session.start(ConnectivityManager.TYPE_WIFI, "{\"flag.conntest.wifi\":true}");
        RoMonitor.getTMConfiguration().put("core.conntest.url", "http://127.0.0.1:" + closedPort + "/favicon.ico");

        Session.trigger("TM_TRACE_UPDATE");

        // ConnectionTestTask's code for a connect that fails (other than by ConnectionException).
        String conn = Session.awaitMetadata("ConnSetups");
        assertTrue(conn, conn.contains("httpStatusCode{0}") && conn.contains("error{code{502}"));
        try (Cursor row = connectTests()) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow("iResponseCode")));
            assertEquals(502, row.getInt(row.getColumnIndexOrThrow("iErrorCode")));
        }
    }

    /**
     * Each skip reason onTrigger gives when its condition holds. A skipped test is stored as an
     * empty result with its reason, except when the remote config does not permit the test, when
     * doze or a missing network only postpone it inside the window, and before the window.
     */
    @Test
    public void eachSkipReasonIsGivenWhenItsConditionHolds() throws Exception {
        Session.start(ConnectivityManager.TYPE_WIFI, "{}");
        server.clearReceived();
        Application context = RuntimeEnvironment.getApplication();
        long interval = RoMonitor.getTMConfiguration().getConntestIntervalMs();
        Object[][] cases = {
            // name, network, in service, doze, roaming, remote config, ms since the last test, reason, stored
            {"doze", TYPE_WIFI, true, true, false, "{\"flag.conntest.wifi\":true}", interval * 2, ConnectionState.DOZE_MODE, true},
            {"doze in window", TYPE_WIFI, true, true, false, "{\"flag.conntest.wifi\":true}", interval, ConnectionState.DOZE_MODE, false},
            {"no network", -1, true, false, false, "{}", interval * 2, ConnectionState.NO_NETWORK, true},
            {"no network in window", -1, true, false, false, "{}", interval, ConnectionState.NO_NETWORK, false},
            {"no service", TYPE_MOBILE, false, false, false, "{\"flag.conntest.mobile\":true}", interval * 2, ConnectionState.SERVICE_STATE, true},
            {"roaming", TYPE_MOBILE, true, false, true, "{\"flag.conntest.mobile\":true,\"flag.conntest.roam\":false}", interval * 2, ConnectionState.ROAMING, true},
            {"wifi not permitted", TYPE_WIFI, true, false, false, "{\"flag.conntest.wifi\":false}", interval * 2, ConnectionState.PERMISSION_MODULE_DISABLED, false},
            {"before the window", TYPE_WIFI, true, false, false, "{\"flag.conntest.wifi\":true}", 1000L, ConnectionState.NONE, false},
        };
        for (Object[] c : cases) {
            // A trigger the changes below cause (MonitorManager sends one on leaving doze) finds a test just run.
            app.store.ConnectionTestState.INSTANCE.setConnectionTestLastExecutionTime(netinfo.StorageInfo.getCurrentTimeMillis());
            Session.network((Integer) c[1]);
            MonitoringSession.serviceState((Boolean) c[2] ? ServiceState.STATE_IN_SERVICE : ServiceState.STATE_OUT_OF_SERVICE);
            shadowOf(context.getSystemService(PowerManager.class)).setIsDeviceIdleMode((Boolean) c[3]);
            shadowOf(context.getSystemService(TelephonyManager.class)).setIsNetworkRoaming((Boolean) c[4]);
            RoMonitor.getPermissions().apply(new JSONObject((String) c[5]));
            app.store.ConnectionTestState.INSTANCE.setConnectionTestLastExecutionTime(netinfo.StorageInfo.getCurrentTimeMillis() - (Long) c[6]);
            int stored = connectTestCount();

            Session.trigger("TM_ON_BATTERY_CHANGED");

            ConnectionTestState state = ReflectionHelpers.getField(Session.setups(), "config");
            assertEquals(c[0].toString(), c[7], state.getSkipReason());
            assertEquals(c[0].toString(), stored + ((Boolean) c[8] ? 1 : 0), connectTestCount());
            if ((Boolean) c[8]) {
                assertEquals(c[0].toString(), c[7], app.store.ConnectionTestState.INSTANCE.getConnectionTestLastSkipReason());
            }
        }
        // None of them probed the server.
        assertEquals(0, server.received("/favicon.ico").size());
    }

    private static Cursor connectTests() {
        return RoMonitor.getConfiguration().query("ConnectTest", null, null, null, null, null, null, null);
    }

    private static int connectTestCount() {
        try (Cursor rows = connectTests()) {
            return rows.getCount();
        }
    }

    /** Triggers of a started monitoring session (com.tm.monitoring.MonitoringSession) on a network. */
    public static final class Session {

        public static LocalServer startServer() throws Exception {
            LocalServer server = new LocalServer();
            server.start(0);
            // Read by app.config.ConfigRegistry when the app builds its config.
            System.setProperty("server.url", server.baseUrl());
            app.config.ConfigRegistry.SERVER_URL = server.baseUrl();
            return server;
        }

        /** Starts monitoring on a connected network of networkType, with the remote-config flags given. */
        public static void start(int networkType, String permissions) throws Exception {
            MonitoringSession.start();
            // No connection test ran yet (the stored values outlive one test's Application).
            app.store.ConnectionTestState.INSTANCE.setConnectionTestLastExecutionTime(0L);
            network(networkType);
            RoMonitor.getPermissions().apply(new JSONObject(permissions));
        }

        /** The active network: a connected one of networkType, or none for -1. */
        public static void network(int networkType) {
            NetworkInfo network = null;
            if (networkType >= 0) {
                network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED);
                // Android names every network's subtype ("" for wifi); Robolectric leaves it null.
                ReflectionHelpers.setField(network, "mSubtypeName", "");
            }
            ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            shadowOf(connectivity).setActiveNetworkInfo(network);
            if (network != null) {
                // A connected network offers internet access.
                NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
                shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
            }
        }

        public static ConnectionSetups setups() {
            return ReflectionHelpers.getField(RoMonitor.getSession(), "eventLogger");
        }

        /** A trigger as MonitorManager sends it. */
        public static void trigger(String name) {
            setups().onTrigger(name);
        }

        /** The metadata stored under key, waited for while time passes; "" when none came. */
        public static String awaitMetadata(String key) throws Exception {
            String value = "";
            for (int i = 0; i < 300 && value.isEmpty(); i++) {
                // The probe runs in real time; its result is delivered 3 s later on the app's clock.
                Thread.sleep(20);
                MonitoringSession.pass(100);
                value = MonitoringSession.metadata(key);
            }
            return value;
        }
    }
}
