package ixnebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixvoza.ixnebex.runtime.IxneBexJobService;
import com.ixvoza.ixnebex.runtime.IxneBexService;
import com.ixvoza.start.StartRunner;
import com.tm.monitoring.MonitoringSession;
import com.tm.monitoring.RoMonitor;
import com.tm.util.ByteFileStore;
import com.tm.util.MonitoringDatabase;

import app.scheduling.Schedulers;

import lifecycle.LifecycleStateMachine;

import preferences.AppPreferences;

import java.io.File;
import java.lang.reflect.Method;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowLog;

/**
 * The monitoring SDK as the app drives it: VodafoneApp.onCreate builds and initialises it, the
 * footer and the Info screen start and stop it through IxneBexContext.
 */
@RunWith(IxneBexContextTest.Host.class)
public class IxneBexContextTest {

    @Before
    public void setUp() {
        ShadowLog.stream = System.out;
        // The device is offline: nothing is sent, so messages wait in the database queue.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @After
    public void endProcess() throws Exception {
        // Each test starts a new Application, as a new process would; the SDK singleton of the
        // previous one is stopped and dropped.
        MonitoringSession.stopMonitoring();
        MonitoringSession.dropMonitor();
    }

    @Test
    public void applicationStartInitialisesTheSdk() {
        RoMonitor monitor = RoMonitor.getInstance();

        assertNotNull(monitor);
        // initialize ran to its end: the database is built after the downgrade check.
        assertNotNull(RoMonitor.getConfiguration());
        assertNotNull(RoMonitor.getConfig());
        // resume ran: without an opt-in the lifecycle goes to INACTIVE and no session starts.
        assertEquals(LifecycleStateMachine.State.INACTIVE, RoMonitor.getStateMachine().getState());
        assertNull(RoMonitor.getSession());
        // The settings migration, the last step after init in BaseApp.onCreate, ran.
        assertEquals(4, AppPreferences.getVersion());
    }

    @Test
    public void startMonitoringActivatesTheSessionAndService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Recorder listener = new Recorder();

        IxneBexContext.startMonitoring(listener);
        awaitCall(listener);

        assertEquals(List.of("onAlreadyStarted"), listener.calls);
        assertEquals(LifecycleStateMachine.State.ACTIVE, RoMonitor.getStateMachine().getState());
        assertTrue(IxneBexContext.companion.isActive());
        assertTrue(IxneBexContext.isEnabledByConfig());
        assertNotNull(RoMonitor.getSession());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(IxneBexService.class.getName(), service.getComponent().getClassName());
        // The hourly alarm is a periodic job of IxneBexJobService.
        JobInfo hourly = app.getSystemService(JobScheduler.class).getPendingJob(10121984);
        assertEquals(IxneBexJobService.class.getName(), hourly.getService().getClassName());
        assertEquals(3600000L, hourly.getIntervalMillis());
        // The session's metadata reaches its file and the opt-in message the database queue;
        // both are written on background threads.
        File metadata = new File(app.getFilesDir(), "ro_metadata.dat");
        for (int i = 0; i < 200 && (metadata.length() == 0 || RoMonitor.getConfiguration().getTxMessageCount() < 1); i++) {
            Thread.sleep(25);
        }
        assertTrue(metadata.length() > 0);
        assertEquals(1, RoMonitor.getConfiguration().getTxMessageCount());
    }

    @Test
    public void stopMonitoringEndsTheSession() throws Exception {
        Recorder started = new Recorder();
        IxneBexContext.startMonitoring(started);
        awaitCall(started);
        Recorder listener = new Recorder();

        IxneBexContext.companion.stopMonitoring(listener);
        awaitCall(listener);

        assertEquals(List.of("onAlreadyStopped"), listener.calls);
        assertEquals(LifecycleStateMachine.State.INACTIVE, RoMonitor.getStateMachine().getState());
        assertFalse(IxneBexContext.companion.isActive());
        assertFalse(IxneBexContext.isEnabledByConfig());
        assertNull(RoMonitor.getSession());
        Application app = RuntimeEnvironment.getApplication();
        assertNull(app.getSystemService(JobScheduler.class).getPendingJob(10121984));
    }

    @Test
    public void stopMonitoringQueuesTheOptOutRecord() throws Exception {
        Recorder started = new Recorder();
        IxneBexContext.startMonitoring(started);
        awaitCall(started);
        MonitoringDatabase database = RoMonitor.getConfiguration();
        for (int i = 0; i < 200 && database.getTxMessageCount() < 1; i++) {
            Thread.sleep(25);
        }
        // The metadata written so far is dropped, so what the file holds next is the stop's.
        awaitFileWrites();
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "ro_metadata.dat").delete();
        Recorder stopped = new Recorder();

        IxneBexContext.companion.stopMonitoring(stopped);
        awaitCall(stopped);

        // Offline, the opt-out message waits in the queue behind the opt-in one.
        for (int i = 0; i < 200 && database.getTxMessageCount() < 2; i++) {
            Thread.sleep(25);
        }
        assertEquals(2, database.getTxMessageCount());
        // Sending it writes the message-period trace (TMS) after the pools are shut down.
        awaitFileWrites();
        byte[] written = ByteFileStore.readAndDelete("ro_metadata.dat");
        assertNotNull(written);
        assertTrue(ByteFileStore.readEntries(written).containsKey("TMS"));
    }

    /** File writes run in order on one thread: a task posted after them runs once they are done. */
    private static void awaitFileWrites() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Schedulers.fileScheduler().post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * The session is built on the event thread and the listener is called on the main looper
     * after MONITOR_STARTED, so both are waited for.
     */
    private static void awaitCall(Recorder listener) throws InterruptedException {
        for (int i = 0; i < 400 && listener.calls.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static final class Recorder implements StateListener {
        final List<String> calls = new ArrayList<>();

        @Override public void onStarted() { calls.add("onStarted"); }
        @Override public void onResumed() { calls.add("onResumed"); }
        @Override public void onPaused() { calls.add("onPaused"); }
        @Override public void onStopped(StopReason reason) { calls.add("onStopped " + reason); }
        @Override public void onAlreadyStarted() { calls.add("onAlreadyStarted"); }
        @Override public void onAlreadyStopped() { calls.add("onAlreadyStopped"); }
    }

    /** Every device has the "AndroidKeyStore" provider, where the SDK keeps its key; Robolectric has none. */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            if (Security.getProvider("AndroidKeyStore") == null) {
                Security.addProvider(new StartRunner.AndroidKeyStoreProvider());
            }
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }
}
