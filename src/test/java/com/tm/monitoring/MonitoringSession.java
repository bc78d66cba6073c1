package com.tm.monitoring;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import app.compat.ServiceRegistry;
import app.scheduling.Schedulers;
import app.scheduling.ThreadPoolScheduler;

import com.tm.util.ByteFileStore;

import ixnebex.IxneBexContext;
import ixnebex.StateListener;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import platform.api.TimeSource;

/**
 * A started monitoring session (RoMonitor's MonitorManager) on a phone with a ready SIM, the
 * phone-state and location permissions and no network, for tests that drive the radio through
 * Robolectric's shadows. Run the tests with com.ixvoza.start.StartRunner.Host; call {@link #stop()}
 * in {@code @After}.
 */
public final class MonitoringSession {

    private MonitoringSession() {
    }

    /** Starts monitoring; from now on the app's wall clock moves with SystemClock (see {@link #pass}). */
    public static void start() throws Exception {
        startWallClock();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_READY);
        startMonitoring();
        settle();
    }

    /** Asks the SDK to start monitoring and waits up to 10 s for its answer. */
    public static void startMonitoring() throws InterruptedException {
        Calls started = new Calls();
        IxneBexContext.startMonitoring(started);
        started.await();
    }

    /**
     * The app reads the wall clock through ServiceRegistry's time source; from here on it moves
     * with Robolectric's clock, from the next whole second of the real time. A few constructors
     * read the real day, so the clock stays on it, and a session starts at least 20 minutes before
     * midnight (30 minutes back in the last 20).
     */
    private static void startWallClock() throws Exception {
        long now = (System.currentTimeMillis() / 1000 + 1) * 1000;
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(now);
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        if (midnight.getTimeInMillis() - now < 20 * 60_000L) {
            now -= 30 * 60_000L;
        }
        Field field = ServiceRegistry.class.getDeclaredField("timeSource");
        field.setAccessible(true);
        TimeSource system = (TimeSource) field.get(ServiceRegistry.getInstance());
        field.set(ServiceRegistry.getInstance(), new SessionClock(system, now - SystemClock.elapsedRealtime()));
    }

    /** Stops monitoring and drops the SDK singletons, as the end of the process would. */
    public static void stop() throws Exception {
        stopMonitoring();
        dropMonitor();
        // The next test's Application has its own platform services and settings file.
        ServiceRegistry.setInstance(null);
        Field prefs = Class.forName("app.store.PrefsStore").getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    /** Stops monitoring if it is active, waiting up to 10 s for the SDK's answer. */
    public static void stopMonitoring() throws InterruptedException {
        if (RoMonitor.getStateMachine() != null && RoMonitor.getStateMachine().isActive()) {
            Calls stopped = new Calls();
            IxneBexContext.companion.stopMonitoring(stopped);
            stopped.await();
        }
    }

    /** Drops the RoMonitor singleton, so that the next test's Application builds its own. */
    public static void dropMonitor() throws ReflectiveOperationException {
        Field instance = RoMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static TelephonyManager telephony() {
        return RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
    }

    /** The radio reports a new service state (ServiceState.STATE_*). */
    public static void serviceState(int state) throws Exception {
        ServiceState serviceState = new ServiceState();
        serviceState.setState(state);
        shadowOf(telephony()).setServiceState(serviceState);
        settle();
    }

    /** The app's wall clock. */
    public static long now() {
        return ServiceRegistry.getTimeSource().getCurrentTimeMillis();
    }

    /** Time passes on every clock; whatever falls due meanwhile runs. */
    public static void pass(long millis) throws Exception {
        SystemClock.sleep(millis);
        settle();
    }

    /**
     * Lets the event thread, the main looper and the IO pool (file and database writes) finish
     * what they were given.
     */
    public static void settle() throws Exception {
        Field threads = ThreadPoolScheduler.class.getDeclaredField("threadCount");
        threads.setAccessible(true);
        int poolSize = threads.getInt(Schedulers.ioScheduler());
        for (int i = 0; i < 3; i++) {
            shadowOf(Schedulers.eventScheduler().handler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            // Every pool thread takes one of these at once only when the earlier tasks are done.
            CountDownLatch allThreads = new CountDownLatch(poolSize);
            for (int t = 0; t < poolSize; t++) {
                Schedulers.ioScheduler().execute(() -> {
                    allThreads.countDown();
                    try {
                        allThreads.await(60, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
            }
            allThreads.await(60, TimeUnit.SECONDS);
            // Metadata writes run on the file thread.
            CountDownLatch files = new CountDownLatch(1);
            Schedulers.fileScheduler().execute(files::countDown);
            files.await(60, TimeUnit.SECONDS);
        }
    }

    /** The saved metadata (ro_metadata.dat): for each key, its records joined in order. */
    public static Map<String, String> metadata() throws Exception {
        settle();
        return savedMetadata();
    }

    /** The saved metadata as it is now, without waiting for writes under way. */
    public static Map<String, String> savedMetadata() {
        Map<String, String> out = new HashMap<>();
        byte[] bytes = ByteFileStore.readAndDelete("ro_metadata.dat");
        HashMap<?, ?> entries = bytes == null || bytes.length == 0 ? null : ByteFileStore.readEntries(bytes);
        if (entries != null) {
            entries.forEach((key, value) -> out.put((String) key, value.toString()));
        }
        return out;
    }

    /** The metadata records under one key, "" when there are none. */
    public static String metadata(String key) throws Exception {
        return metadata().getOrDefault(key, "");
    }

    /** The system time source with a wall clock that moves with SystemClock. */
    private static final class SessionClock implements TimeSource {
        private final TimeSource system;
        private final long offset;

        SessionClock(TimeSource system, long offset) {
            this.system = system;
            this.offset = offset;
        }

        @Override public long getCurrentTimeMillis() { return offset + SystemClock.elapsedRealtime(); }
        @Override public Date getCurrentDate() { return new Date(getCurrentTimeMillis()); }
        @Override public long getUptimeMillis() { return system.getUptimeMillis(); }
        @Override public long getElapsedRealtime() { return system.getElapsedRealtime(); }
        @Override public long getNanoTime() { return system.getNanoTime(); }
    }

    private static final class Calls implements StateListener {
        private final CountDownLatch called = new CountDownLatch(1);

        void await() throws InterruptedException {
            for (int i = 0; i < 400 && called.getCount() > 0; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        @Override public void onStarted() { called.countDown(); }
        @Override public void onResumed() { called.countDown(); }
        @Override public void onPaused() { called.countDown(); }
        @Override public void onStopped(StopReason reason) { called.countDown(); }
        @Override public void onAlreadyStarted() { called.countDown(); }
        @Override public void onAlreadyStopped() { called.countDown(); }
    }
}
