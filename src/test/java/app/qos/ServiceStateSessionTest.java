package app.qos;

import static android.telephony.ServiceState.STATE_IN_SERVICE;
import static android.telephony.ServiceState.STATE_OUT_OF_SERVICE;
import static com.tm.monitoring.MonitoringSession.now;
import static com.tm.monitoring.MonitoringSession.pass;
import static com.tm.monitoring.MonitoringSession.serviceState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvoza.start.StartRunner;
import com.tm.monitoring.MonitoringSession;
import com.tm.monitoring.RoMonitor;

import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Service state changes in a started session: QosTracker's day totals in MonitoringDatabase and
 * the loss and recovery tickets of ServiceStateReporter ("Ser") and ServiceStateTrace in the saved
 * metadata.
 */
@RunWith(StartRunner.Host.class)
public class ServiceStateSessionTest {

    private static final long MINUTE = 60_000L;

    @After
    public void tearDown() throws Exception {
        MonitoringSession.stop();
    }

    @Test
    public void timeInEachStateIsSavedAsTheDayTotal() throws Exception {
        MonitoringSession.start();
        // The session starts at least 20 minutes before midnight.
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(now());
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long inService = midnight.getTimeInMillis() - 5 * MINUTE - now();

        serviceState(STATE_IN_SERVICE);
        pass(inService);
        serviceState(STATE_OUT_OF_SERVICE);
        // Past midnight: the day's share of the out-of-service stretch closes the day.
        pass(10 * MINUTE);
        serviceState(STATE_IN_SERVICE);
        // The next save of the session's state writes the closed day.
        pass(16 * MINUTE);

        midnight.add(Calendar.DAY_OF_YEAR, -1);
        QosStats day = (QosStats) RoMonitor.getConfiguration().loadQosRecords()
                .get(midnight.get(Calendar.DAY_OF_YEAR));
        assertEquals(inService / 1000, day.getInService());
        assertEquals(300, day.getOutOfService());
        assertEquals(0, day.getEmergencyOnly());
        assertEquals(0, day.getPowerOff());
    }

    @Test
    public void lossAndRecoveryAreTicketed() throws Exception {
        MonitoringSession.start();
        serviceState(STATE_IN_SERVICE);
        pass(MINUTE);
        long lost = now();
        serviceState(STATE_OUT_OF_SERVICE);
        pass(20_000);
        long back = now();
        serviceState(STATE_IN_SERVICE);
        // The recovery ticket is built 10 s after the change.
        pass(10_000);

        Map<String, String> metadata = MonitoringSession.metadata();
        String tickets = metadata.get("Ser");
        assertTrue(tickets, tickets.startsWith("FSL{dt{" + lost + "}envInit{"));
        assertTrue(tickets, tickets.contains("FS{dt{" + back + "}envInit{"));
        assertFalse(tickets, tickets.contains("LNS{"));
        // ServiceStateTrace tickets the same changes, per subscription.
        tickets = metadata.get("ServiceStateTickets");
        assertTrue(tickets, tickets.startsWith("FSL{dt{" + lost + "}subId{"));
        assertTrue(tickets, tickets.contains("FS{dt{" + back + "}subId{"));
    }

    @Test
    public void serviceBackWithin15SecondsIsNotTicketed() throws Exception {
        MonitoringSession.start();
        serviceState(STATE_IN_SERVICE);
        pass(MINUTE);
        serviceState(STATE_OUT_OF_SERVICE);
        pass(10_000);
        serviceState(STATE_IN_SERVICE);
        pass(20_000);

        Map<String, String> metadata = MonitoringSession.metadata();
        assertTrue(metadata.get("Ser").startsWith("FSL{"));
        assertFalse(metadata.get("Ser"), metadata.get("Ser").contains("FS{"));
        assertFalse(metadata.get("ServiceStateTickets").contains("FS{"));
    }
}
