package app.monitor;

import static com.tm.monitoring.MonitoringSession.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;

import com.ixvoza.start.StartRunner;
import com.tm.monitoring.MonitoringSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

/** NetworkEventRecorder in a started session: default-network events saved as "NwOb" metadata. */
@RunWith(StartRunner.Host.class)
public class NetworkEventSessionTest {

    private static final long MINUTE = 60_000L;

    @After
    public void tearDown() throws Exception {
        MonitoringSession.stop();
    }

    @Test
    public void eventsFiveMinutesApartAreSavedTenMinutesAfterTheLastWrite() throws Exception {
        MonitoringSession.start();
        // The session's start event is written at once.
        assertTrue(MonitoringSession.metadata("NwOb").startsWith("e{ev{0}"));
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network network = ShadowNetwork.newInstance(1);

        for (int i = 0; i < 2; i++) {
            pass(5 * MINUTE);
            for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
                if (callback instanceof NetworkEventRecorder) {
                    callback.onAvailable(network);
                }
            }
        }

        String saved = MonitoringSession.metadata("NwOb");
        assertEquals(saved, 2, saved.split("e\\{ev\\{2\\}", -1).length - 1);
    }
}
