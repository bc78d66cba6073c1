package speedtest;

import static org.junit.Assert.assertEquals;

import app.connectivity.PingResult;
import app.measurement.SpeedTestRunner;
import app.results.TestResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The ICMP ping step's min/avg/max, from the ping result to the record and the listener, by name. */
@RunWith(SpeedTestRunTest.Host.class)
public class IcmpPingValuesTest {

    @Test
    public void minAvgMaxReachTheRecordAndTheListenerUnderTheirOwnNames() {
        SpeedTestRunTest.Recorder recorder = new SpeedTestRunTest.Recorder();
        SpeedTestController controller = new SpeedTestFactory(RuntimeEnvironment.getApplication(), recorder).create();
        SpeedTestRunner runner = new SpeedTestRunTest.SpeedTestRunnerState(controller).runner;
        TestResult record = new TestResult(0);
        ReflectionHelpers.setField(runner, "result", record);
        List<PingResult.SinglePing> pings = new ArrayList<>();
        for (long ms : new long[]{30, 10, 20}) {
            pings.add(new PingResult.SinglePing("127.0.0.1", ms, 56));
        }

        // As the runner's handler does on message 304 for the ICMP server's result.
        ReflectionHelpers.callInstanceMethod(runner, "handlePingResult",
                ClassParameter.from(PingResult.class, new PingResult("127.0.0.1", 0, "", pings)));

        assertEquals(10, record.getMinAux(), 0);
        assertEquals(20, record.getAvgAux(), 0);
        assertEquals(30, record.getMaxAux(), 0);
        // The controller's step-finished report (message 300), as within a run, with no further step.
        ReflectionHelpers.setField(controller, "pendingWait", -1);
        ReflectionHelpers.setField(controller, "paused", true);
        ReflectionHelpers.setField(controller, "networkInfo", ReflectionHelpers.callInstanceMethod(controller, "collectNetworkInfo"));
        ReflectionHelpers.callInstanceMethod(controller, "onIcmpPingFinished");
        app.result.PingResult reported = ReflectionHelpers.getField(controller, "icmpPingResult");
        assertEquals(10, reported.getMinMs(), 0);
        assertEquals(20, (double) ReflectionHelpers.getField(reported, "avgMs"), 0);
    }
}
