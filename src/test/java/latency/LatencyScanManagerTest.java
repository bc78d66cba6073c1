package latency;

import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import app.network2.ConnectionSetupsTest.Session;

import com.ixvoza.start.StartRunner;
import com.tm.monitoring.MonitoringSession;
import com.tm.monitoring.RoMonitor;

import localserver.LocalServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The latency scan a connection-test trigger starts after the HTTP probe, on wifi. */
@RunWith(StartRunner.Host.class)
public class LatencyScanManagerTest {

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

    /** A connection-test trigger on wifi, the LAN and ISP targets on the loopback address. */
    private static void triggerScanOnWifi(String internetTarget) throws Exception {
        Session.start(ConnectivityManager.TYPE_WIFI, "{\"flag.conntest.wifi\":true}");
        RoMonitor.getTMConfiguration().getLatency().parseJson(new JSONObject(
                "{\"enabled\":true,\"target.lan\":\"127.0.0.1\",\"target.isp\":\"127.0.0.1\","
                        + "\"target.isp.resolver.service\":\"localhost\",\"target.www\":\"" + internetTarget + "\"}"));

        Session.trigger("TM_TRACE_UPDATE");
    }

    @Test
    public void triggerOnWifiScansTheLoopbackTargetsAfterTheProbe() throws Exception {
        triggerScanOnWifi("127.0.0.1");

        assertTrue(Session.awaitMetadata("ConnSetups").contains("httpStatusCode{200}"));
        String scan = Session.awaitMetadata("LatencyScanner");
        assertTrue(scan, scan.startsWith("ls{v{1}cfg{lsLibVer{1.0.0}ispResolverService{localhost}targetLanHost{127.0.0.1}"));
        // The default timeouts, 1000 ms per test and 30000 ms per sequence, in seconds.
        assertTrue(scan, scan.contains("timeoutSingleTestS{1}timeoutTestSequenceS{30}"));
        // One ping of each endpoint (LAN, ISP, internet) at least, timed or failed: where this
        // machine allows no ICMP the scan ends after three failures.
        for (int endpoint = 0; endpoint < 3; endpoint++) {
            assertTrue(scan, scan.contains("endpoint{" + endpoint + "}ip{127.0.0.1}url{127.0.0.1}")
                    || scan.contains("endpoint{" + endpoint + "}ip{}url{127.0.0.1}"));
        }
        assertTrue(scan, scan.contains("initTs{") && scan.contains("endTs{"));
    }

    @Test
    public void failedPingReportsItsOwnStartAndEndTimes() throws Exception {
        // 0.0.0.1 is never reachable, so each ping of the internet endpoint fails.
        triggerScanOnWifi("0.0.0.1");

        String scan = Session.awaitMetadata("LatencyScanner");
        Matcher failed = Pattern.compile("endpoint\\{2\\}ip\\{0\\.0\\.0\\.1\\}.*?error\\{\\d+\\}.*?"
                + "startTs\\{([^}]*)\\}endTs\\{([^}]*)\\}startTsNanos\\{(\\d+)\\}endTsNanos\\{(\\d+)\\}").matcher(scan);
        assertTrue(scan, failed.find());
        // Both in the same units, the start no later than the end.
        assertTrue(failed.group(), failed.group(1).compareTo(failed.group(2)) <= 0);
        assertTrue(failed.group(), Long.parseLong(failed.group(3)) <= Long.parseLong(failed.group(4)));
    }
}
