package app.usage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.TelephonyManager;

import app.scheduling.Schedulers;
import app.usage2.IxneBexRequests;

import com.ixvoza.start.StartRunner;
import com.tm.monitoring.MonitorApi;

import java.time.Duration;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import time.TimeRange;
import traffic.TrafficRecordingTest.Session;

/** A call in a started session ends in the day's call records (CdrStatistics) through UsageMonitor. */
@RunWith(StartRunner.Host.class)
public class CallRecordingTest {

    @Before
    public void setUp() throws Exception {
        Session.start();
    }

    @After
    public void tearDown() throws Exception {
        Session.stop();
    }

    private static void callState(int state, int afterSeconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(afterSeconds));
        if (state >= 0) {
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setCallState(state);
        }
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Schedulers.eventScheduler().handler().getLooper()).idle();
    }

    @Test
    public void outgoingCallIsCountedForToday() throws Exception {
        callState(TelephonyManager.CALL_STATE_OFFHOOK, 0);
        callState(TelephonyManager.CALL_STATE_IDLE, 90);
        // The post-call phase closes after 15 s, the call log is read 5 s later.
        callState(-1, 16);
        callState(-1, 6);
        callState(-1, 1);

        int[] counts = MonitorApi.getInstance().getRecordCounts(TimeRange.Companion.today());
        assertEquals(1, counts[0]);
        assertEquals(90, counts[1]);
        assertEquals(Integer.valueOf(90), IxneBexRequests.obtain().getCallDurationOutgoingToday());
        // The 30-day series of the usage screen has the call on today's bucket.
        final TreeMap[] series = {null};
        IxneBexRequests.obtain().requestCallDurationOutgoingPast30Days(result -> series[0] = result);
        for (int i = 0; i < 200 && series[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(90L, series[0].get(Session.dayStart(0)));
    }

    @Test
    public void incomingAndMissedCallsAreCountedApart() throws Exception {
        callState(TelephonyManager.CALL_STATE_RINGING, 0);
        callState(TelephonyManager.CALL_STATE_OFFHOOK, 5);
        callState(TelephonyManager.CALL_STATE_IDLE, 30);
        callState(TelephonyManager.CALL_STATE_RINGING, 20);
        callState(TelephonyManager.CALL_STATE_IDLE, 10);
        callState(-1, 16);
        callState(-1, 6);
        callState(-1, 1);

        // Incoming: one call of 30 s; missed: one; nothing outgoing.
        int[] counts = MonitorApi.getInstance().getRecordCounts(TimeRange.Companion.today());
        assertEquals("[0, 0, 0, 1, 30, 1]", java.util.Arrays.toString(counts));
    }
}
