/*
 * Runs the tasks of one active auto-test config, driven by broadcast alarms that this receiver
 * registers for each task's action name. Config changes come in through submitConfig: while the
 * autostart flag is set, new configs wait in a queue. Otherwise a config replaces the current one
 * only if there is no current config, the new one is forced, or it has a higher priority. On each
 * alarm, onReceive checks the run conditions, builds a runner for the task type and hands it to a
 * thread pool. Finish or abort callbacks record timestamps, counts and log records, and in
 * sequential mode they arm the next task's alarm. replaceConfig always stops the old config before
 * startConfig registers the receiver and sets new alarms.
 */
package app.calltask;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.tm.monitoring.RoMonitor;
import com.tm.util.DebugLog;
import config.ReceiverRegistry;
import app.compat.ServiceRegistry;
import app.store.AutoTestSettings;
import app.store.PrefsEditor;
import app.time.TimeFormatter;
import location.GeoArea;
import location.GeoBounds;
import monitoring.events.EventRecord;
import monitoring.events.LogatReporter;
import monitoring.events.NumberListRecord;
import monitoring.events.SkippedEventRecord;
import netinfo.StorageInfo;
import platform.api.AlarmScheduler;
import platform.api.PowerAccess;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AutoTestController extends BroadcastReceiver implements TaskListener {

    private static final String TAG = "RO.AutoTestController";
    /**
     * Held while the listener list is walked in notifyListeners.
     */
    private static final Object lock = new Object();

    /**
     * Elapsed-realtime of the last start or stop timestamp. A value of 0 makes getState report
     * NOT_INITIATED.
     */
    private long lastRunTime = 0;
    /**
     * Configs waiting to run, without duplicates. runNextTask submits the head, and
     * clearCurrentConfig removes the config that was running.
     */
    private final List pendingConfigs = new ArrayList();
    /**
     * Set when submitConfig activates a config and cleared by runNextTask. While it is set,
     * submitted configs are queued instead of activated.
     */
    private boolean autostart = false;
    /**
     * Appended to each event type's string to form the preference key for its wall-clock start
     * time; the next suffix does the same for stop times.
     */
    private String startTsSuffix = "_start_ts";
    private String stopTsSuffix = "_stop_ts";
    AutoTestConfig config;
    /**
     * Counts attempts, successes and failures per task. It is recreated on every activateConfig
     * and cleared by stopConfig, and it is null until the first activation.
     */
    private TaskCountStore reporter;
    private WakeLock wakeLock = null;
    private final Context context = RoMonitor.getContext();
    private final LogatReporter eventLog = new LogatReporter();
    private final List listeners = new ArrayList();
    private final AutoTestSettings timeSource = AutoTestSettings.INSTANCE;
    /**
     * Fixed pool sized to the CPU count. Every stopConfig replaces it, interrupting the runners
     * that were running.
     */
    private ExecutorService executor;

    AutoTestController() {
        createExecutor();
    }

    /**
     * Tasks that never got a result record are skipped. Otherwise the task's current input is
     * copied into the record before it is sent.
     */
    private void logTaskEvent(final AutoTestTask task) {
        if (this.eventLog != null && task.result != null) {
            task.result.applyInput(task);
            this.eventLog.sendRecord(task.result);
        }
    }
    private void notifyListeners(final TaskEvent event, final AutoTestTask task) {
        synchronized (lock) {
            if (!this.listeners.isEmpty()) {
                for (Iterator itor = this.listeners.iterator(); itor.hasNext();) {
                    final TaskListener listener = (TaskListener)itor.next();
                    switch(event) {
                        case TASK_PROGRESS:
                            listener.onProgress(task);
                            break;
                        case TASK_FINISHED:
                            listener.onFinished(task);
                            break;
                        case TASK_STARTED:
                            listener.onStarted(task);
                            break;
                        case TASK_ABORTED:
                            listener.onAborted(task);
                            break;
                    }
                }

            }
        }
    }

    /**
     * A single filter carries every task's action, so this one receiver instance gets all alarms
     * of the config. The filter is not exported, so it only receives broadcasts sent from within
     * the app.
     */
    private void registerReceiver(final List lieferung) {
        final IntentFilter intentfilter = new IntentFilter();
        for (Iterator itor = lieferung.iterator(); itor.hasNext();) {
            final AutoTestTask task = (AutoTestTask)itor.next();
            intentfilter.addAction(task.getActionName());
        }

        if (this.context != null) {
            ReceiverRegistry.register(this.context, this, intentfilter, ReceiverRegistry.ExportMode.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * The field is cleared only after a successful release. If release throws, the exception is
     * logged and the field keeps the lock.
     */
    private void releaseWakeLock() {
        WakeLock wakelock;
        try {
            wakelock = this.wakeLock;
            if (wakelock != null) {
                wakelock.release();
                this.wakeLock = null;
            }
        } catch (Exception exception) {
            RoMonitor.logException(exception);
        }
    }

    /**
     * Drops the wake lock held for the whole config, when the config asked for one.
     */
    private void releaseWakeLockIfIdle(final AutoTestConfig autotestconfig) {
        if (autotestconfig.usesWakeLock()) {
            releaseWakeLock();
        }
    }

    /**
     * Releases a lock taken for a single task only when the config does not hold one for its whole
     * run, so finishing one task never ends a config-wide lock.
     */
    private void releaseWakeLockForTask(final AutoTestTask task, final AutoTestConfig autotestconfig) {
        if (task.wakeLock && !autotestconfig.usesWakeLock()) {
            releaseWakeLock();
        }
    }

    /**
     * Zeroes both keys for every EventType value, not only the types present in the config, and
     * clears the in-memory run time so getState returns NOT_INITIATED.
     */
    private void resetStoredTimestamps() {
        lastRunTime = 0L;
        PrefsEditor editor = new PrefsEditor();
        for (final EventType taskEvent : EventType.values()) {
            editor.putLong(taskEvent.toString() + this.startTsSuffix, 0L);
            editor.putLong(taskEvent.toString() + this.stopTsSuffix, 0L);
            editor.apply();
        }
    }

    /**
     * The alarm carries the task's exec period, so in parallel mode each re-arm in onReceive
     * spaces runs by that period.
     */
    private void scheduleAlarm(final AutoTestTask task) {
        StorageInfo.setAlarm(this.createAlarmIntent(task), task.getExecPeriod());
        DebugLog.logVerbose(TAG, "alarm  for delayed event set");
    }

    /**
     * In a repeating config, the finished task is reset first so it can be admitted again when the
     * cycle wraps. When there is no next task, the config is stopped and cleared and the next
     * queued config is submitted. For tasks [A, B]: after B, a repeating config arms A, and a
     * non-repeating one stops.
     */
    private void scheduleNextTask(final AutoTestConfig autotestconfig, final AutoTestTask task) {
        if (autotestconfig.isRepeating()) {
            task.reset();
        }
        AutoTestTask task1 = this.nextTask(autotestconfig.getTasks(), task, autotestconfig.isRepeating());
        if (task1 == null) {
            this.stopConfig(true);
            runNextTask();
            return;
        }
        scheduleAlarm(task1);
    }

    /**
     * A task that has already started is always refused. In sequential mode, a task is also
     * refused while another task has started and not completed. That blocking task's type and id
     * are written into the refused task's result, and the task is marked BLOCKED.
     */
    private boolean canRunTask(final AutoTestTask task) {
        boolean flag1 = this.config != null && config.isSequential();
        if (!task.started) {
            if (!flag1) {
                return true;
            }

            AutoTestTask task1 = this.findPendingTask();
            if (task1 == null) {
                return true;
            }

            task.result.setBlockType(task1.type);
            task.result.setBlockId(task1.id);
            task.status = TaskStatus.BLOCKED;
        }
        return false;
    }

    /**
     * The handler thread is started only after the check passes. Its looper drives the
     * TaskHandler, and the runnable takes ownership of the thread so it can quit it on release.
     */
    private AutoTestRunnable createSpeedTestRunner(final AutoTestTask task) {
        if (!this.canRunTask(task)) {
            onAborted(task);
            return null;
        }

        HandlerThread thread = new HandlerThread("AutoSpeedThread");
        thread.start();
        TaskHandler handler = new TaskHandler(this, task, thread.getLooper());
        return new AutoTestRunnable(this, task, handler, thread);
    }

    /**
     * A refused task is aborted here, and returns null so onReceive submits nothing.
     */
    private AutoTestRunnable createRunner(final AutoTestTask task, final TaskRunner taskrunner) {
        if (canRunTask(task)) {
            return new AutoTestRunnable(this, task, taskrunner);
        }

        onAborted(task);
        return null;
    }

    private void disableAutostart() {
        this.autostart = false;
    }

    /**
     * An exception from unregistering, such as when the receiver is not registered, is logged and
     * ignored.
     */
    private void unregisterReceiver() {
        try {
            if (this.context != null) {
                this.context.unregisterReceiver(this);
            }
        } catch (Exception exception) {
            RoMonitor.logException(exception);
        }
    }

    /**
     * Writes two clocks: elapsed realtime in memory for getState, and wall-clock time in
     * preferences under the type's start key.
     */
    private void storeStartTimestamp(final AutoTestTask task) {
        lastRunTime = StorageInfo.getElapsedRealtime();

        PrefsEditor editor = new PrefsEditor();
        editor.putLong(task.type.toString() + this.startTsSuffix, StorageInfo.getCurrentTimeMillis());
        editor.apply();
    }

    private void storeStopTimestamp(final AutoTestTask task) {
        lastRunTime = StorageInfo.getElapsedRealtime();

        PrefsEditor editor = new PrefsEditor();
        editor.putLong(task.type.toString() + this.stopTsSuffix, StorageInfo.getCurrentTimeMillis());
        editor.apply();
    }

    /**
     * An abort counts as FAIL and any other end counts as SUCCESS. Both pair with the ATTEMPT
     * counted in onStarted.
     */
    private void reportResult(final AutoTestTask task, final TaskEvent event) {
        if (this.reporter != null)
            this.reporter.recordCount(task, event == TaskEvent.TASK_ABORTED ? TaskCountStore.CountType.FAIL : TaskCountStore.CountType.SUCCESS);
    }

    /**
     * Any held lock is released first, so at most one wake lock is held. The full wake lock keeps
     * the device awake while tasks run. Failures are logged, not thrown.
     */
    private void acquireWakeLock() {
        try {
            PowerAccess powermanager = ServiceRegistry.getSimInfoProvider();
            releaseWakeLock();
            if (this.wakeLock == null) {
                WakeLock wakelock = powermanager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "APC Sequence Wakelock");
                this.wakeLock = wakelock;
                if (wakelock != null) {
                    wakelock.acquire();
                }
            }
        } catch (Exception exception) {
            RoMonitor.logException(exception);
        }
    }

    private void acquireWakeLockIfNeeded(final AutoTestConfig autotestconfig) {
        if (autotestconfig.usesWakeLock()) {
            acquireWakeLock();
        }
    }

    /**
     * Takes the lock when either the task or the config asks for one. releaseWakeLockForTask
     * undoes only the task case.
     */
    private void acquireWakeLockForTask(final AutoTestTask task, final AutoTestConfig autotestconfig) {
        if (task.wakeLock || autotestconfig.usesWakeLock()) {
            acquireWakeLock();
        }
    }

    private void enableAutostart() {
        this.autostart = true;
    }

    /**
     * Rebuilds a PendingIntent with the same action and request code as the one scheduleAlarm set,
     * so the alarm service matches it. Extras play no part in intent matching.
     */
    private void cancelAlarm(final AutoTestTask task) {
        final PendingIntent alarmIntent = this.createAlarmIntent(task);
        final AlarmScheduler alarmmanager = ServiceRegistry.getBandwidthProvider();
        if (alarmIntent != null) {
            alarmmanager.cancelAlarm(alarmIntent);
        }

        DebugLog.logVerbose(TAG, "canceled alarm for task: " + task.type.toString());
    }

    /**
     * shutdownNow interrupts running workers. A fresh pool is needed because a pool that has been
     * shut down rejects new work.
     */
    private void restartExecutor() {
        this.executor.shutdownNow();
        this.createExecutor();
    }

    /**
     * Lets onReceive ignore broadcasts whose action belongs to no task of the current config.
     */
    private boolean hasTaskWithAction(final String actionName) {
        if (this.config != null) {
            for (Iterator itor = this.config.getTasks().iterator(); itor.hasNext();) {
                final AutoTestTask task = (AutoTestTask)itor.next();
                if (task.getActionName().equals(actionName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkConditions(final long time) {
        // -1.0 marks an unknown location
        double latitude = -1.0;
        double longitude = -1.0;
        // The location is read only when the monitor instance exists. If there is no fix, the
        // geofence check in isAllowedToRun is skipped.
        Location location = RoMonitor.getInstance() != null ? RoMonitor.getLastLocation() : null;
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        return this.isAllowedToRun(time, latitude, longitude);
    }

    /**
     * Listeners hear of the end before the runner's watchdog is cancelled. The stop timestamp then
     * refreshes lastRunTime, a task-only wake lock is dropped, and the result is logged and
     * counted.
     */
    private void finishTask(final AutoTestTask task, final TaskEvent event) {
        if (task != null) {
            notifyListeners(event, task);
            // A task refused before it ran has no runner.
            if (task.runner != null) {
                task.runner.finish2();
            }
            task.completed = true;
            this.storeStopTimestamp(task);
            this.releaseWakeLockForTask(task, config);
            this.logTaskEvent(task);
            this.reportResult(task, event);
        }
    }

    /**
     * Returns the first task, in list order, that has started and not completed.
     */
    private AutoTestTask findPendingTask() {
        if (this.config != null) {
            for (Iterator itor = this.config.getTasks().iterator(); itor.hasNext();) {
                final AutoTestTask task = (AutoTestTask)itor.next();
                if (task.started && !task.completed) {
                    return task;
                }
            }
        }
        return null;
    }

    private static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * All tasks share request code 1, so only the action name, which differs by the task's rnd
     * value, keeps their PendingIntents apart. The id extra is how onReceive finds the task.
     */
    private PendingIntent createAlarmIntent(final AutoTestTask task) {
        final Intent intent = new Intent(task.getActionName());
        intent.putExtra("TASK_EXTRA", task.id);
        return PendingIntent.getBroadcast(RoMonitor.getContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private void createExecutor() {
        this.executor = Executors.newFixedThreadPool(getCpuCount());
    }

    /**
     * Clearing the flag makes submitConfig take its activation path. The head of the queue then
     * runs only if it passes the priority test against the current config.
     */
    public void runNextTask() {
        disableAutostart();
        if (!this.pendingConfigs.isEmpty()) {
            submitConfig((AutoTestConfig)this.pendingConfigs.get(0));
        }
    }

    public void removeConfig(final AutoTestConfig autotestconfig) {
        this.pendingConfigs.remove(autotestconfig);
    }

    /**
     * If the config cannot start, it is cleared: removed from the queue, discarded, and the stored
     * config setting is overwritten. The counter store is replaced either way.
     */
    public void activateConfig(final AutoTestConfig autotestconfig) {
        replaceConfig(autotestconfig);
        if (!startConfig()) {
            clearCurrentConfig();
        }
        reporter = new TaskCountStore();
    }

    /**
     * Returns false when there is no config, the run conditions fail, or the task list is empty. A
     * sequential config arms only its first task, while a parallel one arms all of them. Writing
     * both timestamps for each task also sets lastRunTime, so getState leaves NOT_INITIATED.
     */
    boolean startConfig() {
        if (this.config == null) {
            return false;
        }

        if (this.checkConditions(StorageInfo.getCurrentTimeMillis())) {
            final List list = this.config.getTasks();
            if (list.isEmpty()) {
                return false;
            }
            this.registerReceiver(list);
            this.acquireWakeLockIfNeeded(this.config);
            if (this.config.isSequential()) {
                scheduleAlarm((AutoTestTask)list.get(0));
            } else {
                for (Iterator iter = list.iterator(); iter.hasNext();) {
                    scheduleAlarm((AutoTestTask)iter.next());
                }
            }
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                AutoTestTask task = (AutoTestTask)iter.next();
                storeStartTimestamp(task);
                storeStopTimestamp(task);
            }

            return true;
        }
        return false;
    }

    /**
     * The counters are cleared even when there is no config. With no config or no tasks, it
     * returns before alarms, the receiver or the wake lock are touched. Alarms are cancelled
     * before the receiver goes away, and a true flag also clears the current config.
     */
    void stopConfig(final boolean flag) {
        if (this.reporter != null) {
            this.reporter.clear();
        }
        if (this.config == null) {
            return;
        }

        final List list = this.config.getTasks();
        if (list.isEmpty()) {
            return;
        }
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            cancelAlarm((AutoTestTask)iter.next());
        }
        unregisterReceiver();
        if (flag) {
            clearCurrentConfig();
        }
        resetStoredTimestamps();
        releaseWakeLockIfIdle(this.config);
        restartExecutor();
    }

    /**
     * The old config is stopped but not cleared. A non-empty old config passes its autostart
     * setting on to the new one, which is then prepared and sets whether the event log is enabled.
     */
    void replaceConfig(final AutoTestConfig autotestconfig) {
        stopConfig(false);
        if (this.config != null && !this.config.getTasks().isEmpty()) {
            autotestconfig.setAutostart(this.config.isAutostart());
        }
        this.config = autotestconfig;
        this.config.prepare();
        this.eventLog.setEnabled(this.config.isLoggingEnabled());
    }

    /**
     * A config arriving while no config is being run from the queue is activated only if there is
     * no current config, it is forced, or it has a higher priority. For example, a current
     * priority of 2 against a new priority of 3 activates the new config, while an unforced new
     * priority of 2 is dropped without being queued.
     */
    public void submitConfig(final AutoTestConfig autotestconfig) {
        if (isAutostart()) {
            addConfig(autotestconfig);
        } else {
            final AutoTestConfig autotestconfig1 = getConfig();
            if (autotestconfig1 == null || autotestconfig.isForced() || autotestconfig.getPriority() > autotestconfig1.getPriority()) {
                enableAutostart();
                activateConfig(autotestconfig);
            }
        }
    }

    @Override
    public void onFinished(final AutoTestTask task) {
        DebugLog.logVerbose(TAG, "task finished: "+task);
        this.finishTask(task, TaskEvent.TASK_FINISHED);
        // In sequential mode the next task's alarm is armed here, because onReceive re-arms only
        // in parallel mode.
        if (this.config.isSequential()) {
            this.scheduleNextTask(this.config, task);
        }
    }

    @Override
    public void onAborted(final AutoTestTask task) {
        DebugLog.logVerbose(TAG, "task aborted: "+task);
        this.finishTask(task, TaskEvent.TASK_ABORTED);
        if (this.config.isSequential()) {
            this.scheduleNextTask(this.config, task);
        }
    }

    @Override
    public void onProgress(final AutoTestTask task) {
        this.notifyListeners(TaskEvent.TASK_PROGRESS, task);
    }

    @Override
    public void onStarted(final AutoTestTask task) {
        if (task != null) {
            this.notifyListeners(TaskEvent.TASK_STARTED, task);
            // The task is marked started after listeners are told. From then on, canRunTask
            // refuses it and, in sequential mode, it blocks the other tasks.
            task.started = true;
            task.result.applyInput(task);
            this.storeStartTimestamp(task);
            if (this.reporter != null) {
                this.reporter.recordCount(task, TaskCountStore.CountType.ATTEMPT);
            }
        }
    }

    public void addConfig(final AutoTestConfig autotestconfig) {
        if (!this.pendingConfigs.contains(autotestconfig)) {
            this.pendingConfigs.add(autotestconfig);
        }
    }

    /**
     * Checks run in this order: config present, autostart set, inside the geofence, inside the
     * time window. Each refusal sends an "sar" record. The window is half-open and applies only
     * when both bounds are positive. For a start of 1000 and an end of 2000, a time of 1999 runs
     * and 2000 is refused.
     */
    boolean isAllowedToRun(final long currentTimeMillis, final double lat, final double lon) {
        if (this.config == null) {
            eventLog.sendRecord(new EventRecord("sar", "empty config"));
            return false;
        }

        final long stopTime = this.config.getEndTime();
        GeoArea geofence = null;
        if (this.config.hasGeofence() && lat != -1.0 && lon != -1.0) {
            geofence = this.config.getGeofence();
        }

        if (!this.config.isAutostart()) {
            eventLog.sendRecord(new EventRecord("sar", "no autostart"));
            return false;
        }

        if (geofence != null && !GeoBounds.isInside(lat, lon, geofence)) {
            eventLog.sendRecord(new EventRecord("sar", "location fail lat: "+lat+" lon: "+lon));
            return false;
        }

        boolean hasPeriod = (this.config.getStartTime()) > 0L && (stopTime > 0L);
        boolean isActivationTime = false;
        if (hasPeriod) {
            isActivationTime = (this.config.getStartTime()) <= currentTimeMillis
                    && currentTimeMillis < stopTime;
            if (!isActivationTime) {
                eventLog.sendRecord(new EventRecord("sar", "out of execution period: " + TimeFormatter.formatDate(new Date(currentTimeMillis))));
            }
        } else {
            isActivationTime = true;
        }
        return !hasPeriod || isActivationTime;
    }

    /**
     * The config is removed from the queue and discarded, and the stored config setting is
     * overwritten. The config field itself keeps its reference.
     */
    void clearCurrentConfig() {
        if (this.config != null) {
            this.removeConfig(this.config);
            this.config.discard();
        }
        timeSource.setAutoTestConfig("");
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            final String action = intent.getAction();
            if (action == null || !hasTaskWithAction(action)) {
                return;
            }

            DebugLog.logVerbose(TAG, "received intent: " + action);
            if (!intent.hasExtra("TASK_EXTRA")) {
                return;
            }

            // A missing id falls back to 0, which matches only a task whose id is 0.
            final AutoTestTask task = this.findTaskById(intent.getLongExtra("TASK_EXTRA", 0));
            if (task == null) {
                return;
            }

            // If the conditions fail, the task is aborted and the whole config is stopped and
            // cleared.
            if (this.checkConditions(StorageInfo.getCurrentTimeMillis())) {
                acquireWakeLockForTask(task, config);
                AutoTestRunnable runner = null;
                // Each type gets the result record its runner fills. CALLEVENT uses a number-list
                // record and AUTOSPEEDTEST a skipped-event record. UNDEFINED gets neither a record
                // nor a runner.
                switch (task.type) {
                default:
                    task.result = new EventRecord(task);
                    // unknown types get a record but no runner
                case UNDEFINED:
                    break;
                case AUTOSPEEDTEST:
                    task.result = new SkippedEventRecord(task);
                    runner = createSpeedTestRunner(task);
                    break;
                case EXTERNAL_ACTION_TASK:
                    task.result = new EventRecord(task);
                    runner = createRunner(task, new ProgressTracker(this, task));
                    break;
                case DATA_TRANSMISSION_TASK:
                    task.result = new EventRecord(task);
                    runner = createRunner(task, new DataTransmissionTask(this, task));
                    break;
                case CALLEVENT:
                    task.result = new NumberListRecord(task);
                    runner = createRunner(task, new CallGenerator(this, task, this.eventLog, RoMonitor.getMonitorManager().getCellRegistry()));
                    break;
                }
                // Stored even when null, so finishTask knows there is no watchdog to cancel.
                task.runner = runner;
                if (runner != null){
                    executor.execute(runner);
                }
                // Parallel tasks re-arm themselves on every alarm, so they repeat each exec period
                // until the config stops.
                if (!config.isSequential()) {
                    scheduleAlarm(task);
                }
            } else {
                onAborted(task);
                stopConfig(true);
            }
        } catch (Exception exception) {
            RoMonitor.logException(exception);
        }
    }

    public AutoTestConfig getConfig() {
        return config;
    }

    LogatReporter getEventLog() {
        return this.eventLog;
    }

    /**
     * For [A, B, C]: after B comes C, and after C comes A if repeating, otherwise null. A task not
     * in the list gives index -1, which is not the last index, so the first task is returned.
     */
    AutoTestTask nextTask(final List tasks, final AutoTestTask task, final boolean flag) {
        if (!tasks.isEmpty() && task != null) {
            final int i = tasks.indexOf(task);
            final boolean flag1;
            if (i == tasks.size() - 1) {
                flag1 = true;
            } else {
                flag1 = false;
            }
            if (flag1 && flag) {
                return (AutoTestTask)tasks.get(0);
            }
            if (flag1) {
                return null;
            } else {
                return (AutoTestTask)tasks.get(i + 1);
            }
        } else {
            return null;
        }
    }

    /**
     * The timeout is the interval times 1.25. For an interval of 60000 ms, more than 75000 ms
     * since the last start or stop makes the state SUSPENDED.
     */
    AutoTestState getState() {
        if (config == null || lastRunTime == 0) {
            return AutoTestState.NOT_INITIATED;
        } else {
            final long exec_per = config.getInterval();
            // suspended once nothing has run for a quarter longer than the interval
            final long state_timeout_ms = (long)((float)exec_per * 1.25F);
            if (Math.abs(StorageInfo.getElapsedRealtime() - lastRunTime) >= state_timeout_ms) {
                return AutoTestState.SUSPENDED;
            } else {
                return AutoTestState.ONGOING;
            }
        }
    }

    /**
     * Linear scan of the current config's tasks; the first task with a matching id wins.
     */
    AutoTestTask findTaskById(final long id) {
        if (this.config != null) {
            for (Iterator iter = this.config.getTasks().iterator(); iter.hasNext();) {
                final AutoTestTask task = (AutoTestTask)iter.next();
                if (task.id == id) {
                    return task;
                }
            }
        }
        return null;
    }

    public boolean isAutostart() {
        return this.autostart;
    }

    public enum AutoTestState {
        NOT_INITIATED,
        ONGOING,
        SUSPENDED
    }

}
