/*
 * Runs a connection test and its follow-up work (latency scan, traceroute) each time onTrigger is
 * called. onTrigger records connectivity and power state into the single ConnectionTestState. It
 * then checks the schedule and the skip reason from ConnectionStateResolver, rebuilds the
 * WorkQueue and dispatches the first work type. A real test listens for signal changes and fetches
 * the URL on a new thread; the delayed callback calls finishTest and then runNextWork. A skipped
 * test calls finishTest directly with an empty result. finishTest stores the report and a database
 * row.
 */
package app.network2;

import app.config.CoreConfig;
import app.config.TraceRouteConfig;

import config.RemoteConfig;

import app.compat.ServiceRegistry;

import app.connectivity.HttpConnectionResult;

import app.device.NetworkOperatorInfo;

import app.cellsignal.CellSignalInfo;

import latency.LatencyConfig;
import latency.LatencyScanManager;

import app.monitor.events.SignalListener;

import netinfo.NetworkUtils;
import netinfo.StorageInfo;

import app.notification.TaskRecord;

import app.qos.ServiceStateSnapshot;

import app.scheduling.TimeRelation;
import app.scheduling.WorkQueue;
import app.scheduling.WorkQueueInputs;
import app.scheduling.WorkType;


import tasks.TaskManager;

import android.location.Location;
import android.util.Log;

import app.cellinfo.CellIdentityWrapper;
import app.cellinfo.CellInfoSample;

import com.tm.monitoring.MonitorInfo;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.MonitoringReportBuilder;
import com.tm.monitoring.RoMonitor;

import com.tm.util.DataCodec;
import com.tm.util.MonitoringDatabase;
import com.tm.util.PermissionUtil;

import json.JsonBuilder;

import monitoring.log.ApiCallTracker;

import battery.BatteryInfo;

import traceroute.TraceRouteWorker;
import traceroute.TraceRouter;

import network.NetworkTypes;

public final class ConnectionSetups implements MonitorInfo, SignalListener {
    /**
     * The same state object is reused for every trigger; onTrigger resets only its trigger, skip
     * and connectivity fields, so values written in finishTest remain from the previous run until
     * overwritten.
     */
    private final ConnectionTestState config = new ConnectionTestState(null, null, null, null, null, false, false, false, false, false, false, 0, null, 0, null, null, 65535, null);
    private final RoMonitor coreMediator;
    /**
     * Each run method reports its work type as completed before starting it, so that nextWork
     * moves on to the next item.
     */
    private final WorkQueue workState;

    /**
     * Stateless; it reads the TaskManager singleton on every call and is used only through the
     * shared lookup instance.
     */
    public static final class TestScheduleLookup {
        private TestScheduleLookup() {
        }

        // The mobile task takes precedence over the wifi task
        private TaskRecord findScheduledTask(long time, ConnectionTestState state) {
            TaskManager reportScheduler = RoMonitor.getInstance().getTaskManager();
            TaskRecord wifiTask = (state.getWifiConnected() && reportScheduler.getWifiTask(time) instanceof TaskRecord) ? (TaskRecord) reportScheduler.getWifiTask(time) : null;
            // When mobile is connected, the mobile task is returned even if it is null. For
            // example, with wifi and mobile both connected and only a wifi task scheduled, the
            // result is null.
            return state.getMobileConnected() ? (reportScheduler.getMobileTask(time) instanceof TaskRecord ? (TaskRecord) reportScheduler.getMobileTask(time) : null) : wifiTask;
        }

        /**
         * A null result makes onTrigger fall back to the configured test interval.
         */
        private Long findNextRunTime(long time, ConnectionTestState state) {
            TaskRecord task = findScheduledTask(time, state);
            if (task != null && task.hasExecutionTime()) {
                return task.getExecutionTime();
            }
            return null;
        }

        private boolean hasActiveTask(long time, ConnectionTestState state) {
            TaskRecord task = findScheduledTask(time, state);
            return task != null && task.isActive();
        }
    }


    public static final TestScheduleLookup lookup = new TestScheduleLookup();
    private final String label;

    public ConnectionSetups(RoMonitor coreMediator) {
        this.coreMediator = coreMediator;
        WorkQueue workQueue = new WorkQueue(RoMonitor.getTMConfiguration());
        this.workState = workQueue;
        CoreConfig coreConfig = RoMonitor.getTMConfiguration();
        // Built once here, so later configuration changes do not appear in the label.
        this.label = new JsonBuilder().putInt("v", 11).putString("url", coreConfig.getConntestUrl()).putLong("interval", coreConfig.getConntestIntervalMinutes()).putInt("window", coreConfig.getConntestWindowMinutes()).toString();
        coreMediator.addTag(this);
    }

    private final void storeEvent(MonitoringReportBuilder.EnvPhase phase, long timestamp) {
        // The environment report is keyed by the current wall-clock time, not by the timestamp
        // argument, which only goes into the report.
        JsonBuilder envReport = MonitoringReportBuilder.buildEnvReportWith(phase, timestamp, this.config.getSignalStrength());
        this.config.getConnectionTestEnvironments().put(StorageInfo.getCurrentTimeMillis(), envReport);
    }

    private WorkQueueInputs createTestConfig(ConnectionTestState state) {
        return new WorkQueueInputs(state.getSkipReason(), state.getWifiConnected(), state.getMobileConnected());
    }

    private String buildTestUrl() {
        String conntestUrl = RoMonitor.getTMConfiguration().getConntestUrl();
        return conntestUrl;
    }

    /**
     * Runs after each real test result. It handles only latency scan and traceroute; any other
     * work type is only logged, so a connection test is never started from here.
     */
    private void runNextWork() {
        WorkType nextWork = this.workState.nextWork();
        if (nextWork != null) {
            switch (nextWork) {
                case WORK_LATENCY_SCAN:
                    runLatencyScan();
                    break;
                case WORK_TRACEROUTE:
                    runTraceroute();
                    break;
                default:
                    ApiCallTracker.Companion tracker = ApiCallTracker.companion;
                    tracker.logWithExtra("RO.ConnSetups", "performNextWork", "unexpected work: " + nextWork, tracker.getElapsed());
                    break;
            }
        }
    }

    private void skipConnectionTest(long timestamp) {
        // With PERMISSION_MODULE_DISABLED nothing happens at all: no completion is reported, no
        // event is stored and no result is written.
        if (this.config.getSkipReason() != ConnectionState.PERMISSION_MODULE_DISABLED) {
            this.workState.onWorkCompleted(WorkType.WORK_CONNECTION_TEST_SKIPPED);
            this.storeEvent(MonitoringReportBuilder.EnvPhase.PRE, timestamp);
            // The skipped test is finished with a zeroed result and no network access, and
            // runNextWork is not called afterwards.
            finishTest(timestamp, new HttpConnectionResult(0, 0, 0, 0, 0, 0, 0, null, null, null, null, null, null, 0, 16383, null));
        }
    }

    private void runConnectionTest(long timestamp) {
        // Completion is reported before the fetch runs, so the queue advances even if the thread
        // never delivers a result.
        workState.onWorkCompleted(WorkType.WORK_CONNECTION_TEST);
        storeEvent(MonitoringReportBuilder.EnvPhase.PRE, timestamp);
        // Listening starts here and stops in finishTest, so the signal strength in the report is
        // one seen during the test; clearing it drops the value left from the previous run.
        coreMediator.getActivityMonitor().addSignalListener(this);
        config.clearSignalStrength();

        // An active scheduled task takes priority and requests a delay of 3. Otherwise the
        // permission module's conntest mode is used, and only when one is set.
        boolean hasPending = lookup.hasActiveTask(StorageInfo.getCurrentTimeMillis(), config);
        if (hasPending) {
            coreMediator.scheduleDelayed(3);
        } else if (RoMonitor.getPermissionModule().hasConntestMode()) {
            coreMediator.scheduleDelayed(RoMonitor.getPermissionModule().getConntestMode());
        }
        // ConnectionTestTask calls this lambda on the event scheduler about three seconds after
        // the fetch ends, not on the calling thread.
        ConnectionTestTask task = new ConnectionTestTask(buildTestUrl(), timestamp, (resultTimestamp, result) -> {
            onTestResult(ConnectionSetups.this, resultTimestamp, result);
        });
        new Thread(task).start();
    }

    private static final void onTestResult(ConnectionSetups owner, long timestamp, HttpConnectionResult result) {
        owner.finishTest(timestamp, result);
        owner.runNextWork();
    }

    private void runLatencyScan() {
        // Below API 23 the scan is neither started nor reported as completed to the work queue.
        if (ServiceRegistry.isSdkAtLeast(23)) {
            workState.onWorkCompleted(WorkType.WORK_LATENCY_SCAN);
            try {
                LatencyConfig latencyConfig = RoMonitor.getTMConfiguration().getLatencyScanConfiguration();
                new LatencyScanManager(latencyConfig).startScan();
            } catch (Exception e) {
                Log.e("RO.ConnSetups", "startLatencyScan: start failed", e);
                RoMonitor.logException(e);
            }
        }
    }

    private void runTraceroute() {
        MonitorManager realTimeManager = RoMonitor.getMonitorManager();
        // Without a monitor manager the traceroute is neither started nor marked completed.
        if (realTimeManager != null) {
            workState.onWorkCompleted(WorkType.WORK_TRACEROUTE);
            TraceRouteConfig traceRouteConfig = RoMonitor.getTMConfiguration().getTraceRouteConfiguration();
            TraceRouter traceRouteManager = realTimeManager.getSensorMonitor();
            new TraceRouteWorker(traceRouteConfig, traceRouteManager).start();
        }
    }

    @Override
    public void onSignalStrengthChanged(CellIdentityWrapper roCellLocation, int dbm) {
    }

    @Override
    public void onCellInfoChanged(CellSignalInfo roSignalStrength, int dbm) {
        try {
            // Only samples with the DATA radio type replace the stored strength. Any exception is
            // logged, so the callback itself never throws.
            if (roSignalStrength.hasSampleType(CellInfoSample.RadioType.DATA)) {
                this.config.setSignalStrength(roSignalStrength);
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    @Override
    public String getSignature() {
        return "ConnSetups";
    }

    @Override
    public MonitorInfo.Formatter2 getEntryFormatter() {
        return null;
    }

    public final void finishTest(long timestamp, HttpConnectionResult result) {
        // All steps share one try block, so an exception in any step skips the rest. For example,
        // if reportQosRecord throws, logCellSnapshot is not run.
        try {
            storeEvent(MonitoringReportBuilder.EnvPhase.POST, timestamp);
            this.config.setResult(result);
            // reportQosRecord uses this timestamp to look up the scheduled task, so it must be set
            // before that call.
            this.config.setTaskInitTs(timestamp);
            this.config.setDisplayActive(this.coreMediator.getClock().isScreenOn());
            ConnectionTestState.updateAccessTypePostWithDefaults$default(this.config, false, false, 3, null);
            this.coreMediator.getActivityMonitor().removeSignalListener(this);
            // Persisted so that the next onTrigger reads it back as previousSkipReason.
            app.store.ConnectionTestState.INSTANCE.setConnectionTestLastSkipReason(this.config.getSkipReason());
            reportQosRecord();
            logCellSnapshot(result, timestamp);
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    /**
     * Synchronized against concurrent triggers only; finishTest is not synchronized and runs on
     * the scheduler thread.
     */
    public final synchronized void onTrigger(String trigger) {
        ConnectionTestState connectionTestState = this.config;
        connectionTestState.setTriggerName(trigger);
        connectionTestState.setSkipReason(ConnectionState.NONE);
        connectionTestState.setWifiConnected(NetworkUtils.isWifiConnected());
        connectionTestState.setMobileConnected(NetworkUtils.isCellularNetwork(true));
        connectionTestState.setRoaming(NetworkUtils.isSimDataEnabled());
        connectionTestState.setDozeModeActive(PermissionUtil.isPermissionGrantedApi23());
        connectionTestState.setLightIdleModeActive(PermissionUtil.isApi24Ok());
        connectionTestState.setPreviousExecutionTs(app.store.ConnectionTestState.INSTANCE.getConnectionTestLastExecutionTime2());
        connectionTestState.setPreviousSkipReason(app.store.ConnectionTestState.INSTANCE.getConnectionTestLastSkipReason());
        long now = StorageInfo.getCurrentTimeMillis();
        Long nextRunTime = lookup.findNextRunTime(now, config);
        // With no scheduled time, the configured interval in milliseconds is passed as the next
        // execution time.
        long nextExecutionTime = nextRunTime != null ? nextRunTime.longValue() : RoMonitor.getTMConfiguration().getConntestIntervalMs();
        TimeRelation timeRelation = workState.classifyTime(now, nextExecutionTime);
        // Returning here keeps the freshly set trigger and connectivity fields but runs no work.
        if (timeRelation == TimeRelation.BEFORE) {
            return;
        }
        ConnectionTestState connectionTestState2 = this.config;
        ConnectionStateResolver connectionStateResolver = ConnectionStateResolver.INSTANCE;
        RemoteConfig permissionModule = RoMonitor.getPermissionModule();
        // The arguments are the same readings stored above as mobile, wifi, roaming and doze, so
        // the resolver and the stored state agree.
        connectionTestState2.setSkipReason(connectionStateResolver.resolveConnectionState(permissionModule, NetworkUtils.isCellularNetwork(true), NetworkUtils.isWifiConnected(), NetworkUtils.isSimDataEnabled(), PermissionUtil.isPermissionGrantedApi23(), this.coreMediator.getCollectedData()));
        // Inside the window, doze mode and missing network postpone the test
        if ((this.config.getSkipReason() == ConnectionState.DOZE_MODE || this.config.getSkipReason() == ConnectionState.NO_NETWORK) && timeRelation == TimeRelation.INSIDE) {
            return;
        }
        ServiceStateSnapshot serviceStateSnapshot = this.coreMediator.getCollectedData();
        // The service state is 0 when no snapshot has been collected.
        this.config.setServiceState(serviceStateSnapshot != null ? serviceStateSnapshot.getState() : 0);
        this.config.updateAccessTypePre();
        // The queue is rebuilt from the skip reason and connectivity flags. Only its first item is
        // dispatched here; the rest follows through runNextWork after a real test.
        this.workState.updateWorkQueue(createTestConfig(this.config));
        WorkType nextWork = this.workState.nextWork();
        if (nextWork != null) {
            // No default branch: any other work type is ignored silently.
            switch (nextWork) {
                case WORK_LATENCY_SCAN:
                    runLatencyScan();
                    break;
                case WORK_TRACEROUTE:
                    runTraceroute();
                    break;
                case WORK_CONNECTION_TEST:
                    runConnectionTest(now);
                    break;
                case WORK_CONNECTION_TEST_SKIPPED:
                    skipConnectionTest(now);
                    break;
            }
        }
    }

    private final void logCellSnapshot(HttpConnectionResult result, long timestamp) {
        CellIdentityWrapper cellLocation;
        // A cell identity is read only when the permission module allows cell location; otherwise
        // no operator or cell id is recorded.
        if (RoMonitor.getPermissionModule().isLocationCell()) {
            cellLocation = RoMonitor.getSessionRecord(ServiceRegistry.getSignalProvider());
        }
        else {
            cellLocation = null;
        }
        long roundedTimestamp;
        Location locationProperties = RoMonitor.getLastLocation();
        String locationProvider = "";
        // Only locations younger than two minutes are used
        if (locationProperties != null && StorageInfo.getCurrentTimeMillis() - locationProperties.getTime() < 120000) {
            roundedTimestamp = DataCodec.packCoordinates(locationProperties.getLatitude(), locationProperties.getLongitude());
            String provider = locationProperties.getProvider();
            locationProvider = provider != null ? provider : "";
        }
        else {
            roundedTimestamp = 0;
        }
        ConnectionRecord qosReport = new ConnectionRecord();
        qosReport.timestamp = timestamp;

        String netOperator;
        netOperator = "";
        // The operator code defaults to an empty string when the cell, its operator or its code is
        // missing.
        if (cellLocation != null) {
            NetworkOperatorInfo networkOperator = cellLocation.getOperator();
            if (networkOperator != null)  {
                String mccMnc = networkOperator.getMccMnc();
                if (mccMnc != null) {
                    netOperator = mccMnc;
                }
            }
        }
        qosReport.cellName = netOperator;
        qosReport.cellId = cellLocation != null ? (int) cellLocation.getCellId() : 0;
        qosReport.cellLocation = cellLocation;
        CellSignalInfo signalStrength = this.config.getSignalStrength();
        // The value is -1 when no DATA signal sample arrived during the test.
        qosReport.signalStrength = signalStrength != null ? signalStrength.getSignalLevel() : -1;
        qosReport.locationKey = roundedTimestamp;
        qosReport.provider = locationProvider;
        // WIFI is decided from the pre-test access type; otherwise the network type is read now,
        // when the row is logged.
        qosReport.networkType = this.config.getAccessTypePre() == NetworkType.WIFI ? NetworkTypes.NetworkTypeEnum.WIFI.getCode() : NetworkUtils.getCurrentNetworkType().getValue();
        qosReport.latency = result.getTcpHandshakeDuration();
        qosReport.jitter = result.getErrorCode();
        qosReport.packetLoss = result.getHttpCode();
        MonitoringDatabase config = RoMonitor.getConfiguration();
        // Without a database the record is dropped, and no pruning takes place.
        if (config != null) {
            config.insertNetworkServiceState(qosReport);
            config.deleteOldConnectTests(60);
        }
    }

    private final void reportQosRecord() {
        // The task is looked up at the test start time rather than now, using the connectivity
        // flags captured at trigger time.
        TaskRecord task = lookup.findScheduledTask(this.config.getTaskInitTs(), this.config);
        ConnectionTestReportBuilder reportBuilder = ConnectionTestReportBuilder.INSTANCE;
        ConnectionTestState testState = this.config;
        ServiceStateSnapshot serviceState = this.coreMediator.getCollectedData();
        JsonBuilder qosStats = this.coreMediator.getQosTracker().toReport();
        BatteryInfo batteryInfo = this.coreMediator.getBatteryInfo();
        JsonBuilder connReport = reportBuilder.createReport(testState, serviceState, qosStats, batteryInfo, task);
        // Stored under this class's signature as an object whose single key is "conn".
        this.coreMediator.saveMetadata(getSignature(), new JsonBuilder().putObject("conn", connReport).toString());
    }
}
