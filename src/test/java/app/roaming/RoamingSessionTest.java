package app.roaming;

import static com.tm.monitoring.MonitoringSession.pass;
import static com.tm.monitoring.MonitoringSession.settle;
import static com.tm.monitoring.MonitoringSession.telephony;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.gsm.GsmCellLocation;

import com.ixvoza.start.StartRunner;
import com.tm.monitoring.MonitoringSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** RoamingDetector in a started session: a change of the roaming state reaches the journey records ("J"). */
@RunWith(StartRunner.Host.class)
public class RoamingSessionTest {

    @Before
    public void setUp() throws Exception {
        MonitoringSession.start();
    }

    @After
    public void tearDown() throws Exception {
        MonitoringSession.stop();
    }

    @Test
    public void aRoamingChangeIsRecordedOnce() throws Exception {
        // The session's periodic rounds record the home network state.
        pass(60_000);
        String home = MonitoringSession.metadata("J");
        assertTrue(home, home.contains("roa{1}") && !home.contains("roa{0}"));

        shadowOf(telephony()).setIsNetworkRoaming(true);
        cell(1);
        String journey = MonitoringSession.metadata("J");
        assertTrue(journey, journey.substring(journey.lastIndexOf("rsc{")).contains("roa{0}"));

        // The next cell change finds the state unchanged.
        cell(2);
        assertEquals(journey, MonitoringSession.metadata("J"));
    }

    private static void cell(int cid) throws Exception {
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(7, cid);
        shadowOf(telephony()).setCellLocation(location);
        settle();
    }
}
