package location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import app.scheduling.Schedulers;

import com.ixvoza.start.StartRunner;
import com.tm.monitoring.RoMonitor;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

import traffic.TrafficRecordingTest.Session;

/** Location fixes in a started session: LocationUpdater and the session's passive listener feed LocationTracker. */
@RunWith(StartRunner.Host.class)
public class LocationRecordingTest {
    /** The session's passive listener takes at most one fix a minute. */
    private static final int PASSIVE_GAP = 61;
    private ShadowLocationManager locations;
    private long now;

    @Before
    public void setUp() throws Exception {
        Session.start();
        locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        now = System.currentTimeMillis();
    }

    @After
    public void tearDown() throws Exception {
        Session.stop();
    }

    private void deliver(String provider, double lat, float accuracy, long time, int afterSeconds) {
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(7.0);
        fix.setAccuracy(accuracy);
        fix.setTime(time);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(afterSeconds));
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Schedulers.eventScheduler().handler().getLooper()).idle();
    }

    /** The accuracy of the last fix the tracker kept; each fix here has its own. */
    private static float kept() {
        return RoMonitor.getSession().getLocationTracker().getLastLocation().getAccuracy();
    }

    @Test
    public void requestedFixIsStoredWithItsEnvironment() throws Exception {
        RoMonitor.getInstance().startLocationUpdates(2);

        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        deliver(LocationManager.GPS_PROVIDER, 51.0, 20, now, 0);

        assertEquals(20f, kept(), 0f);
        String stored = Session.metadata("LocT", "lat{51.0}");
        assertTrue(stored, stored.contains("lat{51.0}lon{7.0}acc{20}p{gps}envInit{"));
        // A GPS fix ends the updates (before their 10 s limit).
        assertEquals(0, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void fixesTooCloseOrTooCoarseAreNotStored() throws Exception {
        deliver(LocationManager.GPS_PROVIDER, 51.0, 100, now, PASSIVE_GAP);
        // 10 s later and a metre away: kept only when at least twice as accurate (under 50 m).
        deliver(LocationManager.GPS_PROVIDER, 51.00001, 60, now + 10000, PASSIVE_GAP);
        assertEquals(100f, kept(), 0f);
        deliver(LocationManager.GPS_PROVIDER, 51.00001, 40, now + 20000, PASSIVE_GAP);
        assertEquals(40f, kept(), 0f);
        // Far away and much later, but coarser than 1600 m.
        deliver(LocationManager.GPS_PROVIDER, 52.0, 2000, now + 600000, PASSIVE_GAP);
        assertEquals(40f, kept(), 0f);
        // Far away (11 km) after the 40 s minimum interval.
        deliver(LocationManager.GPS_PROVIDER, 51.1, 60, now + 60000, PASSIVE_GAP);
        assertEquals(60f, kept(), 0f);
    }

    @Test
    public void networkFixesKeepGpsRunningUntilOneIsWithin100Metres() throws Exception {
        RoMonitor.getInstance().startLocationUpdates(3);

        deliver(LocationManager.NETWORK_PROVIDER, 51.0, 500, now, 0);
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        deliver(LocationManager.NETWORK_PROVIDER, 51.0, 80, now + 1000, 1);
        assertEquals(0, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals(0, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
    }
}
