/*
 * MonitorManager is the central coordinator of device monitoring. It receives telephony, screen,
 * battery, power, location and foreground callbacks, and it also receives the scheduled job. Most
 * of that work is turned into messages on one Handler, so it runs in order on the event
 * scheduler's looper. A self-rescheduling DO_UPDATE_PROCESS_STATE message drives periodic sampling
 * of running process uids. That loop feeds the traffic trace, throttled upload checks, cleanup and
 * periodic persistence of the stores through TaskScheduler. The `stopped` flag, set by shutdown(),
 * makes listeners return early and drops every queued message except DO_SHUTDOWN, which
 * unregisters the listeners and clears the queue.
 */
package com.tm.monitoring;

import app.traffic.AppTrafficSampler;
import app.traffic.AppTrafficTracker;
import app.calltask.AutoTestController;
import app.calltask.AutoTestManager;
import battery.BatteryInfo;
import battery.BatteryMonitor;
import battery.BatteryStateEvent;
import battery.DozeState;
import battery.PowerSaveState;
import app.call.monitor.CallMonitor;
import app.cellsignal.CellSignalInfo;
import collection.CollectionManager;
import com.tm.util.DebugLog;
import com.tm.util.MonitoringDatabase;
import com.tm.util.RuntimeSetup;
import com.tm.util.TaskScheduler;
import app.compat.ServiceRegistry;
import device.PowerMonitor;
import app.device.PowerSaveMonitor;
import app.monitor.events.BatteryListener;
import app.monitor.events.CallDisconnectListener;
import app.monitor.events.CellInfoListener;
import app.monitor.events.CellListListener;
import app.monitor.events.DataActivityListener;
import app.monitor.events.DataConnectionListener;
import app.monitor.events.ForegroundListener;
import app.monitor.events.PowerStateListener;
import app.monitor.events.RadioTechListener;
import app.monitor.events.ScreenStateListener;
import app.monitor.events.ScreenStateMonitor;
import app.monitor.events.ServiceStateListener;
import app.monitor.events.SignalListener;
import app.monitor.events.TelephonyObservers;
import app.network.SignalHistogramMonitor;
import location.JobScheduler2;
import location.LocationTracker;
import app.monitor.CellUsageCache;
import app.monitor.DataUsageHistory;
import app.monitor.MemoryReporter;
import app.monitor.NetworkEventRecorder;
import app.monitor.NetworkEventReporter;
import app.monitor.ServiceTraceLogger;
import app.monitor.TrafficSnapshot;
import netinfo.GeoLocator;
import netinfo.NetworkUtils;
import netinfo.StorageInfo;
import app.store.AppPrefs;
import app.store.TrafficStatsStore;
import app.qos.DisplayInfoSnapshot;
import app.qos.QosTracker;
import app.qos.ServiceStateReporter;
import app.qos.ServiceStateSnapshot;
import app.quality.CallbackDispatcher;
import app.quality.QualityRequester;
import app.quality.QualityScores;
import diag.report.UploadRequest;
import usage2.UsageReporter;
import app.roaming.RoamingDetector;
import app.scheduling.Schedulers;
import app.norberix.NorbeRixCollector;
import app.servicestate.ServiceStateTrace;
import app.network2.ConnectionSetups;
import app.cellinfo.CellIdentityWrapper;
import app.sim.SimInfoMonitor;
import tasks.IxneBexJobScheduler;
import tasks.TaskManager;
import traceroute.TraceRouteFactory;
import traceroute.TraceRouter;
import usage.tracking.UsageTrackerBase;
import usage.tracking.UsageTrackerFactory;
import traffic.TotalTraffic;
import traffic.TrafficSource;
import traffic.TrafficSourceFactory;
import app.usage.UsageMonitor;
import app.wifi.WifiMonitor;
import android.app.ActivityManager;
import android.app.job.JobParameters;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.ims.ImsReasonInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Manages the periodic polling and signaling of data.
 */
public class MonitorManager implements LocationListener, Handler.Callback,
    SignalListener, PowerStateListener, ScreenStateListener, BatteryListener,
    RadioTechListener, DataActivityListener, DataConnectionListener,
    ServiceStateListener, CallDisconnectListener, ForegroundListener,
    CellInfoListener, CellListListener {

    /** Handler message codes */
    private static final int DO_UPDATE_PROCESS_STATE = 12;
    /**
     * Each code is a case in the single switch in handleMessage, so every value must stay
     * distinct; removeMessages calls also rely on one code per purpose.
     */
    private static final int DO_UPDATE_WIFI = 14;
    private static final int DO_SCREEN_ON = 15;
    private static final int DO_SCREEN_OFF = 16;
    private static final int DO_PROCESS_BATTERY = 17;
    private static final int DO_FINISH = 18;
    private static final int DO_PROCESS_QUALITY = 19;
    private static final int DO_SCHEDULED = 20;
    private static final int DO_GPS_UPDATE = 21;
    private static final int DO_PROCESS_TRACE = 24;
    private static final int DO_PROCESS_LOCATION = 26;
    private static final int DO_PROCESS_PERFORM = 33;
    private static final int DO_SCAN_WIFI = 41;
    private static final int DO_SHUTDOWN = 50;
    /**
     * DO_LOAD_QUALITY is posted once by the constructor; DO_SAVE_QUALITY is posted by
     * DO_PROCESS_QUALITY so saving runs as a later, separate step on the same looper.
     */
    private static final int DO_LOAD_QUALITY = 331;
    private static final int DO_SAVE_QUALITY = 332;

    /** Id of the periodic update job */
    private static final int JOB_ID = 27040210;

    /** Update delay while screen is on */
    private static final long UPDATE_DELAY = 30 * 1000;

    /** Update delay while screen is off */
    private static final long UPDATE_DELAY_IDLE = 300 * 1000;

    /** Initial offset of the hourly update check */
    private static final long HOURLY_UPDATE_INTERVAL = 30 * 60 * 1000;

    /** Minimum interval between two periodic task runs */
    private static final long CHECK_INTERVAL = 30 * 1000;

    /** Minimum interval between two trace cleanups */
    private static final long CLEANUP_INTERVAL = 15 * 60 * 1000;

    /**
     * Last CellSignalInfo delivered to onCellInfoChanged; it stays null until the first such
     * callback and is only replaced, never cleared.
     */
    private CellSignalInfo cachedStatus;

    /** Uids of running processes */
    private final ArrayList<Integer> runningUids = new ArrayList<>(100);

    /**
     * Collects the quality-score listeners registered by requestQualityScores; both that method
     * and the DO_PROCESS_QUALITY case deliver results through this one dispatcher.
     */
    private final CallbackDispatcher pendingBatch = new CallbackDispatcher();

    /** Set once shutdown has been requested */
    private boolean stopped = false;

    /** Update lock to prevent several parallel updates */
    private final ReentrantLock updateLock = new ReentrantLock();

    /**
     * Monotonic time of construction (elapsed realtime), also used as the base for startTime and
     * the initial hourly and cleanup timestamps.
     */
    private long initTime;

    private final long startTime;

    /**
     * Owning RoMonitor passed to the constructor; supplies the clock, report recorder, telephony
     * observers, scheduler, cache and measurement handler.
     */
    private final RoMonitor appContext;

    private final MonitorApi eventStore;

    private final TrafficSource traceStore;

    private final QosTracker dataStore;

    private final UsageMonitor reporter;

    private final SignalHistogramMonitor deviceInfo;

    private final TotalTraffic snapshotStore;

    /** Handler used for synchronization */
    final Handler handler;

    /** Timestamp of the last screen on */
    private long lastEventTime;

    private final ServiceStateTrace serviceHelper;

    private final ServiceStateStore cellRegistry;

    private final ChannelConfigStore scanResults;

    /** Timestamp of the last process check */
    private long lastProcessCheckTime;

    /** Last connected state */
    private boolean lastConnected;

    /**
     * Elapsed time of the last hourly check in periodicCheck; it is started 30 minutes in the
     * past, so the first hourly pass comes 30 minutes after construction rather than 60.
     */
    private long lastHourlyTime;

    /**
     * Elapsed time of the last maintainStores run; it is started 450000 ms (7.5 min) before
     * construction, so with the 15-minute interval the first cleanup is due 7.5 minutes after
     * start.
     */
    private long lastCleanupTime;

    /** Timestamp of the last persisted state */
    private long lastSnapshotTime;

    private final ServiceStateReporter appUsageStore;

    private TraceRouter traceRouter;

    /**
     * Created only when the apps background-throughput permission is set; onDataActivity copies it
     * to a local and skips it when null.
     */
    private AppTrafficSampler signalMonitor = null;

    private final UsageTrackerBase serviceRegistry;

    private final NorbeRixCollector identityStore;

    private final WifiMonitor taskManager;

    private long lastLocationUpdate;

    /**
     * Present only with the journey permission; callers read it into a local or test it for null
     * before use.
     */
    private NetworkEventReporter tracer = null;

    private AutoTestManager taskScheduler;

    private final LocationTracker locationTracker;

    private final CellUsageCache networkHistory;

    private final SimInfoMonitor appStatsTracker;

    private final CollectionManager collectionManager;

    private final UsageReporter stateMonitor;

    private final DisplayInfoStore sensorCache;

    private final ConnectionSetups eventLogger;

    private PowerSaveMonitor batteryStateTracker;

    private final PeriodicTasks periodicTasks;

    private TrafficSnapshot legacyTracker;

    private final PowerMonitor powerMonitor;

    private final CallMonitor gpsMonitor;

    /**
     * Present only with the RAT-trace permission; updateUsageState and resetUsageHistory copy it
     * to a local and skip it when null.
     */
    private DataUsageHistory usageTracker = null;

    private final MemoryReporter callTracker;

    /**
     * Present only with the battery-trace permission; when null, getScreenInfo falls back to
     * BatteryMonitor.createDefault() and the screen and battery cases skip it.
     */
    private BatteryMonitor screenTracker = null;

    /**
     * Starts as UNKNOWN, so the first idle-mode callback can never count as an ACTIVE to INACTIVE
     * transition.
     */
    private DozeState dozeState = DozeState.UNKNOWN;

    private NetworkEventRecorder sensorTracker;

    private final IxneBexJobScheduler jobService;

    private final InfoCollector uploadPolicy;

    private final UploadChecker uploadWorker;

    /** Foreground */
    private boolean isPending = false;

    private boolean dataFlag = false;

    /** Last data state */
    private int lastState;

    /** Last active time */
    private long lastActiveTime;

    /**
     * Construction order matters. The handler is created first so DO_LOAD_QUALITY can be posted.
     * The configuration database is opened before any store restores from it. Optional components
     * are created or left null according to RoMonitor permissions and SDK level.
     */
    public MonitorManager(RoMonitor param) {
        appContext = param;
        initTime = StorageInfo.getElapsedRealtime();
        startTime = initTime;
        lastHourlyTime = startTime - HOURLY_UPDATE_INTERVAL;
        lastCleanupTime = startTime - (15 * 30 * 1000);
        // Shares the looper of the event scheduler's handler, so handleMessage runs serially
        // there, and the class itself is the callback.
        handler = new Handler(Schedulers.eventScheduler().handler().getLooper(), this);
        MonitoringDatabase configuration = RoMonitor.getConfiguration();
        if (configuration != null) {
            configuration.openDatabase();
        }
        eventStore = new MonitorApi();
        traceStore = TrafficSourceFactory.create();
        // A failure while restoring the trace statistics is logged and construction continues with
        // whatever state the trace source holds.
        try {
            traceStore.setStats(RoMonitor.getConfiguration());
        } catch (Exception e) {
            DebugLog.logErrorDetail("RO.Monitor", e,
                "restore from database: Trace.deserialize");
        }
        dataStore = new QosTracker();
        dataStore.restore(RoMonitor.getConfiguration());
        taskManager = new WifiMonitor();
        lastSnapshotTime = StorageInfo.getElapsedRealtime();
        // AppTrafficTracker is created only where it reports support; all later uses test it for
        // null first.
        wifiMonitor =
            AppTrafficTracker.isSupported() ?
                new AppTrafficTracker(param) :
                null;
        if (RoMonitor.getPermissions().isAppsBgTput()) {
            signalMonitor = new AppTrafficSampler();
        }
        deviceInfo = new SignalHistogramMonitor();
        locationTracker =
            new LocationTracker(
                taskManager,
                param);
        eventLogger = new ConnectionSetups(param);
        JobScheduler2 jobScheduler = new JobScheduler2();
        reporter = new UsageMonitor(configuration);
        // Wall-clock time, compared in checkLocationUpdate with lastEventTime, which is also
        // wall-clock.
        lastLocationUpdate = StorageInfo.getCurrentTimeMillis();
        snapshotStore = new TotalTraffic(traceStore);
        snapshotStore.restore(configuration);
        // batchUploader is assigned before DO_LOAD_QUALITY is posted, so the load case finds it
        // set.
        batchUploader = new QualityScores();
        handler.sendEmptyMessage(DO_LOAD_QUALITY);
        serviceHelper = ServiceStateTrace.getInstance();
        cellRegistry = new ServiceStateStore();
        scanResults = new ChannelConfigStore();
        sensorCache = new DisplayInfoStore();
        powerMonitor = new PowerMonitor(RoMonitor.getConfig().getRemoteIp());
        // Call monitoring requires the calls permission at construction; isCallMonitorEnabled
        // re-checks the permission together with this reference at each use.
        gpsMonitor =
            RoMonitor.getPermissions().isCalls() ?
                new CallMonitor(param, ServiceRegistry.getSignalProvider(),
                    this, taskManager) :
                null;
        param.addTag(eventLogger);
        appUsageStore = new ServiceStateReporter(param);
        param.getReportRecorder().refreshTasks();
        RuntimeSetup.init();
        tracer =
            RoMonitor.getPermissions().isJourney() ?
                new NetworkEventReporter(
                    jobScheduler, param) :
                null;
        serviceRegistry = UsageTrackerFactory.create();
        stateMonitor = new UsageReporter();
        identityStore = new NorbeRixCollector();
        taskScheduler = new AutoTestManager();
        // The AutoTestManager starts immediately; resumeScheduler restarts it only if it later
        // reports SUSPENDED.
        taskScheduler.start();
        networkHistory = new CellUsageCache();
        collectionManager = new CollectionManager();
        collectionManager.initialize();
        collectionManager.restore();
        periodicTasks = new PeriodicTasks();
        screenTracker =
            RoMonitor.getPermissions().isBatteryTrace() ? new BatteryMonitor() : null;
        param.writeTagHeaders();
        batteryStateTracker = new PowerSaveMonitor();
        usageTracker =
            RoMonitor.getPermissions().isRatTrace() ? new DataUsageHistory() : null;
        appStatsTracker = new SimInfoMonitor(param.getTelephonyObservers());
        // NetworkEventRecorder is created and started only from Lollipop on; pauseServices stops
        // it only when it exists.
        sensorTracker =
            ServiceRegistry.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP ?
                new NetworkEventRecorder() : null;
        if (sensorTracker != null) {
            sensorTracker.start();
        }
        jobService = createJobService();
        // Registers the periodic job every 15 minutes (900000 ms); the overridden onStartJob in
        // createJobService reacts only to this JOB_ID.
        jobService.schedulePeriodic(JOB_ID,
            15 * 60 * 1000L);
        callTracker = new MemoryReporter();
        callTracker.update();
        // TrafficSnapshot is created only below Android Q and is not otherwise used in this class.
        if (ServiceRegistry.getSdkVersion() < Build.VERSION_CODES.Q) {
            legacyTracker = new TrafficSnapshot();
        }
        powerMonitor.start();
        uploadPolicy = new InfoCollector(param, this);
        uploadWorker = new UploadChecker(param, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            // shutdown is running
            if (stopped && msg.what != DO_SHUTDOWN) return false;
            switch (msg.what) {
            case DO_UPDATE_PROCESS_STATE:
                updateProcessState();
                // Removing pending copies before re-posting keeps a single scheduled update; each
                // trigger from a listener therefore restarts the delay rather than stacking extra
                // periodic runs.
                handler.removeMessages(DO_UPDATE_PROCESS_STATE);
                if (isDeviceActive()) {
                    // Example: with the screen on the next pass comes in 30000 ms; with it off, in
                    // 300000 ms.
                    handler.sendEmptyMessageDelayed(DO_UPDATE_PROCESS_STATE,
                        UPDATE_DELAY);
                } else {
                    handler.sendEmptyMessageDelayed(DO_UPDATE_PROCESS_STATE,
                        UPDATE_DELAY_IDLE);
                }
                periodicCheck();
                maintainStores();
                callTracker.update();
                break;
            case DO_PROCESS_PERFORM:
                runPeriodicTasks();
                break;
            case DO_PROCESS_LOCATION:
                appContext.getReportRecorder().updateCurrentTasks(
                    StorageInfo.getCurrentTimeMillis(),
                    (Location) msg.obj);
                break;
            // Only re-arms itself every 60 seconds, keeping exactly one pending DO_PROCESS_TRACE.
            case DO_PROCESS_TRACE:
                handler.removeMessages(DO_PROCESS_TRACE);
                handler.sendEmptyMessageDelayed(DO_PROCESS_TRACE, 60 * 1000);
                break;
            case DO_SCREEN_ON:
                BatteryMonitor tracker = screenTracker;
                if (tracker != null) {
                    tracker.startTracking();
                }
                traceStore.setEnabled(true);
                handler.sendEmptyMessage(DO_UPDATE_PROCESS_STATE);
                NetworkEventReporter rec = tracer;
                if (rec != null) {
                    rec.startBandwidthSample();
                }
                // If the tracker is already running it is resumed. Otherwise it is paused and
                // DO_SCAN_WIFI is posted after 1 s. That case starts it and re-posts itself every
                // second for as long as the tracker exists and the manager is not stopped.
                if (wifiMonitor != null) {
                    if (wifiMonitor.isRunning()) {
                        wifiMonitor.resume();
                    } else {
                        wifiMonitor.pause();
                        handler.removeMessages(DO_SCAN_WIFI);
                        handler.sendEmptyMessageDelayed(DO_SCAN_WIFI, 1000);
                    }
                }
                TaskManager recorder = appContext.getReportRecorder();
                // Refreshes the current tasks without a location when the clock reports the screen
                // as on.
                if (isDeviceActive()) {
                    recorder.updateCurrentTasks(
                        StorageInfo.getCurrentTimeMillis(),
                        null);
                }
                break;
            case DO_SCREEN_OFF:
                tracker = screenTracker;
                if (tracker != null) {
                    tracker.stopTracking();
                }
                traceStore.setEnabled(false);
                rec = tracer;
                if (rec != null) {
                    rec.closeBandwidthSample();
                }
                handler.sendEmptyMessage(DO_UPDATE_PROCESS_STATE);
                // Stops the tracker and cancels pending DO_SCAN_WIFI only when it is running and
                // the cell info provider's count is not 3; otherwise it keeps running with the
                // screen off.
                if (wifiMonitor != null && wifiMonitor.isRunning() &&
                    ServiceRegistry.getCellInfoProvider().getCount() != 3) {
                    handler.removeMessages(DO_SCAN_WIFI);
                    wifiMonitor.stop();
                }
                break;
            case DO_PROCESS_BATTERY:
                Intent intent = (Intent) msg.obj;
                tracker = screenTracker;
                if (tracker != null) {
                    tracker.onBatteryChanged(intent);
                }
                // Drops any further queued battery messages, so a burst of battery intents is
                // handled once with the newest intent.
                handler.removeMessages(DO_PROCESS_BATTERY);
                eventLogger.onTrigger("TM_ON_BATTERY_CHANGED");
                updateProcessState();
                if (tracer != null &&
                    RoMonitor.getPermissions().isExtData()) {
                    tracer.flushIfDue();
                }
                if (isCallMonitorEnabled()) {
                    gpsMonitor.onBatteryChanged();
                }
                updateUsageState();
                resumeScheduler();
                break;
            // Unlike DO_SHUTDOWN, this path first takes a final process sample and persists all
            // stores before tearing down services and clearing the queue.
            case DO_FINISH:
                updateProcessState();
                persistState();
                pauseServices();
                // Passing null removes every pending callback and message of this handler,
                // including the self-rescheduling update loop.
                handler.removeCallbacksAndMessages(null);
                break;
            case DO_UPDATE_WIFI:
                runWifiScan();
                break;
            case DO_SCAN_WIFI:
                if (startWifiScan()) {
                    handler.sendEmptyMessageDelayed(DO_SCAN_WIFI, 1000);
                }
                break;
            case DO_SHUTDOWN:
                pauseServices();
                handler.removeCallbacksAndMessages(null);
                break;
            case DO_LOAD_QUALITY:
                if (batchUploader != null) {
                    batchUploader.load(RoMonitor.getContext());
                }
                break;
            case DO_SAVE_QUALITY:
                if (batchUploader != null &&
                    msg.obj instanceof JSONObject) {
                    batchUploader.save(
                        (JSONObject) msg.obj,
                        RoMonitor.getContext());
                }
                break;
            // Only JSON that parses into the score holder is dispatched. The same object is then
            // handed on to DO_SAVE_QUALITY, so the stored copy matches what listeners received.
            case DO_PROCESS_QUALITY:
                if (batchUploader != null &&
                    msg.obj instanceof JSONObject &&
                    batchUploader.parseFrom((JSONObject) msg.obj)) {
                    pendingBatch.dispatchQuality(
                        batchUploader);
                    Message cmd =
                        handler.obtainMessage(DO_SAVE_QUALITY);
                    cmd.obj = msg.obj;
                    handler.sendMessage(cmd);
                }
                break;
            case DO_GPS_UPDATE:
                // Reached only through requestGpsUpdate, which posts this code after checking
                // isCallMonitorEnabled, so gpsMonitor is non-null here.
                reporter.collect(gpsMonitor.getSample());
                gpsMonitor.resetSampler();
                break;
            case DO_SCHEDULED:
                persistState();
                break;
            default:
                break;
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
        return false;
    }

    private QualityScores batchUploader;

    private final AppTrafficTracker wifiMonitor;

    /**
     * @return true if a wifi scan was started
     */
    private boolean startWifiScan() {
        // Returning false ends the once-per-second DO_SCAN_WIFI loop after shutdown or when no
        // tracker exists.
        if (stopped) return false;
        if (wifiMonitor != null) {
            wifiMonitor.start();
            return true;
        }
        return false;
    }

    public TrafficSource getTraceStore() {
        return traceStore;
    }

    public AutoTestManager getTaskScheduler() {
        return taskScheduler;
    }

    /**
     * @return current battery information
     */
    public BatteryInfo getScreenInfo() {
        // Read into a local so the null check and the call use the same reference.
        BatteryMonitor tracker = screenTracker;
        return tracker != null ?
            tracker.getBatteryInfo() :
            BatteryMonitor.createDefault();
    }

    AppTrafficSampler getSignalMonitor() {
        return signalMonitor;
    }

    CallMonitor getGpsMonitor() {
        return gpsMonitor;
    }

    public PowerMonitor getPowerMonitor() {
        return powerMonitor;
    }

    public PowerSaveMonitor getChargingTracker() {
        return batteryStateTracker;
    }

    void shutdownStores() {
        // Persists only the trace source and the total-traffic store, a smaller set than
        // persistState writes.
        TaskScheduler updater = new TaskScheduler(RoMonitor.getConfiguration());
        updater.addTask(traceStore);
        updater.addTask(snapshotStore);
        updater.tryExecute();
    }

    UsageTrackerBase getServiceRegistry() {
        return serviceRegistry;
    }

    NetworkEventReporter getTracer() {
        return tracer;
    }

    CellSignalInfo getCachedStatus() {
        return cachedStatus;
    }

    /**
     * @return cell information
     */
    ServiceStateSnapshot getCellInfo() {
        return cellRegistry.getDataServiceState();
    }

    public CollectionManager getCollectionManager() {
        return collectionManager;
    }

    public LocationTracker getLocationTracker() {
        return locationTracker;
    }

    MemoryReporter getCallTracker() {
        return callTracker;
    }

    UsageReporter getStateMonitor() {
        return stateMonitor;
    }

    public ChannelConfigStore getChannelConfigStore() {
        return scanResults;
    }

    QosTracker getDataStore() {
        return dataStore;
    }

    long getStartTime() {
        return startTime;
    }

    NorbeRixCollector getIdentityStore() {
        return identityStore;
    }

    public ServiceStateStore getCellRegistry() {
        return cellRegistry;
    }

    public ServiceStateTrace getServiceHelper() {
        return serviceHelper;
    }

    SignalHistogramMonitor getDeviceInfo() {
        return deviceInfo;
    }

    public CellUsageCache getNetworkHistory() {
        return networkHistory;
    }

    SimInfoMonitor getAppStatsTracker() {
        return appStatsTracker;
    }

    @Override
    public void onImsCallDisconnectCause(ImsReasonInfo info, int phoneId) {
    }

    MonitorApi getEventStore() {
        return eventStore;
    }

    @Override
    public void onSignalStrengthChanged(CellIdentityWrapper info, int phoneId) {
        try {
            if (stopped) return;
            handler.sendEmptyMessage(DO_UPDATE_PROCESS_STATE);
            updateUsageState();
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    public DisplayInfoStore getSensorCache() {
        return sensorCache;
    }

    @Override
    public void onCellInfoChanged(CellSignalInfo info, int phoneId) {
        cachedStatus = info;
    }

    UsageMonitor getReporter() {
        return reporter;
    }

    @Override
    public void onThermalStatus(BatteryStateEvent event) {
    }

    TotalTraffic getSnapshotStore() {
        return snapshotStore;
    }

    @Override
    public void onIdleModeChanged(DozeState state) {
        if (dozeState == DozeState.ACTIVE && state == DozeState.INACTIVE) {
            eventLogger.onTrigger("DOZE_MODE_CHANGED");
        }
        dozeState = state;
    }

    public TraceRouter getSensorMonitor() {
        // Created lazily on the first call from Android M on; below M the field stays null and
        // null is returned.
        if (ServiceRegistry.isSdkAtLeast(
            Build.VERSION_CODES.M) &&
            traceRouter == null) {
            traceRouter =
                TraceRouteFactory.create(
                    RoMonitor.getContext(),
                    Schedulers.ioScheduler(),
                    powerMonitor);
        }
        return traceRouter;
    }

    @Override
    public void onBackground() {
        isPending = false;
    }

    public WifiMonitor getTaskManager() {
        return taskManager;
    }

    @Override
    public void onCallDisconnectCause(int disconnectCause, int preciseDisconnectCause, int callState) {
    }

    /**
     * checks for an update by the current version
     */
    void checkAppUpdate() {
        // Stores the current version first, then asks for the kind of change; only UPDATED
        // triggers a forced app-update upload.
        SdkVersionTracker.updateStoredVersion();
        if (SdkVersionTracker.getUpdateType() ==
            SdkVersionTracker.VersionChangeType.UPDATED) {
            onAppUpdated();
        }
    }

    @Override
    public void onRadioTechChanged(RoamingDetector.RoamingState scannerState) {
        dispatchEvent(scannerState);
        stopPeriodicTasks();
        if (isCallMonitorEnabled()) {
            runPeriodicTasks();
        }
    }

    boolean isPending() {
        return isPending;
    }

    @Override
    public void onScreenOff(ScreenStateMonitor.ScreenState screenState) {
        // The clock records the screen state before updateUsageState reads it through
        // isDeviceActive, so the sample reflects the new state.
        appContext.getClock().record(screenState);
        updateUsageState();
        handler.sendEmptyMessage(MonitorManager.DO_SCREEN_OFF);
    }

    public boolean isCharging() {
        // Returns the PowerSaveMonitor's power-save flag, or false when the field is null.
        return batteryStateTracker != null ?
            batteryStateTracker.isPowerSaveEnabled() :
            false;
    }

    @Override
    public void onCallState(int state, String phoneNumber, int phoneID) {
        try {
            if (stopped) return;
            if (RoMonitor.getPermissions().isCalls()) {
                collectionManager.onCallState();
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    @Override
    public void onScreenOn(ScreenStateMonitor.ScreenState screenState) {
        // lastEventTime is wall-clock time and delays checkLocationUpdate by 30 seconds after each
        // screen-on.
        appContext.getClock().record(screenState);
        lastEventTime = StorageInfo.getCurrentTimeMillis();
        updateUsageState();
        // Service states are reported on a background executor, off the handler's looper.
        Schedulers.background().execute(
            serviceHelper::reportCurrentServiceStates);
        handler.sendEmptyMessage(MonitorManager.DO_SCREEN_ON);
    }

    @Override
    public void onCellsChanged(List cells, int phoneId) {
        scanResults.onCellsChanged(cells, phoneId);
    }

    @Override
    public void onCellInfoChanged(DisplayInfoSnapshot info, int phoneId) {
        sensorCache.onCellInfoChanged(info, phoneId);
    }

    public void runPeriodicTasks() {
        // Starts the CollectionManager and the PeriodicTasks together; stopPeriodicTasks stops
        // both in the same order.
        collectionManager.startCollection();
        periodicTasks.start();
    }

    @Override
    public void onBatteryChanged(Intent intent) {
        if (stopped) return;
        Schedulers.background().execute(
            serviceHelper::reportCurrentServiceStates);
        // The intent travels in msg.obj so DO_PROCESS_BATTERY can hand it to the battery tracker
        // on the looper.
        Message msg = handler.obtainMessage(DO_PROCESS_BATTERY);
        msg.obj = intent;
        handler.sendMessage(msg);
    }

    public void requestGpsUpdate() {
        if (stopped) return;
        if (isCallMonitorEnabled()) {
            handler.sendEmptyMessage(DO_GPS_UPDATE);
        }
    }

    @Override
    public void onServiceStateChanged(ServiceStateSnapshot ss, int phoneId) {
        try {
            // The service state is stored in preferences before being fanned out to the cell
            // registry, QoS tracker and service-state reporter; any exception is logged and stops
            // the remaining steps.
            AppPrefs.setLastServiceState(ss.getState());
            cellRegistry.onServiceStateChanged(ss, phoneId);
            dataStore.onServiceStateChanged(ss.getServiceStateInternal());
            appUsageStore.onServiceStateChanged(ss.getServiceStateInternal());
            handler.sendEmptyMessage(MonitorManager.DO_UPDATE_PROCESS_STATE);
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    void sendStartMessage() {
        // Posts DO_FINISH, the final-sample-and-persist teardown; an exception from posting is
        // swallowed.
        try {
            handler.sendEmptyMessage(MonitorManager.DO_FINISH);
        } catch (Exception e) {
            // guard
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        try {
            if (stopped) return;
            // Only locations from a usable provider enter the tracker, but every callback,
            // including a null location, is posted as DO_PROCESS_LOCATION 60 seconds later.
            if (loc != null &&
                GeoLocator.isProviderUsable(loc.getProvider())) {
                locationTracker.addLocation(loc);
            }
            Message msg = handler.obtainMessage(DO_PROCESS_LOCATION, loc);
            handler.sendMessageDelayed(msg, (60 * 1000));
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    @Override
    public void onForeground() {
        isPending = true;
    }

    void shutdown() {
        // The flag is set before posting so listener callbacks and queued messages stop at once,
        // while DO_SHUTDOWN still passes the gate in handleMessage.
        stopped = true;
        handler.sendEmptyMessage(DO_SHUTDOWN);
    }

    @Override
    public void onDataActivity(int direction, int network) {
        try {
            if (stopped) return;
            handler.sendEmptyMessage(DO_UPDATE_PROCESS_STATE);
            // Runs when the screen is on or the cell info provider's count is 3. A running tracker
            // is resumed; otherwise it is paused and DO_UPDATE_WIFI is scheduled in 1 s, replacing
            // any pending one.
            if (wifiMonitor != null &&
                (isDeviceActive() ||
                    ServiceRegistry.getCellInfoProvider().getCount() == 3)) {
                if (wifiMonitor.isRunning())
                    wifiMonitor.resume();
                else {
                    wifiMonitor.pause();
                    handler.removeMessages(DO_UPDATE_WIFI);
                    handler.sendEmptyMessageDelayed(DO_UPDATE_WIFI, 1000);
                }
            }
            AppTrafficSampler sampler = signalMonitor;
            if (sampler != null) {
                sampler.update();
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    void markActivity() {
        if (stopped) return;
        // lastActiveTime uses elapsed realtime, unlike lastEventTime, which is wall-clock.
        lastActiveTime = StorageInfo.getElapsedRealtime();
        handler.sendEmptyMessage(DO_UPDATE_PROCESS_STATE);
    }

    @Override
    public void onDataConnectionChanged(int state, int networkType,
        int subscriptionId) {
        try {
            if (stopped) return;
            // A disconnect is always recorded; a connect is recorded only when it differs from the
            // stored state and the active network is cellular. Example: DISCONNECTED, then
            // CONNECTED over cellular stores CONNECTED; a CONNECTED reported while not on cellular
            // leaves DISCONNECTED in place.
            if (state == TelephonyManager.DATA_DISCONNECTED) {
                lastState = state;
            } else if (state == TelephonyManager.DATA_CONNECTED &&
                state != lastState) {
                if (NetworkUtils.isCellularNetwork(false)) {
                    lastState = state;
                }
            }
            updateUsageState();
            handler.sendEmptyMessage(DO_UPDATE_PROCESS_STATE);
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    public void stopPeriodicTasks() {
        collectionManager.stopCollection();
        periodicTasks.stop();
    }

    @Override
    public void onPowerSaveModeChanged(PowerSaveState powerSaveState) {
    }

    boolean processRequest(UploadRequest request) {
        // The request is completed by InfoCollector and the period hooks are notified.
        // UploadChecker then sends it if large enough, and its boolean result tells scheduleUpdate
        // whether to consider persisting.
        request = uploadPolicy.fillParameter(request);
        notifyPeriodUpdate();
        return uploadWorker.sendIfLarge(request);
    }

    public void appendUploadInfo(StringBuilder builder) {
        uploadPolicy.appendInfo(builder);
    }

    /**
     * Registers this instance for telephony and location events.
     */
    void registerListeners() {
        try {
            TelephonyObservers api = appContext.getTelephonyObservers();
            api.addSignalListener(this);
            api.addPowerStateListener(this);
            api.addScreenStateListener(this);
            api.addBatteryListener(this);
            api.addRadioTechListener(this);
            api.addDataActivityListener(this);
            api.addDataConnectionListener(this);
            api.addServiceStateListener(this);
            api.addCallDisconnectListener(this);
            api.addForegroundListener(this);
            api.addCellInfoListener(this);
            api.addCellListListener(this);
            // Passive location updates with at least 60 seconds and 0 metres between fixes; the
            // class receives them through onLocationChanged.
            ServiceRegistry.getDeviceInfoProvider().requestLocationUpdates(
                "passive",
                60 * 1000L, 0.0F, this);
            // Starts the self-rescheduling update loop 3 seconds after registration.
            handler.sendEmptyMessageDelayed(DO_UPDATE_PROCESS_STATE, 3000);
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    void requestQualityScores(QualityRequester.ResultListener callback, long maxAge) {
        // The callback is queued before deciding, so every branch below answers it through the
        // dispatcher. Example with maxAge one hour: age 2 h requests new scores. Age 20 min with
        // no scores requests them, since that is at least 15 min. Age 10 min with scores
        // dispatches the stored ones. Age 10 min without scores dispatches no result.
        pendingBatch.add(callback);
        if (RoMonitor.getPermissions().isFeedbackApp() && batchUploader != null) {
            long now = StorageInfo.getCurrentTimeMillis();
            long age = now - AppPrefs.getAppFeedbackTs();
            if (age >= maxAge) {
                batchUploader.request(pendingBatch, handler, now);
            } else if (!batchUploader.hasScores() && age >= 15 * 60 * 1000L) {
                batchUploader.request(pendingBatch, handler, now);
            } else if (batchUploader.hasScores()) {
                pendingBatch.dispatchQuality(batchUploader);
            } else {
                pendingBatch.dispatchNoResult();
            }
        } else {
            // Reached when the feedback-app permission is off or no score holder exists.
            pendingBatch.dispatchFailure();
        }
    }

    void resetBatteryMonitor() {
        BatteryMonitor tracker = screenTracker;
        if (tracker != null) {
            tracker.reset();
        }
    }

    /**
     * Persists the collected data to the database.
     */
    synchronized void persistState() {
        // A failure to save the settings is logged and skipped, so the statistics below are still written.
        try {
            appContext.serviceState.updateAccumulatedSeconds();
            TrafficStatsStore.saveStats(null, appContext.serviceState);
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
        try {
            // Stores are queued on one TaskScheduler and written together by tryExecute; the
            // battery tracker is added only when it exists.
            TaskScheduler updater =
                new TaskScheduler(RoMonitor.getConfiguration());
            updater.addTask(traceStore);
            updater.addTask(dataStore);
            BatteryMonitor tracker = screenTracker;
            if (tracker != null) {
                updater.addTask(tracker);
            }
            updater.addTask(snapshotStore);
            updater.addTask(deviceInfo.getTrace());
            updater.addTask(serviceRegistry);
            updater.addTask(usageTracker);
            updater.tryExecute();
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
        // Updated even when either block failed, so the next persist is again spaced by
        // TaskScheduler.getInterval().
        lastSnapshotTime = StorageInfo.getElapsedRealtime();
    }

    void resetQosTracker() {
        dataStore.reset();
    }

    void resetUsageHistory() {
        DataUsageHistory history = usageTracker;
        if (history != null) {
            history.reset();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // location providers do not trigger an update on provider events
    }

    @Override
    public void onProviderEnabled(String provider) {
        // location providers do not trigger an update on provider events
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // no update on state change
    }

    /**
     * Reschedules the check as long as a wifi scan is active
     */
    private void runWifiScan() {
        // Re-checks every second while the tracker reports itself active, stopping once it is
        // inactive, absent or the manager is stopped.
        if (!isWifiScanRunning())
            return;
        handler.sendEmptyMessageDelayed(DO_UPDATE_WIFI, 1000);
    }

    /**
     * checks if a wifi scan is running and active
     *
     * @return true if wifi scan active, false if no scan active
     */
    private boolean isWifiScanRunning() {
        if (stopped) return false;
        return wifiMonitor != null && wifiMonitor.isActive();
    }

    private void onAppUpdated() {
        scheduleUpdate(true, UploadRequest.UploadType.APP_UPDATE);
    }

    private void triggerDailyUpdate() {
        scheduleUpdate(false, UploadRequest.UploadType.DAILY);
    }

    private void scheduleUpdate(boolean force,
        UploadRequest.UploadType type) {
        long t = StorageInfo.getElapsedRealtime();
        // Only an APP_UPDATE request with force set bypasses the throttle and shouldSend; the
        // daily path passes force false and is never forced.
        boolean forced = type == UploadRequest.UploadType.APP_UPDATE && force;
        boolean shouldUpdate = forced;
        // Make sure to not update too often
        if (!forced && Math.abs(t - uploadPolicy.getLastRun()) >= 1000) {
            uploadPolicy.setLastRun(t);
            shouldUpdate = uploadWorker.shouldSend();
        }
        // tryLock makes a concurrent attempt skip instead of waiting, so at most one upload runs
        // at a time.
        if (shouldUpdate && updateLock.tryLock()) {
            try {
                boolean executed = processRequest(new UploadRequest()
                    .setType(type)
                    .setForced(forced));
                // After a successful upload, the state is persisted only when the last snapshot is
                // at least TaskScheduler.getInterval() old. This avoids writing to the
                // database after every upload.
                long lastTraffic = Math.abs(t - lastSnapshotTime);
                // Example: with an interval of 10 minutes and a snapshot taken 4 minutes ago, a
                // successful upload does not persist; after 12 minutes it does.
                if (executed && lastTraffic >= TaskScheduler.getInterval()) {
                    persistState();
                }
            } catch (Exception e) {
                RoMonitor.logException(e);
            } finally {
                updateLock.unlock();
            }
        }
    }

    private void pauseServices() {
        // Stops the optional tracker and recorder only when present, always stops the
        // AutoTestManager and PowerMonitor, and then detaches every listener registered in
        // registerListeners.
        if (wifiMonitor != null) wifiMonitor.stop();
        taskScheduler.stop();
        if (sensorTracker != null) sensorTracker.stop();
        powerMonitor.stop();
        unregisterCallbacks();
    }

    private void unregisterCallbacks() {
        try {
            // Mirrors registerListeners one for one, including removing the location updates; a
            // failure is logged and the remaining removals are skipped.
            TelephonyObservers api = appContext.getTelephonyObservers();
            api.removeSignalListener(this);
            api.removePowerStateListener(this);
            api.removeScreenStateListener(this);
            api.removeBatteryListener(this);
            api.removeRadioTechListener(this);
            api.removeDataActivityListener(this);
            api.removeDataConnectionListener(this);
            api.removeServiceStateListener(this);
            api.removeCallDisconnectListener(this);
            api.removeForegroundListener(this);
            api.removeCellInfoListener(this);
            api.removeCellListListener(this);
            ServiceRegistry.getDeviceInfoProvider().removeUpdates(this);
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    private void updateProcessState() {
        boolean connected = NetworkUtils.isCellularNetwork(false);
        long monotonicTime = StorageInfo.getElapsedRealtime();
        // Runs at most once per 30 seconds of elapsed time, except that a change in cellular
        // connectivity forces an immediate pass.
        if (Math.abs(monotonicTime - lastProcessCheckTime) >= UPDATE_DELAY ||
            connected != lastConnected) {
            lastProcessCheckTime = monotonicTime;
            lastConnected = connected;
            List<? extends ActivityManager.RunningAppProcessInfo> processes =
                StorageInfo.getRunningProcesses();
            // Uids are added once and kept for later passes, so the list holds every uid seen
            // since construction, not just those running now.
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo processesInfo : processes) {
                    int uid = processesInfo.uid;
                    if (!runningUids.contains(uid)) {
                        runningUids.add(uid);
                    }
                }
            }
            // Despite its name, this value is wall-clock time, while the throttle above uses
            // elapsed realtime.
            long elapsedRealTime = StorageInfo.getCurrentTimeMillis();
            traceStore.load((List) runningUids, elapsedRealTime, connected);
            triggerDailyUpdate();
            long lastTraffic = Math.abs(monotonicTime - lastSnapshotTime);
            // Persisting is posted as DO_SCHEDULED rather than called directly, so it runs as its
            // own message after the current one.
            if (lastTraffic >= TaskScheduler.getInterval()) {
                handler.sendEmptyMessage(DO_SCHEDULED);
            }
        }
    }

    private void maintainStores() {
        try {
            long now = StorageInfo.getElapsedRealtime();
            // Exits early until 15 minutes of elapsed time have passed since the last run; the
            // timestamp advances only after traceStore.stop() returns.
            if (now - lastCleanupTime < CLEANUP_INTERVAL) {
                return;
            }

            traceStore.stop();
            lastCleanupTime = now;
        } catch (Exception e) {
            DebugLog.logError("RO.Monitor", e);
        }
    }

    /**
     * Restarts the task scheduler if it was suspended
     */
    private void resumeScheduler() {
        // Only a SUSPENDED scheduler is restarted; any other state is left alone.
        if (taskScheduler.getState() == AutoTestController.AutoTestState.SUSPENDED) {
            taskScheduler.start();
        }
    }

    private void checkLocationUpdate(long t) {
        if (isCallMonitorEnabled()) {
            // Requires call monitoring and a screen that is on. The reference time is the later of
            // the last screen-on and the last run. Example: screen on at 100 s, last run at 90 s,
            // so DO_PROCESS_PERFORM is posted only from 130 s on.
            if (isDeviceActive()) {
                boolean result =
                    Math.abs(t - Math.max(lastEventTime,
                        lastLocationUpdate)) >=
                        CHECK_INTERVAL;
                if (result) {
                    lastLocationUpdate = t;
                    handler.sendEmptyMessage(DO_PROCESS_PERFORM);
                }
            }
        }
    }

    private void periodicCheck() {
        long now = StorageInfo.getElapsedRealtime();
        long t = StorageInfo.getCurrentTimeMillis();
        long hourDiff = Math.abs(now - lastHourlyTime);
        eventLogger.onTrigger("TM_TRACE_UPDATE");
        // The daily check runs at most hourly. Example: if the recorder's last query was 25 h ago,
        // the hourly pass refreshes the tasks; at 23 h it does nothing.
        if (hourDiff >= 60 * 60 * 1000L) {
            lastHourlyTime = now;
            if (Math.abs(t - appContext.getReportRecorder().getLastQueryTime()) >=
                24 * 60 * 60 * 1000L) {
                appContext.getReportRecorder().refreshTasks();
            }
        }
        // Runs on every periodic pass regardless of the hourly gate.
        checkLocationUpdate(t);
    }

    /**
     * Records the current screen state in the usage history
     */
    private void updateUsageState() {
        DataUsageHistory history = usageTracker;
        if (history != null) {
            // Records whether the clock reports the screen on; skipped when RAT tracing is not
            // permitted.
            history.saveSample(isDeviceActive());
        }
    }

    private void notifyPeriodUpdate() {
        appContext.getScheduler().trace(
            ServiceTraceLogger.TraceEventType.OnNewMessagePeriod);
        if (tracer != null) {
            // Reports the cache state only when the journey reporter exists; the SimInfoMonitor is
            // taken from the app context, not the appStatsTracker field.
            tracer.reportResourceState(appContext.getCache().getState());
        }
        SimInfoMonitor appStatsTracker = appContext.getMeasurementHandler();
        if (appStatsTracker != null) {
            appStatsTracker.refresh();
            appStatsTracker.logSubscriptions();
        }
    }

    private IxneBexJobScheduler createJobService() {
        return new IxneBexJobScheduler() {
            @Override
            public void onStartJob(JobParameters jobParameters) {
                // The base handling runs first for every job; only JOB_ID additionally logs
                // JOB_SERVICE_UPDATE and runs the throttled daily upload check.
                super.onStartJob(jobParameters);
                if (jobParameters.getJobId() == JOB_ID) {
                    if (eventLogger != null)
                        eventLogger.onTrigger(
                            "JOB_SERVICE_UPDATE");
                    triggerDailyUpdate();
                }
            }
        };
    }

    private boolean isCallMonitorEnabled() {
        // Requires both the calls permission now and a CallMonitor created at construction.
        return RoMonitor.getPermissions().isCalls() && gpsMonitor != null;
    }

    private boolean isDeviceActive() {
        // The screen state from the app clock serves as the active or idle signal for update
        // delays, usage samples and location checks.
        return appContext.getClock().isScreenOn();
    }

    private void dispatchEvent(RoamingDetector.RoamingState scannerState) {
        RoMonitor.getRoamingDetector().onStateChanged(scannerState);
    }
}
