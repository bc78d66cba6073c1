/*
 * Central singleton of the monitoring SDK: init creates the single instance, initialize wires its
 * components, and start or stop then drive a lifecycle state machine. The machine calls back
 * onEnter and onExit, which start a session (a MonitorManager, built on the event scheduler),
 * activate it, or stop and drop it. Most static accessors read from the singleton, so they need
 * init, and some need initialize, to have run first. The class also handles pending remote tasks
 * as an upload listener and two alarm ids as a scheduler listener. The expected call order is
 * init, then initialize, then start.
 */
package com.tm.monitoring;

import android.app.ActivityManager;
import android.content.Context;
import android.location.Location;
import android.os.Handler;

import battery.BatteryInfo;
import battery.BatteryInfoProvider;
import app.cellinfo.CellIdentityWrapper;
import com.tm.util.ByteFileStore;
import com.tm.util.DebugLog;
import com.tm.util.MessageStore;
import com.tm.util.MonitoringDatabase;
import com.tm.util.OptInOutHandler;
import com.tm.util.SdkInitializer;
import com.tm.util.SharedMessageBuffer;
import com.ixvoza.ixnebex.runtime.IxneBexService;
import app.config.CdnConfigRepository;
import app.config.ConfigUpdater;
import app.config.CoreConfig;
import app.crypto.KeyCipher;
import app.device.AppOptimizationReporter;
import app.device.ScreenStateHelper;
import event.ROEventListener;
import app.monitor.events.ObserverListener;
import app.monitor.events.TelephonyObservers;
import app.heartbeat.HeartBeatMonitor;
import lifecycle.LifecycleHandler;
import lifecycle.LifecycleListener;
import lifecycle.LifecycleStateMachine;
import location.LocationTracker;
import location.LocationUpdater;
import app.measurement.MeasurementController;
import netinfo.GeoLocator;
import netinfo.StorageInfo;
import ixnebex.IxneBexContext;
import ixnebex.IxneBexException;
import ixnebex.StateListener;
import json.JsonBuilder;
import app.compat.ServiceRegistry;
import app.compat.ServiceRegistryBuilder;
import app.compat.ServiceClasses;
import app.qos.QosTracker;
import app.qos.ServiceStateSnapshot;
import app.monitor.MemoryReporter;
import app.sim.SimInfoMonitor;
import traffic.TotalTraffic;
import platform.api.TelephonyAccess;
import remotetask.RemoteTask;
import remotetask.RemoteTaskStore;
import diag.report.ServerHelper;
import diag.report.UploadListener;
import diag.report.UploadListenerAdapter;
import diag.report.UploadRequest;
import diag.report.UploadResult;
import app.roaming.RoamingDetector;
import app.schedule.Scheduler;
import app.scheduling.Schedulers;
import settings.ConfigScopes;
import config.PermissionChecker;
import settings.PermissionCheckerImpl;
import config.RemoteConfig;
import settings.RemoteConfigStore;
import app.store.AppPrefs;
import app.store.PreferencesHolder;
import app.store.RandomIdStore;
import app.store.TrafficStatsStore;
import monitoring.log.RemoteTaskLogger;
import app.task.ConfigTaskLoader;
import tasks.TaskManager;
import app.monitor.ServiceTraceLogger;
import app.usage.UsageMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class RoMonitor implements LifecycleStateMachine.Listener, UploadListener, Scheduler.Listener {

	/**
	 * Null until startSession2 runs on the event scheduler, and set back to null on entering
	 * INACTIVE; most readers copy it into a local before the null check.
	 */
	protected MonitorManager session;

	/**
	 * Assigned in initialize; the app name and version getters dereference it, so they need
	 * initialize once an instance exists.
	 */
	private AppInfo connectionInfo;

	private final ScreenStateHelper clock = ScreenStateHelper.instance;
	
	private ServiceTraceLogger scheduler;

	private final LocationUpdater locationTracker = new LocationUpdater();

	private final AppOptimizationReporter pendingEvents = new AppOptimizationReporter();

	private final ExceptionCollector errorReporter = new ExceptionCollector();

	final Context appContext;

	private final RemoteConfigStore wifiScanner = new RemoteConfigStore();

	private final KeyCipher telephonyMonitor;

	/**
	 * Added to the event dispatcher in initialize, and routes level changes to onLevelChanged.
	 */
	private final IntPairListener levelChangeHandler = (from, to) -> onLevelChanged(from, to);

	SessionCounters serviceState;

	private final OptInOutHandler timerService;

	private TMEventEngine eventEngine;

	private TelephonyObservers activityMonitor;

	private final RemoteConfig settingsStore;

	private ConfigUpdater dataCollector;

	private String dumpFileName;

	/**
	 * Stays true until initialize computes the real value.
	 */
	private boolean multiProcess = true;

	private final CoreConfig config;

	private final Scheduler alarmScheduler;

	private TaskManager sampleStore;

	private MonitoringDatabase configuration;

	private TaskManager reportRecorder;

	LifecycleHandler stateMachine;

	PermissionChecker connectivityMonitor;

	private final EventDispatcher listenerRegistry = new EventDispatcher();

	private RemoteTaskStore dataFilter;

	/**
	 * Set only by init, on its first call.
	 */
	static RoMonitor instance = null;

	private final RoamingDetector cache = new RoamingDetector();

	/**
	 * Taken with tryLock in start and stop, so a call made while another thread holds the lock is
	 * dropped instead of waiting.
	 */
	private final ReentrantLock lock;

	private final MessageStore tagStore = new MessageStore();

	/**
	 * Null until initialize creates it, so appendMessages needs initialize to have run.
	 */
	private SharedMessageBuffer logBuffer;

	/**
	 * You can query for an instance ROM by calling the below method only after
	 * the RO.Monitor have been initialize.
	 *
	 * @return RoMonitor instance
	 */
	public static RoMonitor getInstance() {
		return instance;
	}

	/**
	 * Called only from init; keeps the application context rather than the passed one, and sets up
	 * shared preferences before the cipher is built.
	 */
	private RoMonitor(final Context context, CoreConfig config) {
		timerService = new OptInOutHandler();
		stateMachine = LifecycleHandler.create(this);
		alarmScheduler = Scheduler.create();
		lock = new ReentrantLock();

		appContext = context.getApplicationContext();
		this.config = config;

		settingsStore = config.getPermissions();
		connectivityMonitor = new PermissionCheckerImpl(context);

		PreferencesHolder.initSharedPreferences(context, config);
		telephonyMonitor = new KeyCipher(context);
	}

	/**
	 * @return uptime in seconds
	 */
	public static long getUptimeSeconds() {
		long now = StorageInfo.getElapsedRealtime();

		long uptime = 0;
		// Integer division truncates, e.g. a session started 125900 ms ago gives 125; the result
		// is 0 without an instance or a session.
		if (null != instance && null != instance.session) {
			uptime = (now - instance.session.getStartTime()) / 1000;
		}
		return uptime;
	}

	/**
	 * Stop component.
	 */
	private void stopServices() {
		// Runs on entering INACTIVE. newReporter reads the session field, so it has to run before
		// session is cleared.
		timerService.optOut();
		newReporter().runScheduled(false);
		session = null;
		alarmScheduler.cancel();
	}

	/**
	 * Logs exception at the SDK level.
	 * @param e exception to log
	 */
	public static void logException(final Exception e) {
		// Any failure while logging is swallowed so this never throws, and nothing is logged
		// before init has run.
		try {
			if (instance != null) {
				SdkInitializer.SdkLog.log(SdkInitializer.SdkLog.LogCategory.ERROR, e.toString());
				DebugLog.logErrorOnly("RO.Monitor", e);
				instance.errorReporter.collect(e);
			}
		} catch (Exception exc) {
			// ignored
		}
	}

	public static MonitoringDatabase getConfiguration(){
		// Null until initialize creates the database.
		return instance.configuration;
	}

	private void startSession() {
		// Runs on entering STARTING. The session is built later on the event scheduler, so callers
		// can still see a null session right after this returns.
		Schedulers.startAll();
		ServerHelper.addListener(this);
		scheduleHourlyAlarm();

		connectivityMonitor.startChecks();

		// create a new session in background
		Schedulers.eventScheduler().post(this::startSession2);
	}

	private void onActive() {
		// Runs on leaving ACTIVE: shuts the session down, stops collection, then shuts down the
		// schedulers that startSession started. The session field itself is not cleared here.
		MonitorManager current = session;
		if(null != current)
			current.shutdown();
		stopCollection();

		Schedulers.shutdownAll();
	}

	private void onHeartbeat() {
		if (HeartBeatMonitor.getInstance() != null) {
			HeartBeatMonitor.getInstance().deactivateIfNeeded();
		}
	}

	public static void logThrowable(Throwable throwable) {
		if (throwable != null) {
			try {
				// Throwables that are not Exceptions are wrapped in a new Exception whose message
				// carries a prefix and the throwable's text.
				if (throwable instanceof Exception) {
					logException((Exception) throwable);
				} else {
					final String message = "RO.caughtError: " + throwable.toString();
					logException(new Exception(message));
				}
			} catch (Exception e) {
				logException(e);
			}
		}
	}

	public static Location getLastLocation() {
		return GeoLocator.getLastKnownLocation();
	}

	public static LifecycleHandler getStateMachine() {
		RoMonitor monitor = instance;
		return monitor != null ? monitor.stateMachine : null;
	}

	private void resetMetadataFiles() {
		// Deletes the metadata, extended metadata and log files, then writeTagHeaders rewrites the
		// stored tags.
		ByteFileStore.deleteFile(appContext, "ro_metadata.dat");
		ByteFileStore.deleteFile(appContext, "ro_extmeta.dat");
		ByteFileStore.deleteFile(appContext, "ro_logs.dat");
		writeTagHeaders();
	}

	public static Location getCurrentLocation() {
		// Returns null unless the remote configuration allows GPS location.
		if (!instance.settingsStore.isLocationGps()) {
			return null;
		}
		return instance.locationTracker.getLastLocation();
	}

	private void sendRequest(UploadRequest request) {
		// A request is dropped silently while no session exists.
		MonitorManager current = session;
		if (current != null) {
			current.processRequest(request);
		}
	}

	public static int getAppVersionCode() {
		RoMonitor monitor = instance;
		// Without an instance this returns 0; the string getters return an empty string.
		return monitor != null ? monitor.connectionInfo.getVersionCode() : 0;
	}

	public static String getAppPackageName() {
		RoMonitor monitor = instance;
		return monitor != null ? monitor.connectionInfo.getPackageName() : "";
	}

	private void scheduleHourlyAlarm() {
		// Repeats every 3600000 ms (one hour); onAlarm recognizes the same id.
		alarmScheduler.scheduleRepeating(10121984, 3600000L);
	}

	public static MonitorManager getSession() {
		// Needs init to have run; it returns null while no session exists.
		return instance.session;
	}

	public static PermissionChecker getPermissionChecker() {
		RoMonitor monitor = instance;
		return monitor != null ? monitor.connectivityMonitor : null;
	}

	private void startLifecycle() {
		// The state machine is started before the runtime service is started and bound.
		stateMachine.onStart();
		startService();
	}

	public static String getAppVersionName() {
		RoMonitor monitor = instance;
		return monitor != null ? monitor.connectionInfo.getVersionName() : "";
	}

	private void startIxneBexService() {
		// Starts the service, then binds to it. IllegalStateException is ignored without logging,
		// and other exceptions are logged.
		try {
			Context context = appContext;
			ServiceClasses classes = ServiceClasses.INSTANCE;
			IxneBexService.start(context, classes.getServiceClass());
			IxneBexService.bind(appContext, classes.getServiceClass());
		} catch (IllegalStateException e) {
			// ignored
		} catch (Exception e) {
			logException(e);
		}
	}

	public static RemoteConfig getRemoteConfig() {
		RoMonitor monitor = instance;
		return monitor != null ? monitor.settingsStore : null;
	}

	private void startService() {
		startIxneBexService();
	}

	public static CellIdentityWrapper getSessionRecord(TelephonyAccess source) {
		// Gives a cell location only when the remote configuration allows cell location; otherwise
		// null.
		if (instance.settingsStore.isLocationCell()) {
			return source.getCellLocation();
		}
		return null;
	}

	private void stopCollection() {
		// activityMonitor is created in initialize and is dereferenced without a check, while the
		// event engine is checked for null.
		activityMonitor.unregister();
		TMEventEngine engine = eventEngine;
		if (engine != null) {
			engine.unregister();
		}
	}

	public static CoreConfig getCoreConfig() {
		RoMonitor monitor = instance;
		return monitor != null ? monitor.config : null;
	}

	public static EventDispatcher getEventDispatcher() {
		return instance.listenerRegistry;
	}

	public static SessionCounters getSessionCounters() {
		return instance.serviceState;
	}

	public static int getConfigVersion() {
		return AppPrefs.getLastVersionCode();
	}

	private void installCrashHandler() {
		// The current default handler is passed into CrashHandler, and the new default is set on a
		// separate thread, so it may take effect only after this returns.
		try {
			Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			CrashHandler crashHandler = new CrashHandler(defaultHandler);
			new Thread(() -> Thread.setDefaultUncaughtExceptionHandler(crashHandler)).start();
		} catch (Exception e) {
			// ignored
		}
	}

	static void appendErrors(StringBuilder builder) {
		RoMonitor monitor = instance;
		if (monitor != null) {
			monitor.errorReporter.dumpTo(builder);
		}
	}

	public static boolean isInitialized() {
		return instance != null;
	}

	static void appendMessages(StringBuilder builder) {
		RoMonitor monitor = instance;
		if (monitor != null) {
			monitor.logBuffer.appendTo(builder);
		}
	}

	public static boolean hasLocationAccess() {
		// Background access alone is enough; foreground access counts only while a session exists
		// and is pending; otherwise false.
		if (!instance.connectivityMonitor.hasBackgroundAccess()) {
			if (instance.connectivityMonitor.hasForegroundAccess()) {
				MonitorManager current = instance.session;
				if (current != null && current.isPending()) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Checks whether other processes of the app are running. Always false from API level 23 on.
	 */
	private boolean detectMultiProcess() {
		int sdkVersion = ServiceRegistry.getSdkVersion();
		if (sdkVersion >= 23) {
			return false;
		}
		// On API 21 and 22 the running processes are inspected: an empty list gives false, a
		// single entry gives true only if its pid differs from this process, more entries give
		// true, and any error gives true. Below 21 the result is true.
		if (ServiceRegistry.getSdkVersion() >= 21) {
			try {
				List processes = ServiceRegistry.getAppInfoProvider().getRunningAppProcesses();
				if (!processes.isEmpty()) {
					if (processes.size() == 1) {
						int myPid = android.os.Process.myPid();
						return ((ActivityManager.RunningAppProcessInfo) processes.get(0)).pid != myPid;
					}
					return true;
				}
				return false;
			} catch (Exception e) {
				logException(e);
				return true;
			}
		}
		return true;
	}

	public static boolean isUserOnlyScope() {
		// False without an instance or without a remote config store.
		RoMonitor monitor = instance;
		return monitor != null && monitor.getRemoteConfigStore() != null
				? instance.getRemoteConfigStore().isScopeEnabled(ConfigScopes.Scope.USER_ONLY) : false;
	}

	public static RoMonitor init(Context context, CoreConfig config) {
		// Only the first call builds the service registry and the instance; later calls return the
		// existing instance and ignore their arguments.
		if (instance == null) {
			new ServiceRegistryBuilder().build(context);
			instance = new RoMonitor(context, config);
		}
		return instance;
	}

	private static void writeRecord(String fileName, String key, byte[] data) {
		// The key is turned into bytes with the platform default charset, and nothing is written
		// when encodeEntry returns null.
		byte[] record = ByteFileStore.encodeEntry(key.getBytes(), data);
		if (record != null) {
			ByteFileStore.writeEntry(record, fileName);
		}
	}

	public static void writeRecordAsync(String fileName, String key, byte[] data) {
		// The write runs on the file scheduler, off the caller's thread.
		Schedulers.fileScheduler().post(() -> writeRecord(fileName, key, data));
	}

	public static Context getContext() {
		return instance.appContext;
	}

	private void onLevelChanged(int from, int to) {
		// Resets only on an upward crossing of 2122: from 2100 to 2122 resets, while 2122 to 2200
		// or 2200 to 2100 does not.
		if (from < 2122 && to >= 2122) {
			resetMetadataFiles();
		}
	}

	public static String getAppName() {
		RoMonitor monitor = instance;
		return monitor != null ? monitor.connectionInfo.getAppName() : "";
	}

	public void startSession2() {
		(session = new MonitorManager(this)).registerListeners();
		session.checkAppUpdate();
		stateMachine.dispatch(LifecycleStateMachine.Event.MONITOR_STARTED);
	}

	private void onActivated() {
		// Runs on entering ACTIVE.
		timerService.recordOptIn();
	}

	public static KeyCipher getKeyCipher() {
		RoMonitor monitor = instance;
		return monitor != null ? monitor.telephonyMonitor : null;
	}

	private void onHeartbeatStarted() {
		HeartBeatMonitor.create(appContext).register();
	}

	public MonitorController newReporter() {
		// Captures the current session and database, and either may still be null.
		return new MonitorController(session, configuration);
	}

	public void sendEvent(TMEvent event) {
		TMEventEngine engine = eventEngine;
		if (engine != null) {
			engine.sendEventToEngine(event);
		}
	}

	public RemoteConfigStore getRemoteConfigStore() {
		return wifiScanner;
	}

	public ScreenStateHelper getScreenStateHelper() {
		return clock;
	}

	public List getOptimizationEntries() {
		// Returns a new empty list when optimization is off; isOptimizationEnabled refreshes the
		// reporter first.
		if (isOptimizationEnabled()) {
			return pendingEvents.getEntries();
		}
		return new ArrayList<>();
	}

	public void addTag(MonitorInfo tag) {
		tagStore.addMessage(tag);
	}

	public ServiceStateSnapshot getServiceStateSnapshot() {
		// Without a session it returns an empty snapshot instead of null.
		MonitorManager current = session;
		if (current != null) {
			return current.getCellInfo();
		}
		return ServiceStateSnapshot.createEmpty();
	}

	public void stopLocationUpdates() {
		locationTracker.removeUpdates();
	}

	public void requestOptOut(IxneBexContext.UserIdResetListener listener) {
		// Once the opt-out upload answers, the random id is reset, opt-in is recorded again, and
		// the listener, if any, is called on the main thread.
		UploadListenerAdapter adapter = new UploadListenerAdapter() {
			@Override
			public void onResponse(UploadResult result) {
				RandomIdStore.reset();
				RoMonitor.this.timerService.recordOptIn();
				if (listener != null) {
					Schedulers.mainScheduler().post(() -> listener.onResult(IxneBexContext.getResult()));
				}
			}
		};
		timerService.optOutWithCallback(adapter);
	}

	public LocationTracker getLocationTracker() {
		MonitorManager current = session;
		if (current != null) {
			return current.getLocationTracker();
		}
		return null;
	}

	public void recordEvent(JsonBuilder info) {
		// Sent as a notification with no response listener; it is dropped while no session exists.
		sendRequest(new UploadRequest().asNotification().setTag(info.toString()));
	}

	public void recordEventWithHandler(JsonBuilder info, UploadListener listener) {
		UploadRequest request = new UploadRequest(listener).asRequest().setTag(info.toString());
		// This object is registered for responses before the request is handed to the session.
		ServerHelper.registerResponseListener(this);
		sendRequest(request);
	}

	public void sendDump(StringBuilder builder) {
		// Starts at a capacity of 50000 chars with the session's upload info, if any, and then the
		// caller's text. It is sent directly through ServerHelper, so a dump goes out even without
		// a session.
		StringBuilder dump = new StringBuilder(50000);
		MonitorManager current = session;
		if (current != null) {
			current.appendUploadInfo(dump);
		}
		StringBuilder combined = dump.append(builder);
		ServerHelper.send(new UploadRequest().asDump().setBody(combined.toString()));
	}

	public MessageStore getTagStore() {
		return tagStore;
	}

	public SharedMessageBuffer getLogBuffer() {
		return logBuffer;
	}

	public void scheduleRebootStart() {
		// One-shot alarm after 40000 ms; onAlarm only traces it.
		alarmScheduler.scheduleOnce(26031989, 40000L);
	}

	public void start(StateListener listener) {
		// When another thread holds the lock, the call does nothing and the listener is not added.
		// The listener is wrapped so it follows the state machine.
		if (lock.tryLock()) {
			try {
				if (listener != null) {
					LifecycleHandler handler = stateMachine;
					handler.addListener(new LifecycleListener(handler, listener));
				}
				timerService.optInIfNotSet();
				startLifecycle();
			} finally {
				lock.unlock();
			}
		}
	}

	public QosTracker getQosTracker() {
		MonitorManager current = session;
		// Refreshes the session's tracker before returning it; without a session a new empty
		// tracker is returned, and it is not kept.
		if (current != null) {
			current.getDataStore().refreshState();
			return current.getDataStore();
		}
		return new QosTracker();
	}

	public void stop(StateListener listener) {
		// Same tryLock rule as start: opts out only if opted in, then deactivates the state
		// machine.
		if (lock.tryLock()) {
			try {
				if (listener != null) {
					LifecycleHandler handler = stateMachine;
					handler.addListener(new LifecycleListener(handler, listener));
				}
				timerService.optOutIfSet();
				stateMachine.onDeactivate();
			} finally {
				lock.unlock();
			}
		}
	}

	public void writeMetadata(String key, String value) {
		// A null key or value is ignored, and the value is stored under the metadata file name.
		if (key != null && value != null) {
			writeRecordAsync("ro_metadata.dat", key, value.getBytes());
		}
	}

	public TelephonyObservers getTelephonyObservers() {
		return activityMonitor;
	}

	public static RoamingDetector getRoamingDetector() {
		return instance.cache;
	}

	public void refreshState() {
		MonitorManager current = session;
		if (current != null) {
			current.getDataStore().refreshState();
		}
	}

	public TaskManager getTaskSource() {
		return sampleStore;
	}

	public void startLocationUpdates(int interval) {
		try {
			// With a session, the updates are removed after 10000 ms on the session's handler;
			// without one they run until stopLocationUpdates. Exceptions are logged, not thrown.
			locationTracker.requestUpdates(interval);
			MonitorManager current = instance.session;
			if (current != null) {
				Handler handler = current.handler;
				handler.postDelayed(locationTracker::removeUpdates, 10000L);
			}
		} catch (Exception e) {
			logException(e);
		}
	}

	@Override
	public void onSuccess(UploadResult result) {}

	@Override
	public void onPendingData(List tasks) {
		// The task store picks the accepted tasks, and the task manager executes only those;
		// afterwards every received task is logged together with whether it was accepted.
		List accepted = dataFilter.receiveTasks(tasks);
		for (RemoteTask task : (List<RemoteTask>) accepted) {
			reportRecorder.execute(task);
		}
		for (RemoteTask task : (List<RemoteTask>) tasks) {
			RemoteTaskLogger.logTask(task, accepted.contains(task));
		}
	}

	@Override
	public void onAlarm(int id) {
		// The hourly id traces the start and marks activity on the session; the reboot id only
		// traces; any other id is ignored.
		if (id == 10121984) {
			getTraceLogger().trace(ServiceTraceLogger.TraceEventType.OnStartFromScheduler);
			MonitorManager current = session;
			if (current != null) {
				current.markActivity();
			}
		} else if (id == 26031989) {
			getTraceLogger().trace(ServiceTraceLogger.TraceEventType.OnStartScheduledAfterReboot);
		}
	}

	@Override
	public void onEnter(LifecycleStateMachine.State state) {
		// STARTING builds the session, ACTIVE records opt-in, INACTIVE stops services, and
		// HEARTBEAT registers a heartbeat monitor; other states do nothing.
		switch (state) {
			case STARTING:
				startSession();
				break;
			case ACTIVE:
				onActivated();
				break;
			case INACTIVE:
				stopServices();
				break;
			case HEARTBEAT:
				onHeartbeatStarted();
				break;
			default:
				break;
		}
	}

	@Override
	public void onFailure(UploadResult result) {}

	public ServiceTraceLogger getTraceLogger() {
		return scheduler;
	}

	@Override
	public void onRetryDelay(long id) {
		// A heartbeat id takes precedence over a remote-config id, and any id claimed by neither
		// goes to the config updater.
		boolean heartbeat = HeartBeatMonitor.handlesAlarm(id);
		boolean remoteConfig = RemoteConfigStore.handlesAlarm(id);
		if (heartbeat) {
			HeartBeatMonitor.onAlarm(id);
		} else if (remoteConfig) {
			wifiScanner.onAlarm(id);
		} else {
			dataCollector.updateFromCache(id);
		}
	}

	public TaskManager getTaskManager() {
		return reportRecorder;
	}

	@Override
	public void onResponse(UploadResult result) {}

	public UsageMonitor getUsageMonitor() {
		MonitorManager current = session;
		if (current != null) {
			return current.getReporter();
		}
		return null;
	}

	@Override
	public void onExit(LifecycleStateMachine.State state) {
		// Leaving ACTIVE shuts down the session and schedulers; leaving HEARTBEAT deactivates the
		// heartbeat monitor if one exists.
		switch (state) {
			case ACTIVE:
				onActive();
				break;
			case HEARTBEAT:
				onHeartbeat();
				break;
			default:
				break;
		}
	}

	@Override
	public void onIgnored() {}

	public CDRData[] getMonitorRecords() {
		// Null without a session.
		MonitorManager current = session;
		if (current != null) {
			return current.getReporter().getRecords();
		}
		return null;
	}

	/**
	 * Throws IxneBexException on an SDK downgrade. Fields assigned before the check keep their
	 * values, and those after it stay unset.
	 */
	public void initialize() {
		// Needs init first: the observer callback below reaches the state machine through the
		// static instance.
		connectionInfo = AppInfo.create(appContext);
		(activityMonitor = new TelephonyObservers(appContext, stateMachine)).register(new ObserverListener() {
			@Override
			public void onActivated() {
				RoMonitor.instance.stateMachine.dispatch(LifecycleStateMachine.Event.ACTIVATE);
			}

			@Override
			public void onDeactivated() {}
		});
		reportRecorder = new TaskManager(new ConfigTaskLoader(config));
		// Both fields point to one TaskManager, which the event engine also receives below.
		sampleStore = reportRecorder;
		scheduler = new ServiceTraceLogger(settingsStore.isTmsTrace(), this);
		listenerRegistry.addListener(timerService);
		alarmScheduler.setListener(this);
		if (SdkVersionTracker.getUpdateType() == SdkVersionTracker.VersionChangeType.DOWNGRADED) {
			String version = SdkVersionTracker.describeVersionChange();
			throw new IxneBexException("Invalid downgrade of IxneBex SDK: " + version + "!");
		}
		// Created only after the downgrade check passes, so after a throw getConfiguration stays
		// null.
		configuration = new MonitoringDatabase(appContext, config);
		serviceState = TrafficStatsStore.loadTrafficStats();
		// E.g. package a.b with version code 7 gives a.b-7.dump.
		dumpFileName = connectionInfo.getPackageName() + "-" + connectionInfo.getVersionCode() + ".dump";
		installCrashHandler();
		eventEngine = new TMEventEngine(sampleStore);
		wifiScanner.load();
		multiProcess = detectMultiProcess();
		logBuffer = new SharedMessageBuffer(appContext);
		dataFilter = new RemoteTaskStore(configuration);
		ConfigUpdater updater = dataCollector = new ConfigUpdater(new CdnConfigRepository(config), appContext, config);
		listenerRegistry.addListener(updater);
		listenerRegistry.addListener(levelChangeHandler);
		// Reached only when every step above completed without throwing.
		SdkVersionTracker.syncVersionIfChanged();
	}

	void writeTagHeaders() {
		// Each stored tag is written asynchronously under the key tag_headers as signature=label#;
		// nothing is written while the metadata file is empty.
		if (!ByteFileStore.isEmpty("ro_metadata.dat")) {
			for (MonitorInfo tag : (List<MonitorInfo>) tagStore.getMessages()) {
				writeMetadata("tag_headers", tag.getSignature() + "=" + tag.getLabel() + "#");
			}
		}
	}

	public void restart() {
		// Unlike start, this takes no lock; it opts in only when no choice is recorded, and
		// schedules the hourly alarm again before starting.
		timerService.optInIfUnknown();
		scheduleHourlyAlarm();
		startLifecycle();
	}

	public void addEventListener(ROEventListener listener) {
		TMEventEngine engine = eventEngine;
		if (engine != null) {
			engine.addListener(listener);
		}
	}

	public boolean isOptimizationEnabled() {
		// Refreshes the reporter each time, so the answer reflects the state at the moment of the
		// call.
		pendingEvents.refresh();
		return pendingEvents.isEnabled();
	}

	public boolean isMultiProcess() {
		return multiProcess;
	}

	public AppOptimizationReporter getOptimizationReporter() {
		return pendingEvents;
	}

	public void shutdown() {
		// Stops collection first, then asks the session, if any, to send its start message.
		stopCollection();
		MonitorManager current = session;
		if (current != null) {
			current.sendStartMessage();
		}
	}

	public BatteryInfo getBatteryInfo() {
		// Without a session it returns an empty battery info instead of null.
		MonitorManager current = session;
		if (current != null) {
			return current.getScreenInfo();
		}
		return BatteryInfoProvider.empty();
	}

	// Names under which callers reach the members above.

	public static RoMonitor create(Context context, CoreConfig config) {
		// Same one-time creation rule as init.
		return init(context, config);
	}

	public static RoMonitor peekInstance() {
		return instance;
	}

	public static RoMonitor requireInstance() {
		// Returns the field as is, like peekInstance.
		return instance;
	}

	public static CoreConfig getConfig() {
		return getCoreConfig();
	}

	public static CoreConfig getTMConfiguration() {
		return getCoreConfig();
	}

	public static RemoteConfig getPermissions() {
		return getRemoteConfig();
	}

	public static RemoteConfig getPermissionModule() {
		return getRemoteConfig();
	}

	public static PermissionChecker getLocationProvider() {
		return getPermissionChecker();
	}

	public static MonitorManager getMonitorManager() {
		return getSession();
	}

	/**
	 * Static and created when the class loads, independent of any instance.
	 */
	private static final OperatorTracker operatorTracker = new OperatorTracker();

	public static OperatorTracker getOperatorTracker() {
		return operatorTracker;
	}

	public static MonitorManager getTmMonitor() {
		return getSession();
	}

	public static MonitorManager getActive() {
		return getSession();
	}

	public static SessionCounters getServiceStateValue() {
		return getSessionCounters();
	}

	public static EventDispatcher getListenerRegistry() {
		return getEventDispatcher();
	}

	public static String getPackageName() {
		return getAppPackageName();
	}

	/**
	 * Stored SDK version code; 0 while none was ever stored.
	 */
	public static int getSdkVersion() {
		// Reads the same stored preference as getConfigVersion.
		return AppPrefs.getLastVersionCode();
	}

	public static Location getValidLocation() {
		return getCurrentLocation();
	}

	public static boolean isConnected() {
		// Returns the location-access result of hasLocationAccess.
		return hasLocationAccess();
	}

	public static boolean isStarted() {
		return isInitialized();
	}

	public static boolean isUserTracking() {
		return isUserOnlyScope();
	}

	public static void saveAsync(String fileName, String key, byte[] data) {
		writeRecordAsync(fileName, key, data);
	}

	public void saveMetadata(String key, String value) {
		writeMetadata(key, value);
	}

	public TelephonyObservers getActivityMonitor() {
		return getTelephonyObservers();
	}

	public TelephonyObservers getROObserver() {
		return getTelephonyObservers();
	}

	public TaskManager getReportRecorder() {
		return getTaskManager();
	}

	public ServiceTraceLogger getScheduler() {
		return getTraceLogger();
	}

	public RoamingDetector getCache() {
		return cache;
	}

	public ScreenStateHelper getClock() {
		return getScreenStateHelper();
	}

	public ServiceStateSnapshot getCollectedData() {
		return getServiceStateSnapshot();
	}

	public BatteryInfo getCollector() {
		return getBatteryInfo();
	}

	public LocationTracker getMeasurements() {
		return getLocationTracker();
	}

	public TotalTraffic getDataSender() {
		// These three accessors return null while no session exists.
		MonitorManager current = session;
		return current != null ? current.getSnapshotStore() : null;
	}

	public MemoryReporter getStatistics() {
		MonitorManager current = session;
		return current != null ? current.getCallTracker() : null;
	}

	public SimInfoMonitor getMeasurementHandler() {
		MonitorManager current = session;
		return current != null ? current.getAppStatsTracker() : null;
	}

	/**
	 * Writes the session's trace and traffic stores out, so readers of the database see the
	 * current figures.
	 */
	public void flushData() {
		MonitorManager current = session;
		if (current != null) {
			current.shutdownStores();
		}
	}

	public void scheduleDelayed(int providerFlags) {
		// The flags value is passed on as the update interval.
		startLocationUpdates(providerFlags);
	}

	public void flushLocations() {
		stopLocationUpdates();
	}

	public void addListener(ROEventListener listener) {
		addEventListener(listener);
	}

	public void scheduleFollowUp() {
		scheduleRebootStart();
	}

	public void runCollection(StateListener listener) {
		start(listener);
	}

	public void runFinalCollection(StateListener listener) {
		stop(listener);
	}

	public void buildDump(StringBuilder builder) {
		sendDump(builder);
	}

	public void resume() {
		// Takes no lock, unlike runCollection.
		restart();
	}

	public void requestState(IxneBexContext.UserIdResetListener listener) {
		// Triggers the opt-out flow, and the listener is called once it finishes.
		requestOptOut(listener);
	}

}
