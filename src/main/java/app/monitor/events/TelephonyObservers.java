/*
 * Central hub that owns every event observer of the monitor and routes each listener type to one
 * of them. The constructor builds the broadcast-driven and polling observers directly and gets the
 * telephony ones from TelephonyObserverFactory, passing this hub in. Callers add and remove
 * listeners through typed methods and aliases, and each call reaches that observer's add or
 * remove, where first- and last-listener hooks start and stop the underlying source. clearAll
 * empties them all, and register wraps an ObserverListener into a single SpeedListener bridge.
 */
package app.monitor.events;

import android.content.Context;

import lifecycle.LifecycleHandler;

public class TelephonyObservers {

    /**
     * From createCellInfoObservable; holds CellInfoListener instances.
     */
    private final Observable2 cellSignalObserver;
    /**
     * From createDataConnectionObservable; holds the DataConnectionListener instances added by
     * addDataConnectionListener and addCellListener.
     */
    private final Observable2 callStateObserver;
    /**
     * From createCallObservable; holds CallDisconnectListener instances.
     */
    private final Observable2 cellObserver;
    /**
     * From createCellLocationObservable; holds CellLocationListener instances.
     */
    private final Observable2 phoneStateObserver;
    /**
     * From createCellListObservable and possibly null; every use checks for null first, so
     * CellListListener calls are skipped when it is absent.
     */
    private final Observable2 radioObserver;
    /**
     * From createSignalObservable; holds the SignalListener instances from addSignalListener and
     * its aliases.
     */
    private final Observable2 serviceStateObserver;
    /**
     * From createSignalStrengthObservable; holds SignalStrengthListener instances.
     */
    private final Observable2 simObserver;
    /**
     * From createDataActivityObservable; holds DataActivityListener instances.
     */
    private final Observable2 dataObserver;
    /**
     * From createServiceStateObservable; holds ServiceStateListener instances.
     */
    private final Observable2 physicalChannelObserver;
    private final WifiStateReceiver wifiStateReceiver;
    private final RestrictBackgroundReceiver restrictBackgroundReceiver;
    /**
     * Holds RefreshNotifier instances; once added through addRefreshNotifier, they leave only
     * through clearAll.
     */
    private final SubscriptionChangeObserver subscriptionObserver;
    private final PowerSaveObserver powerSaveObserver;
    private final PollingMonitor pollingMonitor;
    private final ScreenStateMonitor screenStateMonitor;
    private final RadioTechObserver radioTechObserver;
    private final BatteryObserver batteryObserver;
    /**
     * From createPreciseDataObservable; holds DataConnectionListener2 instances.
     */
    private final Observable2 dataConnectionObserver;
    /**
     * Holds ThroughputListener instances and is emptied by clear() rather than clearListeners().
     */
    private final SpeedometerTracker speedometerTracker;

    private final PackageChangeReceiver packageChangeReceiver;
    private final ForegroundTracker foregroundTracker;
    /**
     * Holds SpeedListener instances, including the bridge created by register(ObserverListener).
     */
    private final BatteryAwareMonitor batteryAwareMonitor;
    /**
     * Holds RefreshListener instances; clearAll does not touch it.
     */
    private final RefreshDispatcher refreshDispatcher;
    /**
     * The one bridge created by register(ObserverListener), or null when none is registered.
     */
    private SpeedListener observerBridge;


    /**
     * Removes from batteryAwareMonitor, the same observer that holds the register bridge.
     */
    public void removeSpeedListener(SpeedListener listener) {
        this.batteryAwareMonitor.removeListener(listener);
    }


    public void removeForegroundListener(ForegroundListener listener) {
        this.foregroundTracker.removeListener(listener);
    }

    public void removePackageListener(PackageListener listener) {
        this.packageChangeReceiver.removeListener(listener);
    }

    public void removeIntListener(IntListener listener) {
        this.pollingMonitor.removeListener(listener);
    }

    public void removeBatteryListener(BatteryListener listener) {
        this.batteryObserver.removeListener(listener);
    }

    /**
     * CallDisconnectListener instances live in cellObserver, matching addCallDisconnectListener.
     */
    public void removeCallDisconnectListener(CallDisconnectListener listener) {
        this.cellObserver.removeListener(listener);
    }

    /**
     * SignalListener instances live in serviceStateObserver, matching addSignalListener.
     */
    public void removeSignalListener(SignalListener listener) {
        this.serviceStateObserver.removeListener(listener);
    }

    void removeCellLocationListener(CellLocationListener listener) {
        this.phoneStateObserver.removeListener(listener);
    }

    public void removeDataActivityListener(DataActivityListener listener) {
        this.dataObserver.removeListener(listener);
    }

    /**
     * DataConnectionListener instances live in callStateObserver, so this also undoes
     * addCellListener.
     */
    public void removeDataConnectionListener(DataConnectionListener listener) {
        this.callStateObserver.removeListener(listener);
    }

    public void removeScreenStateListener(ScreenStateListener listener) {
        this.screenStateMonitor.removeListener(listener);
    }

    public void removePowerStateListener(PowerStateListener listener) {
        this.powerSaveObserver.removeListener(listener);
    }

    public void removeRadioTechListener(RadioTechListener listener) {
        this.radioTechObserver.removeListener(listener);
    }

    /**
     * ServiceStateListener instances live in physicalChannelObserver, the observable built by
     * createServiceStateObservable.
     */
    public void removeServiceStateListener(ServiceStateListener listener) {
        this.physicalChannelObserver.removeListener(listener);
    }

    /**
     * SignalStrengthListener instances live in simObserver.
     */
    void removeSignalStrengthListener(SignalStrengthListener listener) {
        this.simObserver.removeListener(listener);
    }

    public void removeWifiListener(WifiListener listener) {
        this.wifiStateReceiver.removeListener(listener);
    }

    /**
     * For observers built on ObservableBase, such as powerSaveObserver and batteryObserver,
     * clearListeners runs the last-listener hook even on an empty list, so their receivers are
     * unregistered either way.
     */
    public void clearAll() {
        this.simObserver.clearListeners();
        this.serviceStateObserver.clearListeners();
        this.wifiStateReceiver.clearListeners();
        this.subscriptionObserver.clearListeners();
        this.pollingMonitor.clearListeners();
        this.dataObserver.clearListeners();
        this.phoneStateObserver.clearListeners();
        this.powerSaveObserver.clearListeners();
        this.batteryObserver.clearListeners();
        this.screenStateMonitor.clearListeners();
        // radioTechObserver's hook removes it from the signal, battery and screen observers of
        // RoMonitor's activity monitor.
        this.radioTechObserver.clearListeners();
        this.callStateObserver.clearListeners();
        this.packageChangeReceiver.clearListeners();
        this.restrictBackgroundReceiver.clearListeners();
        this.physicalChannelObserver.clearListeners();
        this.cellObserver.clearListeners();
        this.foregroundTracker.clearListeners();
        this.batteryAwareMonitor.clearListeners();
        this.dataConnectionObserver.clearListeners();
        this.cellSignalObserver.clearListeners();
        Observable2 observable = this.radioObserver;
        if (observable != null) {
            observable.clearListeners();
        }
        // speedometerTracker is emptied with its own clear(); refreshDispatcher and the
        // observerBridge field keep their contents.
        this.speedometerTracker.clear();
    }

    public RefreshDispatcher getUpdater(){
        return this.refreshDispatcher;
    }

    public SpeedometerTracker getSpeedometer(){
        return this.speedometerTracker;
    }

    /**
     * Feeds the listener from batteryAwareMonitor: a resume request reaches onActivated, a pause
     * request onDeactivated. unregister() removes it again.
     */
    public void register(final ObserverListener listener) {
        // Dropping any earlier bridge first keeps at most one bridge in batteryAwareMonitor, so a
        // second register call replaces the first ObserverListener.
        unregister();
        this.observerBridge = new SpeedListener() {
            @Override
            public void onStart() {
                listener.onDeactivated();
            }

            @Override
            public void onStop() {
                listener.onActivated();
            }
        };
        this.batteryAwareMonitor.addListener(this.observerBridge);
    }

    /**
     * Has no effect when no bridge exists, so it may be called repeatedly or before register.
     */
    public void unregister() {
        if (this.observerBridge != null) {
            this.batteryAwareMonitor.removeListener(this.observerBridge);
            this.observerBridge = null;
        }
    }

    /**
     * register, addListener and the other short names below are aliases that only forward to the
     * typed add and remove methods.
     */
    public void register(SignalListener listener) {
        addSignalListener(listener);
    }

    public void unregister(SignalListener listener) {
        removeSignalListener(listener);
    }

    public void addListener(SignalListener listener) {
        addSignalListener(listener);
    }

    public void addListener(DataActivityListener listener) {
        addDataActivityListener(listener);
    }

    public void addListener(WifiListener listener) {
        addWifiListener(listener);
    }

    /**
     * Removes the listener from every observable of a listener type it implements that holds it.
     * Observables that do not hold it are left alone, so their sources stay as they are.
     */
    public void removeListener(Object listener) {
        // Only these five listener types are checked. A WifiListener that also implements
        // SignalListener but was added only with addWifiListener is removed only from
        // wifiStateReceiver. Types such as BatteryListener need their own remove method.
        if (listener instanceof SignalListener && this.serviceStateObserver.getListeners().contains(listener)) {
            removeSignalListener((SignalListener) listener);
        }
        if (listener instanceof DataActivityListener && this.dataObserver.getListeners().contains(listener)) {
            removeDataActivityListener((DataActivityListener) listener);
        }
        if (listener instanceof WifiListener && this.wifiStateReceiver.getListeners().contains(listener)) {
            removeWifiListener((WifiListener) listener);
        }
        if (listener instanceof DataConnectionListener && this.callStateObserver.getListeners().contains(listener)) {
            removeDataConnectionListener((DataConnectionListener) listener);
        }
        if (listener instanceof DataConnectionListener2 && this.dataConnectionObserver.getListeners().contains(listener)) {
            // DataConnectionListener2 is removed by calling the observable directly.
            this.dataConnectionObserver.removeListener(listener);
        }
    }

    public void addPowerListener(PowerStateListener listener) {
        addPowerStateListener(listener);
    }

    public void addRadioListener(RadioTechListener listener) {
        addRadioTechListener(listener);
    }

    public void addScreenListener(ScreenStateListener listener) {
        addScreenStateListener(listener);
    }

    /**
     * Data connection state changes, the same observable as addDataConnectionListener.
     */
    public void addCellListener(DataConnectionListener listener) {
        addDataConnectionListener(listener);
    }

    public void removeCellListener(DataConnectionListener listener) {
        removeDataConnectionListener(listener);
    }

    public void registerCallListener(CallDisconnectListener listener) {
        addCallDisconnectListener(listener);
    }

    public void unregisterCallListener(CallDisconnectListener listener) {
        removeCallDisconnectListener(listener);
    }

    /**
     * Data-saver changes, delivered through the background-restriction receiver.
     */
    public void addPowerSaveListener(PowerSaveListener listener) {
        // PowerSaveListener must be a RestrictBackgroundListener for this call to type-check, and
        // restrictBackgroundReceiver is what holds it.
        addRestrictBackgroundListener(listener);
    }

    public void addSpeedListener(SpeedListener listener) {
        this.batteryAwareMonitor.addListener(listener);
    }

    public void addCellListListener(CellListListener listener) {
        // Without a cell list observable the listener is dropped without notice, and
        // removeCellListListener likewise does nothing.
        Observable2 observable = this.radioObserver;
        if (observable != null) {
            observable.addListener(listener);
        }

    }

    public void removeCellListListener(CellListListener listener) {
        Observable2 observable = this.radioObserver;
        if (observable != null) {
            observable.removeListener(listener);
        }
    }

    public void addForegroundListener(ForegroundListener listener) {
        this.foregroundTracker.addListener(listener);
    }

    public void addPackageListener(PackageListener listener) {
        this.packageChangeReceiver.addListener(listener);
    }

    public void addIntListener(IntListener listener) {
        this.pollingMonitor.addListener(listener);
    }

    public void addBatteryListener(BatteryListener listener) {
        this.batteryObserver.addListener(listener);
    }

    public void addCallDisconnectListener(CallDisconnectListener listener) {
        // CallDisconnectListener goes to cellObserver, the observable from createCallObservable.
        this.cellObserver.addListener(listener);
    }

    public void addSignalListener(SignalListener listener) {
        // SignalListener goes to serviceStateObserver, the observable from createSignalObservable;
        // RadioTechObserver subscribes here when RoMonitor's activity monitor is this hub.
        this.serviceStateObserver.addListener(listener);
    }

    void addCellLocationListener(CellLocationListener listener) {
        this.phoneStateObserver.addListener(listener);
    }

    public void addDataActivityListener(DataActivityListener listener) {
        this.dataObserver.addListener(listener);
    }

    public void addDataConnectionListener(DataConnectionListener listener) {
        // DataConnectionListener goes to callStateObserver, built by
        // createDataConnectionObservable.
        this.callStateObserver.addListener(listener);
    }

    public void addRestrictBackgroundListener(RestrictBackgroundListener listener) {
        this.restrictBackgroundReceiver.addListener(listener);
    }

    public void addCellInfoListener(CellInfoListener listener) {
        this.cellSignalObserver.addListener(listener);
    }

    public void removeCellInfoListener(CellInfoListener listener) {
        this.cellSignalObserver.removeListener(listener);
    }

    public void addScreenStateListener(ScreenStateListener listener) {
        this.screenStateMonitor.addListener(listener);
    }

    public void addDataConnectionListener2(DataConnectionListener2 listener) {
        // DataConnectionListener2 goes to dataConnectionObserver from createPreciseDataObservable;
        // removeListener(Object) takes it out again.
        this.dataConnectionObserver.addListener(listener);
    }

    public void addPowerStateListener(PowerStateListener listener) {
        this.powerSaveObserver.addListener(listener);
    }

    public void addRadioTechListener(RadioTechListener listener) {
        this.radioTechObserver.addListener(listener);
    }

    public void addServiceStateListener(ServiceStateListener listener) {
        // ServiceStateListener goes to physicalChannelObserver, which createServiceStateObservable
        // built.
        this.physicalChannelObserver.addListener(listener);
    }

    void addSignalStrengthListener(SignalStrengthListener listener) {
        // SignalStrengthListener goes to simObserver from createSignalStrengthObservable; this
        // method is package-private like addCellLocationListener.
        this.simObserver.addListener(listener);
    }

    public void addRefreshListener(RefreshListener listener) {
        this.refreshDispatcher.addListener(listener);
    }

    public void addRefreshNotifier(RefreshNotifier listener) {
        // RefreshNotifier goes to subscriptionObserver, not to refreshDispatcher.
        this.subscriptionObserver.addListener(listener);
    }

    public void addWifiListener(WifiListener listener) {
        this.wifiStateReceiver.addListener(listener);
    }

    /**
     * ThroughputListener goes to speedometerTracker, which is also reachable through
     * getSpeedometer.
     */
    public void addThroughputListener(ThroughputListener listener) {this.speedometerTracker.addListener(listener);}

    public TelephonyObservers(Context context, LifecycleHandler handler) {
        super();
        // Broadcast-driven observers receive the Context, and batteryAwareMonitor also receives
        // the LifecycleHandler; PowerSaveObserver and BatteryObserver register their receivers
        // only when their first listener arrives.
        this.wifiStateReceiver = new WifiStateReceiver(context);
        this.subscriptionObserver = new SubscriptionChangeObserver();
        this.pollingMonitor = new PollingMonitor();
        this.powerSaveObserver = new PowerSaveObserver(context);
        this.batteryObserver = new BatteryObserver(context);
        this.screenStateMonitor = new ScreenStateMonitor(context);
        this.radioTechObserver = new RadioTechObserver();
        this.packageChangeReceiver = new PackageChangeReceiver(context);
        this.restrictBackgroundReceiver = new RestrictBackgroundReceiver(context);
        this.foregroundTracker = new ForegroundTracker();
        this.refreshDispatcher = new RefreshDispatcher();
        this.batteryAwareMonitor = new BatteryAwareMonitor(context, handler);
        // Each factory receives this hub while the constructor is still running, so
        // speedometerTracker, which is assigned last, is still null at that point.
        this.serviceStateObserver = TelephonyObserverFactory.createSignalObservable(this);
        this.simObserver = TelephonyObserverFactory.createSignalStrengthObservable(this);
        this.dataObserver = TelephonyObserverFactory.createDataActivityObservable(this);
        this.phoneStateObserver = TelephonyObserverFactory.createCellLocationObservable(this);
        this.callStateObserver = TelephonyObserverFactory.createDataConnectionObservable(this);
        this.physicalChannelObserver = TelephonyObserverFactory.createServiceStateObservable(this);
        this.cellObserver = TelephonyObserverFactory.createCallObservable(this);
        this.dataConnectionObserver = TelephonyObserverFactory.createPreciseDataObservable(this);
        this.cellSignalObserver = TelephonyObserverFactory.createCellInfoObservable(this);
        // may be null where cell list updates are not available
        this.radioObserver = TelephonyObserverFactory.createCellListObservable(this);
        this.speedometerTracker = new SpeedometerTracker();
    }
}
