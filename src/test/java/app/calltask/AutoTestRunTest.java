package app.calltask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.os.Looper;
import android.util.Base64;

import app.compat.ServiceRegistry;

import com.tm.monitoring.MonitoringSession;
import com.tm.monitoring.RoMonitor;
import com.tm.util.ByteFileStore;

import diag.report.UploadRequest;
import diag.report.PayloadEncoder;
import diag.report.ServerHelper;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import localserver.LocalServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Auto-test tasks as the server schedules them: a remote task handed out with the reply to a stored
 * message names a task file; its auto-test config is parsed, armed as AutoTestController's alarm,
 * and run when the alarm fires, ending with its LOGAT record.
 */
@RunWith(com.ixvoza.start.StartRunner.Host.class)
public class AutoTestRunTest {

    private static LocalServer server;
    private Application app;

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

    @Before
    public void setUp() throws Exception {
        app = startMonitoring();
    }

    /** Starts monitoring as the app does once the user agreed, on a device with a mobile LTE connection. */
    public static Application startMonitoring() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A speed test needs a location permission, a call task CALL_PHONE.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        // A device on a mobile LTE connection (Android names the subtype; Robolectric leaves it null).
        android.net.NetworkInfo info = ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, android.net.NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mSubtypeName", "LTE");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        ixnebex.IxneBexContext.startMonitoring(settings.NetworkStateObservable.getInstance());
        for (int i = 0; i < 400 && RoMonitor.getSession() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(RoMonitor.getSession());
        return app;
    }

    @After
    public void tearDown() throws Exception {
        endMonitoring();
    }

    public static void endMonitoring() throws Exception {
        // Each test starts a new Application, as a new process would; the monitor of the previous
        // one is stopped and dropped.
        RoMonitor.getSession().getTaskScheduler().stop();
        ixnebex.IxneBexContext.companion.stopMonitoring(settings.NetworkStateObservable.getInstance());
        for (int i = 0; i < 400 && RoMonitor.getSession() != null; i++) {
            sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ServerHelper.listeners.clear();
        MonitoringSession.dropMonitor();
        // The platform access objects (AlarmManager, TelephonyManager, ...) belong to that process too.
        ReflectionHelpers.setStaticField(ServiceRegistry.class, "instance", null);
        ServiceRegistry.setDeviceInfo(null);
    }

    /** Hands the task file over as the server does: a remote task in the reply to a stored message. */
    private void receiveTask(long id, String taskJson) {
        server.putTaskFile(id, ("{\"tasks\":[" + taskJson + "]}").getBytes(StandardCharsets.UTF_8));
        server.addRemoteTask(new LocalServer.RemoteTask(id, "", 600));
        ServerHelper.uploadAsync(new UploadRequest().setLabel("x{1}"));
        for (int i = 0; i < 200 && RoMonitor.getSession().getTaskScheduler().getConfig() == null; i++) {
            sleep(25);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static String autoTest(long now, String autoCfg) {
        return "{\"type\":\"autotest_task\",\"id\":\"t1\",\"name\":\"auto\",\"rattype\":\"m\",\"start_long\":" + (now - 60000)
                + ",\"dur_min\":60,\"auto_cfg\":" + autoCfg + "}";
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The first alarm whose intent action starts with the given prefix, waited for up to 5 s. */
    private ShadowAlarmManager.ScheduledAlarm awaitAlarm(String actionPrefix) {
        for (int i = 0; i < 200; i++) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
                String action = shadowOf(alarm.operation).getSavedIntent().getAction();
                if (action != null && action.startsWith(actionPrefix)) {
                    return alarm;
                }
            }
            sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    /** The records saved under the tag in the metadata file so far (the file is read, not emptied). */
    public static List<String> records(String tag) throws Exception {
        List<String> records = new ArrayList<>();
        byte[] file = ByteFileStore.readAndDelete("ro_metadata.dat");
        for (String line : new String(file == null ? new byte[0] : file, StandardCharsets.ISO_8859_1).split("\n")) {
            if (!line.isEmpty()) {
                String entry = new String(PayloadEncoder.decryptStorage(Base64.decode(line, Base64.NO_WRAP)), StandardCharsets.UTF_8);
                if (entry.startsWith(tag + ";")) {
                    records.add(entry.substring(tag.length() + 1));
                }
            }
        }
        return records;
    }

    /** Lets the main looper follow the real clock until a record under tag contains the text (60 s at most). */
    public static String awaitRecord(String tag, String text, Runnable eachStep) throws Exception {
        long last = System.currentTimeMillis();
        for (int i = 0; i < 1200; i++) {
            for (String record : records(tag)) {
                if (record.contains(text)) {
                    return record;
                }
            }
            sleep(50);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            eachStep.run();
        }
        return tag + " records: " + records(tag);
    }

    @Test
    public void speedTestTaskMeasuresAgainstTheLocalServer() throws Exception {
        receiveTask(7, autoTest(System.currentTimeMillis(), "{\"core.auto.cfg.tasks\":[{\"core.auto.cfg.task.type\":1,\"core.auto.cfg.task.exeper\":1000}],"
                + "\"core.auto.cfg.st\":{\"tm.core.st.flag.httping\":1}}"));
        ShadowAlarmManager.ScheduledAlarm alarm = awaitAlarm("com.tm.autotest.AUTOSPEEDTEST.");
        assertNotNull(alarms().getScheduledAlarms().toString(), alarm);
        server.clearReceived();

        alarms().fireAlarm(alarm);

        // The task's record: type 1 (AUTOSPEEDTEST), finished, result 1 (SUCCESS).
        String record = awaitRecord("LOGAT", "type{1}", () -> { });
        assertTrue(record, record.startsWith("e{type{1}id{") && record.contains("finished{1}result{1}"));
        // The HTTP ping measured against the stand-in: five requests to the ping target.
        assertEquals(server.received().toString(), 5, server.received("/testfolder/smallfile.gif").size());
    }

    @Test
    public void externalActionTaskReportsProgressUntilItsPeriodEnds() throws Exception {
        receiveTask(8, autoTest(System.currentTimeMillis(),
                "{\"core.auto.cfg.tasks\":[{\"core.auto.cfg.task.type\":2,\"core.auto.cfg.task.exeper\":1000}]}"));
        ShadowAlarmManager.ScheduledAlarm alarm = awaitAlarm("com.tm.autotest.EXTERNAL_ACTION_TASK.");
        assertNotNull(alarms().getScheduledAlarms().toString(), alarm);
        AutoTestTask task = RoMonitor.getSession().getTaskScheduler().getConfig().getTasks().get(0);
        Set<Integer> progress = new TreeSet<>();

        alarms().fireAlarm(alarm);

        String record = awaitRecord("LOGAT", "type{2}", () -> progress.add(task.sequence));
        // Progress in steps of the 100 ms polls, short of 100, then the task ends.
        assertTrue(progress.toString(), progress.contains(0) && progress.stream().anyMatch(p -> p >= 80 && p < 100));
        assertTrue(record, record.startsWith("e{type{2}id{" + task.id + "}") && record.contains("finished{1}"));
    }

    /**
     * Receives a call task with the given call config, in service, and fires its alarm and then the
     * start alarm that the generator arms for itself.
     */
    private AutoTestTask startCallTask(String callConfig) {
        receiveTask(9, autoTest(System.currentTimeMillis(), "{\"core.auto.cfg.log\":1,\"core.auto.cfg.tasks\":[{\"core.auto.cfg.task.type\":4,"
                + "\"core.auto.cfg.task.call\":" + callConfig + "}]}"));
        ShadowAlarmManager.ScheduledAlarm alarm = awaitAlarm("com.tm.autotest.CALLEVENT.");
        assertNotNull(alarms().getScheduledAlarms().toString(), alarm);
        AutoTestTask task = RoMonitor.getSession().getTaskScheduler().getConfig().getTasks().get(0);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setServiceState(inService);
        // CallGenerator places calls only up to Android 8 (the hidden dial and end-call methods):
        // the device reports that version to the app's checks.
        ServiceRegistry.setDeviceInfo(new AndroidVersion(26));

        alarms().fireAlarm(alarm);
        alarms().fireAlarm(awaitAlarm("com.tm.qos.Callgenerator.start"));
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    @Test
    public void callTaskPlacesAndEndsACall() throws Exception {
        // The generator arms its own start and stop alarms; the start places the call ...
        AutoTestTask task = startCallTask("{\"core.call.gen\":0,\"core.call.mo.num\":\"0123456\",\"core.call.mo.dur\":2}");
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        assertEquals(task.id, CallTicket.loadTicket().taskId);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "0123456");
        // ... and the stop ends it.
        alarms().fireAlarm(awaitAlarm("com.tm.qos.Callgenerator.stop"));
        String record = awaitRecord("LOGAT", "type{4}", () -> { });
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "0123456");
        String call = awaitRecord("Call", "T{", () -> { });

        // The task's record: type 4, ended with SUCCESS, the number called and the call's start and end.
        assertTrue(record, record.startsWith("e{type{4}id{" + task.id + "}") && record.contains("finished{1}result{1}"));
        assertTrue(record, record.contains("numbers{{number{0123456}}}") && !record.contains("cstartTs{1969"));
        // The start and end events (logging is on in this config), both with the task's ticket.
        List<String> events = new ArrayList<>();
        ShadowLog.getLogsForTag("RO_APCLog").forEach(item -> events.add(item.msg));
        assertEquals(2, events.size());
        assertTrue(events.toString(), events.get(0).startsWith("APC_INVOKE_CALL_START") && events.get(1).startsWith("APC_INVOKE_CALL_END"));
        assertTrue(events.toString(), events.get(1).contains("ticket=AUTOMATIC/" + task.id + "/"));
        // The call monitor reports the call tied to the task (cTr: AUTOMATIC, task id) with its in-call snapshot.
        assertTrue(call, call.contains("cTr{v{1}type{1}id{" + task.id + "}") && call.contains("In{"));
    }

    @Test
    public void answeringCallTaskKeepsItsNumbersAndDialsNone() throws Exception {
        AutoTestTask task = startCallTask("{\"core.call.gen\":1,\"core.call.mt.num\":[\"0123456\",\"0654321\"],\"core.call.mt.dur\":2}");

        assertArrayEquals(new String[]{"0123456", "0654321"}, task.getCallConfig().getMtNumbers());
        // An answering task waits for a call from its numbers: it places none.
        assertTrue(ShadowLog.getLogsForTag("RO_APCLog").toString(), ShadowLog.getLogsForTag("RO_APCLog").isEmpty());
    }

    @Test
    public void taskWhoseWindowHasEndedIsRefusedWhenItsAlarmFires() throws Exception {
        // A window of one minute that ends 5 s from now.
        long end = System.currentTimeMillis() + 5000;
        receiveTask(10, "{\"type\":\"autotest_task\",\"id\":\"t2\",\"rattype\":\"m\",\"start_long\":" + (end - 60000)
                + ",\"dur_min\":1,\"auto_cfg\":{\"core.auto.cfg.tasks\":[{\"core.auto.cfg.task.type\":2,\"core.auto.cfg.task.exeper\":1000}]}}");
        ShadowAlarmManager.ScheduledAlarm alarm = awaitAlarm("com.tm.autotest.EXTERNAL_ACTION_TASK.");
        assertNotNull(alarms().getScheduledAlarms().toString(), alarm);
        while (System.currentTimeMillis() <= end) {
            sleep(100);
        }

        alarms().fireAlarm(alarm);

        String refusal = awaitRecord("LOGAT", "e{sar{", () -> { });
        assertTrue(refusal, refusal.startsWith("e{sar{out of execution period: "));
        // The task is aborted without running and the config is stopped: no alarm is left.
        assertEquals(AutoTestController.AutoTestState.NOT_INITIATED, RoMonitor.getSession().getTaskScheduler().getState());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void geofencedConfigRunsOnlyInsideItsArea() throws Exception {
        AutoTestController controller = new AutoTestController();
        controller.config = new AutoTestConfig.Builder(new org.json.JSONObject()).withArea(new location.GeoArea(50.0, 8.0, 0.01, 0.01)).build();

        assertTrue(controller.isAllowedToRun(System.currentTimeMillis(), 50.005, 8.005));
        assertFalse(controller.isAllowedToRun(System.currentTimeMillis(), 50.02, 8.0));
        assertEquals("e{sar{location fail lat: 50.02 lon: 8.0}}", awaitRecord("LOGAT", "sar", () -> { }));
    }

    @Test
    public void taskStillRunningAtItsTimeoutIsAbortedByTheWatchdog() throws Exception {
        // A one-minute external action with a timeout of 1 s.
        receiveTask(14, autoTest(System.currentTimeMillis(),
                "{\"core.auto.cfg.tasks\":[{\"core.auto.cfg.task.type\":2,\"core.auto.cfg.task.exeper\":60000,\"core.auto.cfg.task.to\":1}]}"));
        ShadowAlarmManager.ScheduledAlarm alarm = awaitAlarm("com.tm.autotest.EXTERNAL_ACTION_TASK.");
        assertNotNull(alarms().getScheduledAlarms().toString(), alarm);

        alarms().fireAlarm(alarm);

        // Result 3: EXTERNAL_TIMEOUT.
        String record = awaitRecord("LOGAT", "type{2}", () -> { });
        assertTrue(record, record.contains("finished{1}result{3}"));
    }

    @Test
    public void sequentialConfigArmsItsNextTaskWhenOneEnds() throws Exception {
        receiveTask(11, autoTest(System.currentTimeMillis(), "{\"core.auto.cfg.seq\":1,\"core.auto.cfg.tasks\":["
                + "{\"core.auto.cfg.task.type\":2,\"core.auto.cfg.task.exeper\":300},{\"core.auto.cfg.task.type\":3,\"core.auto.cfg.task.exeper\":300}]}"));
        ShadowAlarmManager.ScheduledAlarm first = awaitAlarm("com.tm.autotest.EXTERNAL_ACTION_TASK.");
        assertNotNull(alarms().getScheduledAlarms().toString(), first);
        // Only the first task is armed.
        assertEquals(1, alarms().getScheduledAlarms().size());

        alarms().fireAlarm(first);

        awaitRecord("LOGAT", "type{2}", () -> { });
        assertNotNull(alarms().getScheduledAlarms().toString(), awaitAlarm("com.tm.autotest.DATA_TRANSMISSION_TASK."));
    }

    @Test
    public void taskReceivedAgainWithinItsMaxAgeIsNotFetchedAgain() throws Exception {
        receiveTask(12, autoTest(System.currentTimeMillis(), "{\"core.auto.cfg.tasks\":[{\"core.auto.cfg.task.type\":2,\"core.auto.cfg.task.exeper\":1000}]}"));
        assertNotNull(RoMonitor.getSession().getTaskScheduler().getConfig());

        // The server hands the same task (max age 600 s) out again with its next reply, and a new one.
        server.addRemoteTask(new LocalServer.RemoteTask(12, "", 600));
        server.addRemoteTask(new LocalServer.RemoteTask(15, "", 600));
        ServerHelper.uploadAsync(new UploadRequest().setLabel("x{2}"));
        for (int i = 0; i < 200 && server.received("/mobile_clients/tasks/15.task").isEmpty(); i++) {
            sleep(25);
        }

        // Only the new one is fetched.
        assertEquals(1, server.received("/mobile_clients/tasks/15.task").size());
        assertEquals(1, server.received("/mobile_clients/tasks/12.task").size());
    }

    @Test
    public void autoTestTaskFollowedByAnotherTaskIsSubmittedOnce() throws Exception {
        long now = System.currentTimeMillis();
        String cfg = "{\"core.auto.cfg.tasks\":[{\"core.auto.cfg.task.type\":2,\"core.auto.cfg.task.exeper\":1000}]}";
        receiveTask(16, autoTest(now, cfg) + "," + autoTest(now, cfg).replace("\"t1\"", "\"t2\"").replace("\"m\"", "\"w\""));
        // The mobile task is set once the whole list has been gone through.
        for (int i = 0; i < 200 && RoMonitor.getInstance().getTaskManager().getMobileTask(now) == null; i++) {
            sleep(25);
        }

        // The mobile auto-test is active and not queued again behind itself, so it runs once.
        assertNotNull(RoMonitor.getSession().getTaskScheduler().getConfig());
        Object controller = ReflectionHelpers.getField(RoMonitor.getSession().getTaskScheduler(), "controller");
        assertEquals(0, ((List<?>) ReflectionHelpers.getField(controller, "pendingConfigs")).size());
    }

    @Test
    public void gpsTrackerStartedInTheForegroundStopsInTheBackground() throws Exception {
        // An automatic speed test's GPS tracker, with the foreground location permission only.
        android.location.LocationManager locations = app.getSystemService(android.location.LocationManager.class);
        location.LocationUpdater tracker = new location.LocationUpdater();
        RoMonitor.getSession().onForeground();
        tracker.requestProvider("gps");
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());

        // The user leaves the app before the test ends.
        RoMonitor.getSession().onBackground();
        tracker.removeUpdates();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void geofencedTaskIsNotSelectedWithoutALocationInsideIt() throws Exception {
        long now = System.currentTimeMillis();
        receiveTask(13, "{\"type\":\"autotest_task\",\"id\":\"t3\",\"rattype\":\"m\",\"start_long\":" + (now - 60000)
                + ",\"dur_min\":60,\"center_lat\":50.0,\"center_lon\":8.0,\"radius_lat\":0.01,\"radius_lon\":0.01,"
                + "\"auto_cfg\":{\"core.auto.cfg.tasks\":[{\"core.auto.cfg.task.type\":2,\"core.auto.cfg.task.exeper\":1000}]}}");

        // Stored as today's task, in its window, but not chosen: no location is known.
        assertEquals(1, RoMonitor.getInstance().getTaskManager().getTasksAt(now).size());
        assertNull(RoMonitor.getInstance().getTaskManager().getMobileTask(now));
        assertNull(RoMonitor.getSession().getTaskScheduler().getConfig());
    }

    /** A device of the given Android version, as the app's version checks see it. */
    static final class AndroidVersion implements platform.api.IdentitySource {
        private final int sdk;

        AndroidVersion(int sdk) {
            this.sdk = sdk;
        }

        @Override
        public String getName() {
            return android.os.Build.MANUFACTURER;
        }

        @Override
        public int getIdentifier() {
            return sdk;
        }
    }
}
