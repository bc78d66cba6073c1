package traceroute;

import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import app.traceroute.TracerouteErrorCode;

import app.network2.ConnectionSetupsTest.Session;

import com.ixvoza.start.StartRunner;
import com.tm.monitoring.MonitoringSession;
import com.tm.monitoring.RoMonitor;

import java.io.File;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The traceroute a connection-test trigger starts after the HTTP probe where the remote config permits it. */
@RunWith(StartRunner.Host.class)
public class TraceRouteWorkerTest {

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
    public void triggerTracesTheRouteToTheLoopbackTarget() throws Exception {
        Session.start(ConnectivityManager.TYPE_WIFI, "{\"flag.conntest.wifi\":true,\"flag.traceroute\":true}");
        RoMonitor.getTMConfiguration().getTraceRoute().applyJson(new JSONObject("{\"urls\":[\"127.0.0.1\"],\"timeout.secs\":10}"));

        Session.trigger("TM_TRACE_UPDATE");

        assertTrue(Session.awaitMetadata("ConnSetups").contains("httpStatusCode{200}"));
        String trace = Session.awaitMetadata("Tracert");
        assertTrue(trace, trace.startsWith("tr{v{2}cfg{trLibVer{1.1.0}target{127.0.0.1}maxHops{30}timeout{10}"));
        if (new File("/system/bin/ping").exists()) {
            // The shell ping engine reaches the target at the first hop.
            assertTrue(trace, trace.contains("hops{e{index{1}ip{127.0.0.1}"));
        } else {
            // Without the system ping tool the engine has no answer: the run ends with a network issue.
            assertTrue(trace, trace.contains("hops{}error{code{" + TracerouteErrorCode.NETWORK_ISSUE.getValue() + "}"));
        }
    }
}
