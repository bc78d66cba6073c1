package speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import app.results.TestResult;

import com.tm.monitoring.RoMonitor;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.BeforeClass;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A speed test started as SpeedTestActivity starts it, against the local server stand-in. */
@RunWith(SpeedTestRunTest.Host.class)
public class SpeedTestRunTest {

    private static LocalServer server;

    /** Every device has the "AndroidKeyStore" provider (the monitoring SDK keeps its key there). */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws org.junit.runners.model.InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(org.robolectric.internal.bytecode.Sandbox sandbox, org.junit.runners.model.FrameworkMethod method,
                java.lang.reflect.Method bootstrappedMethod) throws Throwable {
            if (java.security.Security.getProvider("AndroidKeyStore") == null) {
                java.security.Security.addProvider(new com.ixvoza.start.StartRunner.AndroidKeyStoreProvider());
            }
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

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

    /** Records what the controller reports. */
    static final class Recorder implements SpeedTestListener {
        final List<String> events = new ArrayList<>();
        final List<TestResult> results = new ArrayList<>();
        volatile boolean done;

        public void onServerRequestStarted() { events.add("serverRequestStarted"); }
        public void onSpeedtestCancelled(String testId, CancelReason reason) { events.add("cancelled " + reason); done = true; }
        public void onSpeedtestNotStarted(ErrorReason reason) { events.add("notStarted " + reason); done = true; }
        public void onServerRequestFinished() { events.add("serverRequestFinished"); }
        public void onSpeedtestStarted(String testId) { events.add("started"); }
        public void onTaskProgress(SpeedTestController.TaskType task, double progress, double metrics) { }
        public void onTaskFinished(SpeedTestController.TaskType task, app.result.TestResult result) { events.add("finished " + task + " " + result); }
        public void onTaskStarted(SpeedTestController.TaskType taskType) { events.add("taskStarted " + taskType); }
        public void onSpeedtestFinished(String testId) { events.add("finished"); done = true; }
        public WebView getWebView() { return null; }
    }

    /**
     * The speed-test settings of the app's config, pointed at the stand-in. Built from
     * ConfigRegistry.SERVER_URL when the monitor first starts in this JVM, which may be before this
     * class set it.
     */
    static app.measurement.SpeedTestConfig speedTestConfigAtServer() {
        app.config.ConfigRegistry.SERVER_URL = server.baseUrl();
        RoMonitor.getConfig().put("core.url.cfg.speedtest", server.baseUrl());
        app.measurement.SpeedTestConfig st = RoMonitor.getConfig().getSpeedTestConfig();
        st.setUrls(new String[]{"0;" + server.baseUrl() + ";0;"});
        return st;
    }

    /** A device on a mobile LTE connection (Android names the subtype; Robolectric leaves it null). */
    static void onMobileLte(Application app) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_LTE, true, android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(info, "mSubtypeName", "LTE");
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private static void runUntil(Recorder r, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        long last = System.currentTimeMillis();
        while (!r.done && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // The main looper's clock follows the real one, so delayed messages come due as on a device.
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
            last = now;
        }
    }

    @Test
    public void speedTestMeasuresAgainstTheLocalServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertNotNull(RoMonitor.getInstance());
        onMobileLte(app);
        // As the app does once the user has agreed to monitoring.
        ixnebex.IxneBexContext.startMonitoring(settings.NetworkStateObservable.getInstance());
        ShadowLooper.idleMainLooper();
        // The steps the bundled config turns on.
        app.measurement.SpeedTestConfig st = speedTestConfigAtServer();
        // A step's error does not end the run (an ICMP error where the machine permits no ping).
        st.setSkip(false);
        Recorder recorder = new Recorder();
        SpeedTestController controller = new SpeedTestFactory(app, recorder).create();
        server.clearReceived();
        int storedBefore = RoMonitor.getConfiguration().loadUserInitiatedSpeedtests().size();
        long downBefore = server.downloadedBytes();
        long upBefore = server.uploadedBytes();
        long t0 = System.currentTimeMillis();
        assertTrue(controller.startSpeedtest());
        runUntil(recorder, 60000);
        st.setSkip(true); // the default again: the monitor's config outlives this test
        long wallMs = System.currentTimeMillis() - t0;
        app.probe.ProbeRecorder dl = org.robolectric.util.ReflectionHelpers.getField(new SpeedTestRunnerState(controller).runner, "downloadTest");
        assertTrue(recorder.events + " " + (dl == null ? "" : dl.getErrorCode() + " " + dl.getErrorMessage() + " " + dl.getUrl()) + server.received(),
                recorder.events.contains("finished"));
        for (String task : new String[]{"DOWNLOAD", "UPLOAD", "PING_HTTP", "PING_ICMP"}) {
            assertTrue(recorder.events.toString(), recorder.events.stream().anyMatch(e -> e.startsWith("finished " + task + " ")));
        }
        assertEquals(1, server.received("/mobile_clients/configs/").size());

        // Stored in the monitoring database, as the history screen reads it.
        List<?> stored = RoMonitor.getConfiguration().loadUserInitiatedSpeedtests();
        assertEquals(storedBefore + 1, stored.size());
        TestResult result = (TestResult) stored.get(0); // newest first
        // Rates in kbit/s (bits per ms) from the bytes the server sent and received: they moved within
        // the run, so the rate is at least bytes * 8 / run time.
        long down = server.downloadedBytes() - downBefore;
        long up = server.uploadedBytes() - upBefore;
        assertTrue(down > 0);
        assertTrue(up > 0);
        assertTrue(result.getDownloadKbps() + " kbit/s", result.getDownloadKbps() >= down * 8 / wallMs);
        assertTrue(result.getUploadKbps() + " kbit/s", result.getUploadKbps() >= up * 8 / wallMs);

        // HTTP ping: five requests to the ping target, the mean delay (ms) kept, no error.
        assertEquals(5, server.received("/testfolder/smallfile.gif").size());
        assertTrue(result.getPingMs() >= 0 && result.getPingMs() < 1000);
        assertTrue(result.getMinValue() + " " + result.getPingMs() + " " + result.getMaxValue(),
                result.getMinValue() <= result.getPingMs() && result.getPingMs() <= result.getMaxValue());
        SpeedTestRunnerState runner = new SpeedTestRunnerState(controller);
        assertEquals(0, runner.intField("delayErrorCode"));
        // ICMP ping of the loopback server: no error, times under a second; where the machine permits
        // no ICMP, PingTask's error code (50x) instead.
        int icmp = runner.intField("pingErrorCode");
        assertTrue(icmp + " " + runner.runner.getPingMin(), icmp == 0 ? runner.runner.getPingMin() >= 0 && runner.runner.getPingMin() < 1000 : icmp > 500);
        // DNS: the queries go to the setting's host on the stand-in's port (core.st.dns.port of the
        // bundled config), whose responder answers each one: no error code, the reply's times kept.
        // The name resolves as this machine resolves it; an NXDOMAIN answer is a reply too.
        List<?> lookups = (List<?>) org.robolectric.util.ReflectionHelpers.callInstanceMethod(
                org.robolectric.util.ReflectionHelpers.getField(runner.runner, "httpRequests"), "getResults");
        assertTrue(lookups.size() > 0);
        for (Object lookup : lookups) {
            json.JsonBuilder jb = new json.JsonBuilder();
            ((dns.DnsRequestResult) lookup).serialize(jb);
            assertTrue(jb.toString(), jb.toString().startsWith("error{0}"));
            assertTrue(jb.toString(), jb.toString().matches(".*dnsIp\\{127\\.0\\.0\\.1\\}port\\{" + server.getPort()
                    + "\\}.*receiveResponseStopTs\\{[1-9]\\d*\\}parseResponseStartTs\\{[1-9]\\d*\\}.*isSuccessful\\{1\\}.*"));
        }
    }

    @Test
    public void refusedDownloadServerEndsTheStepWithItsErrorCode() throws Exception {
        int closedPort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        server.setSpeedtestConfigJson(server.speedtestConfigJson(server.baseUrl())
                .replace("\"speedtest_server_url_downlink\":[\"0;copy;0;\"]",
                        "\"speedtest_server_url_downlink\":[\"0;http://127.0.0.1:" + closedPort + ";0;\"]"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            onMobileLte(app);
            ixnebex.IxneBexContext.startMonitoring(settings.NetworkStateObservable.getInstance());
            ShadowLooper.idleMainLooper();
            app.measurement.SpeedTestConfig st = speedTestConfigAtServer();
            Recorder recorder = new Recorder();
            SpeedTestController controller = new SpeedTestFactory(app, recorder).create();
            assertTrue(controller.startSpeedtest());
            runUntil(recorder, 60000);

            // The download step ends with the connect code 502; with "skip" set the run ends on the error.
            assertTrue(st.isSkip());
            assertTrue(recorder.events.toString(), recorder.events.contains("cancelled CANCELED_ERROR"));
            assertFalse(recorder.events.toString(), recorder.events.contains("taskStarted UPLOAD"));
            app.probe.ProbeRecorder download = org.robolectric.util.ReflectionHelpers.getField(
                    new SpeedTestRunnerState(controller).runner, "downloadTest");
            assertEquals(502, download.getErrorCode());
            assertEquals(0, download.getResult());
        } finally {
            server.setSpeedtestConfigJson(null);
        }
    }

    @Test
    public void silentDownloadServerEndsTheStepAtItsTimeLimitWithNoErrorCode() throws Exception {
        app.measurement.SpeedTestConfig st = speedTestConfigAtServer();
        // Connections are queued by the system but never answered.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress())) {
            server.setSpeedtestConfigJson(server.speedtestConfigJson(server.baseUrl())
                    .replace("\"speedtest_server_url_downlink\":[\"0;copy;0;\"]",
                            "\"speedtest_server_url_downlink\":[\"0;http://127.0.0.1:" + silent.getLocalPort() + ";0;\"]"));
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            onMobileLte(app);
            ixnebex.IxneBexContext.startMonitoring(settings.NetworkStateObservable.getInstance());
            ShadowLooper.idleMainLooper();
            st.put("core.st.dl.timeout.ms", 2000);
            Recorder recorder = new Recorder();
            SpeedTestController controller = new SpeedTestFactory(app, recorder).create();
            assertTrue(controller.startSpeedtest());
            runUntil(recorder, 30000);

            // MultiDownloadTask sets no read timeout: the step's time limit ends it (reason 1,
            // DURATION_LIMIT_REACHED), no bytes, and no error code, so the run goes on to its end.
            app.probe.ProbeRecorder download = org.robolectric.util.ReflectionHelpers.getField(
                    new SpeedTestRunnerState(controller).runner, "downloadTest");
            assertEquals(0, download.getErrorCode());
            assertEquals(0, download.getResult());
            json.JsonBuilder irq = new json.JsonBuilder();
            ((app.probe.FailureEvent) download.getIrqs().get(0)).serialize(irq);
            assertTrue(irq.toString(), irq.toString().startsWith("rsn{1}"));
            assertTrue(recorder.events.toString(), recorder.events.contains("finished"));
        } finally {
            server.setSpeedtestConfigJson(null);
            st.put("core.st.dl.timeout.ms", 10000); // the default
        }
    }

    @Test
    public void videoPageWithAStreamWithoutItag_postsTheStreamFound() throws Exception {
        // The page's one format has no itag, so its quality is unknown.
        server.putTaskFile(706, "{\"fmt_stream_map\":[{\"quality\":\"small\",\"url\":\"http://127.0.0.1/v\"}]}".getBytes());
        List<Object> posted = new ArrayList<>();
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper(), msg -> posted.add(msg.what == 706 ? msg.obj : null));

        new media.stream.StreamFetchTask(handler, server.baseUrl() + "/mobile_clients/tasks/706.task", speedTestConfigAtServer()).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, posted.size());
        assertEquals("http://127.0.0.1/v", ((media.stream.VideoStream) posted.get(0)).getUri().toString());
    }

    /** The runner behind a controller and the per-run codes it keeps after the run. */
    static final class SpeedTestRunnerState {
        final app.measurement.SpeedTestRunner runner;

        SpeedTestRunnerState(SpeedTestController controller) {
            runner = org.robolectric.util.ReflectionHelpers.getField(controller, "runner");
        }

        int intField(String name) {
            return (Integer) org.robolectric.util.ReflectionHelpers.getField(runner, name);
        }
    }
}
