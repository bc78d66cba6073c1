package app.network;

import static com.tm.monitoring.MonitoringSession.now;
import static com.tm.monitoring.MonitoringSession.pass;
import static com.tm.monitoring.MonitoringSession.settle;
import static com.tm.monitoring.MonitoringSession.telephony;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import app.store.TrafficStatsStore;

import com.ixvoza.start.StartRunner;
import com.tm.monitoring.MonitoringSession;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

/** SignalHistogramMonitor in a started session: seconds per signal level of the serving LTE cell. */
@RunWith(StartRunner.Host.class)
public class SignalHistogramSessionTest {

    private static final long MINUTE = 60_000L;

    @Before
    public void setUp() throws Exception {
        MonitoringSession.start();
        // The daily message went out just now, so no upload takes the histogram meanwhile.
        TrafficStatsStore.setLastDailyMessagePackedTs(now());
        shadowOf(telephony()).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephony()).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephony()).setAllCellInfo(List.of((CellInfo) CellInfoLteBuilder.newBuilder()
                .setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("262").setMnc("02")
                        .setCi(1234).setTac(55).build())
                .build()));
    }

    @After
    public void tearDown() throws Exception {
        MonitoringSession.stop();
    }

    @Test
    public void secondsAtEachLevelAreSavedWhenTheScreenGoesOff() throws Exception {
        passTo(1);
        screen(Intent.ACTION_SCREEN_ON);
        signal(-80);
        pass(10 * MINUTE);
        signal(-100);
        pass(6 * MINUTE);
        // More than 15 minutes are pending, so screen-off writes them.
        screen(Intent.ACTION_SCREEN_OFF);

        String histogram = MonitoringSession.metadata("SIGNALHISTO");
        assertTrue(histogram, histogram.startsWith("v{2}h{nw{-1}ch{26202;55;1234;13}dt{"));
        assertTrue(histogram, histogram.contains("e{-80|600}"));
        assertTrue(histogram, histogram.contains("e{-100|360}"));
    }

    @Test
    public void theHourIsWrittenWhenAStretchEndsInTheNextHour() throws Exception {
        passTo(55);
        screen(Intent.ACTION_SCREEN_ON);
        signal(-80);
        pass(3 * MINUTE);
        signal(-100);
        assertEquals("", MonitoringSession.metadata("SIGNALHISTO"));
        pass(4 * MINUTE);
        // The -100 stretch ends in the next hour: the past hour is written at once.
        signal(-90);

        String histogram = MonitoringSession.metadata("SIGNALHISTO");
        assertTrue(histogram, histogram.matches("v\\{2}h\\{nw\\{-1}ch\\{26202;55;1234;13}dt\\{[^}]*}e\\{-80\\|180}}"));
    }

    /** Time passes to the next minute:00 of the local hour. */
    private static void passTo(int minute) throws Exception {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(now());
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (at.getTimeInMillis() <= now()) {
            at.add(Calendar.HOUR_OF_DAY, 1);
        }
        pass(at.getTimeInMillis() - now());
    }

    private static void signal(int rsrp) throws Exception {
        shadowOf(telephony()).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(List.of(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).build()))
                .build());
        settle();
    }

    private static void screen(String action) throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        settle();
    }
}
