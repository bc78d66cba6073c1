package app.call.monitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.TelephonyManager;

import app.calltask.AutoTestRunTest;

import java.time.Duration;

import localserver.LocalServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Calls as the call monitor reports them, the phone's call states coming from the telephony shadow. */
@RunWith(com.ixvoza.start.StartRunner.Host.class)
public class CallMonitorTest {

    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalServer();
        server.start(0);
        System.setProperty("server.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() throws Exception {
        AutoTestRunTest.endMonitoring();
    }

    @Test
    public void answeredCallIsReportedWithItsPreAndPostSnapshots() throws Exception {
        TelephonyManager telephony = AutoTestRunTest.startMonitoring().getSystemService(TelephonyManager.class);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "0123456");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "0123456");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "0123456");

        // At the return to idle: the pre-call (ringing) and in-call snapshots.
        String end = AutoTestRunTest.awaitRecord("Call", "T{", () -> { });
        assertTrue(end, end.contains("Pre{") && end.contains("In{") && !end.contains("Post{"));
        // The post-call phase closes 15 s later with the post-call snapshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        String closing = AutoTestRunTest.awaitRecord("Call", "Post{", () -> { });
        assertTrue(closing, closing.contains("Post{") && !closing.contains("Pre{"));
    }
}
