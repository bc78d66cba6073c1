/*
 * Keeps one process-wide registry of platform access objects. ServiceRegistryBuilder.build creates
 * it through Companion.getOrCreate, and callers read it afterwards through static getters. Each
 * static getter delegates to Companion. Companion fetches the stored instance through
 * requireInstance and then calls a static readX accessor, so every field read throws
 * IllegalStateException until the registry exists. The SDK level and manufacturer come instead
 * from a lazily created DeviceInfo and work before any registry is built. Voice and data variants
 * of the signal and IMS access are derived on each call from default subscription ids reported by
 * the stored SubscriptionAccess.
 */
package app.compat;

import android.content.Context;

import platform.api.AlarmScheduler;
import platform.api.CounterSource;
import platform.api.ConnectivityAccess;
import platform.api.TimeSource;
import platform.api.DefaultDisplayAccess;
import platform.api.DisplayAccess;
import platform.api.IdentitySource;
import platform.api.ImsAccess;
import platform.api.JobSchedulerAccess;
import platform.api.LocationAccess;
import platform.api.NetworkProvider;
import platform.api.NetworkStatsAccess;
import platform.api.PackageStateAccess;
import platform.api.PowerAccess;
import platform.api.ProcessInfoSource;
import platform.api.SensorAccess;
import platform.api.StorageStatsAccess;
import platform.api.SubscriptionAccess;
import platform.api.TelephonyAccess;
import platform.api.TrafficStatsAccess;
import platform.api.ValueLookup;
import platform.api.WifiAccess;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ServiceRegistry {
    /**
     * Written only through setInstance. getOrCreate fills it once when it is null and never
     * replaces an existing value.
     */
    private static ServiceRegistry instance;
    /**
     * Identity source behind getSdkVersion and getManufacturer. It is filled with a DeviceInfo on
     * first use, unless setDeviceInfo has already stored another one.
     */
    private static IdentitySource deviceInfo;
    public static final Companion Companion = new Companion(null);
    /**
     * Each field is copied once from the builder in the constructor and never reassigned. Go by
     * the declared type, not the name: for example, deviceInfoProvider holds the LocationAccess
     * and locationProvider holds the NetworkStatsAccess.
     */
    private final Context context;
    private final WifiAccess dataUsageProvider;
    private final TelephonyAccess signalProvider;
    private final NetworkProvider networkProvider;
    private final SubscriptionAccess networkStateProvider;
    private final CounterSource cellInfoProvider;
    private final ConnectivityAccess connectivityProvider;
    private final AlarmScheduler bandwidthProvider;
    private final PowerAccess simInfoProvider;
    private final LocationAccess deviceInfoProvider;
    private final TrafficStatsAccess storageProvider;
    private final ProcessInfoSource appInfoProvider;
    private final DisplayAccess appProvider;
    private final NetworkStatsAccess locationProvider;
    private final SensorAccess mobileProvider;
    private final DefaultDisplayAccess vpnProvider;
    private final ValueLookup cellularProvider;
    private final JobSchedulerAccess radioProvider;
    private final StorageStatsAccess telephonyProvider;
    private final PackageStateAccess roamingProvider;
    private final ImsAccess dataSessionProvider;
    private final TimeSource timeSource;

    /**
     * Carries the logic behind the static accessors. Most public methods read one stored field of
     * the single instance; the rest handle device identity, subscription-bound providers or
     * creation of the registry.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Public route to the private constructor, used for the static Companion field; the marker
         * argument is ignored.
         */
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Like every field reader below, this throws IllegalStateException from requireInstance if
         * no registry has been created yet.
         */
        public final TimeSource getTimeSource() {
            return ServiceRegistry.readTimeSource(requireInstance());
        }

        public final ConnectivityAccess getConnectivityProvider() {
            return ServiceRegistry.readConnectivity(requireInstance());
        }

        public final ProcessInfoSource getAppInfoProvider() {
            return ServiceRegistry.readAppInfo(requireInstance());
        }

        public final AlarmScheduler getBandwidthProvider() {
            return ServiceRegistry.readBandwidth(requireInstance());
        }

        public final ValueLookup getCellularProvider() {
            return ServiceRegistry.readCellular(requireInstance());
        }

        public final CounterSource getCellInfoProvider() {
            return ServiceRegistry.readCellInfo(requireInstance());
        }

        /**
         * Returns the deviceInfoProvider field, whose type is LocationAccess; the static
         * getDeviceInfoProvider routes here.
         */
        public final LocationAccess getLocationAccess() {
            return ServiceRegistry.readDeviceInfo(requireInstance());
        }

        public final DisplayAccess getAppProvider() {
            return ServiceRegistry.readApp(requireInstance());
        }

        /**
         * Looks up the default voice subscription id on every call and passes it, together with
         * the stored context, to createForSubscription on the stored ImsAccess.
         */
        public final ImsAccess getVoiceDataSessionProvider() {
            return createBandwidthProvider(SubscriptionKind.VOICE);
        }

        public final JobSchedulerAccess getRadioProvider() {
            return ServiceRegistry.readRadio(requireInstance());
        }

        public final PackageStateAccess getRoamingProvider() {
            return ServiceRegistry.readRoaming(requireInstance());
        }

        public final StorageStatsAccess getTelephonyProvider() {
            return ServiceRegistry.readTelephony(requireInstance());
        }

        public final SubscriptionAccess getNetworkStateProvider() {
            return ServiceRegistry.readNetworkState(requireInstance());
        }

        public final TelephonyAccess getSignalProvider() {
            return ServiceRegistry.readSignal(requireInstance());
        }

        /**
         * Derives the signal access for the default data subscription; createSignalProvider
         * decides by API level whether a subscription is applied at all.
         */
        public final TelephonyAccess getDataSignalProvider() {
            return createSignalProvider(SubscriptionKind.DATA);
        }

        /**
         * Creates and caches a DeviceInfo if no identity source was set, so this needs no
         * registry. It returns whatever getIdentifier reports, which is Build.VERSION.SDK_INT for
         * DeviceInfo.
         */
        public final int getSdkVersion() {
            if (ServiceRegistry.getDeviceInfo() == null) {
                ServiceRegistry.setDeviceInfo(new DeviceInfo());
            }
            IdentitySource identity = ServiceRegistry.getDeviceInfo();
            Intrinsics.checkNotNull(identity);
            return identity.getIdentifier();
        }

        /**
         * Uses the same lazy DeviceInfo setup as getSdkVersion and returns the identity name,
         * which is Build.MANUFACTURER for DeviceInfo.
         */
        public final String getManufacturer() {
            if (ServiceRegistry.getDeviceInfo() == null) {
                ServiceRegistry.setDeviceInfo(new DeviceInfo());
            }
            IdentitySource identity = ServiceRegistry.getDeviceInfo();
            Intrinsics.checkNotNull(identity);
            return identity.getName();
        }

        /**
         * Voice counterpart of getDataSignalProvider; VOICE resolves to the general default
         * subscription id rather than the data one.
         */
        public final TelephonyAccess getVoiceSignalProvider() {
            return createSignalProvider(SubscriptionKind.VOICE);
        }

        // Below API 22 the shared telephony access is used without a subscription.
        private final TelephonyAccess createSignalProvider(SubscriptionKind kind) {
            // From API 22 on, the subscription id is resolved on every call and passed to
            // forSubscription. For example, DATA makes SubscriptionAccess return its default data
            // subscription id.
            return getSdkVersion() < 22 ? ServiceRegistry.readSignal(requireInstance()) : ServiceRegistry.readSignal(requireInstance()).forSubscription(getSubscriptionId(kind));
        }

        private final ImsAccess createBandwidthProvider(SubscriptionKind kind) {
            // Unlike createSignalProvider, this applies no API-level check and always passes the
            // stored context and the resolved subscription id to the stored ImsAccess.
            return ServiceRegistry.readDataSession(requireInstance()).createForSubscription(ServiceRegistry.readContext(requireInstance()), getSubscriptionId(kind));
        }

        public final TrafficStatsAccess getStorageProvider() {
            return ServiceRegistry.readStorage(requireInstance());
        }

        public final WifiAccess getDataUsageProvider() {
            return ServiceRegistry.readDataUsage(requireInstance());
        }

        public final DefaultDisplayAccess getVpnProvider() {
            return ServiceRegistry.readVpnProvider(requireInstance());
        }

        /**
         * Compares against getSdkVersion, so the same lazy DeviceInfo applies. For example, on
         * level 29 isSdkAtLeast(28) is true and isSdkAtLeast(30) is false.
         */
        public final boolean isSdkAtLeast(int level) {
            return getSdkVersion() >= level;
        }

        public final NetworkStatsAccess getLocationProvider() {
            return ServiceRegistry.readLocation(requireInstance());
        }

        public final SensorAccess getMobileProvider() {
            return ServiceRegistry.readMobile(requireInstance());
        }

        public final PowerAccess getSimInfoProvider() {
            return ServiceRegistry.readSimInfo(requireInstance());
        }

        /**
         * Builds the registry from the builder only when none exists. Later calls return the
         * existing instance and never read the builder beyond the null check. If the constructor
         * throws because a builder value is null, instance stays null and a later call can try
         * again.
         */
        public final ServiceRegistry getOrCreate(ServiceRegistryBuilder builder) {
            Intrinsics.checkNotNullParameter(builder, "builder");
            if (ServiceRegistry.getInstance() == null) {
                ServiceRegistry.setInstance(new ServiceRegistry(builder, null));
            }
            ServiceRegistry instance = ServiceRegistry.getInstance();
            if (instance != null) {
                return instance;
            }
            throw new IllegalStateException("Required value was null.");
        }

        /**
         * Single access point for the stored registry. Every field reader in Companion goes
         * through it, so none of them can return a value before getOrCreate has succeeded.
         */
        private final ServiceRegistry requireInstance() {
            ServiceRegistry instance = ServiceRegistry.getInstance();
            if (instance != null) {
                return instance;
            }
            throw new IllegalStateException("Required value was null.");
        }

        /**
         * Maps the kind to a subscription id. NONE gives -1 without any lookup. DATA gives the
         * default data subscription id, and VOICE, the remaining case, gives the default
         * subscription id, both taken from the stored SubscriptionAccess.
         */
        private final int getSubscriptionId(SubscriptionKind subscriptionKind) {
            if (subscriptionKind == SubscriptionKind.NONE)
                return -1;
            else if (subscriptionKind == SubscriptionKind.DATA)
                return getNetworkStateProvider().getDefaultDataSubscriptionId();
            else
                return getNetworkStateProvider().getDefaultSubscriptionId();
        }
    }

    /**
     * Lets Companion reach the private constructor; the marker argument is ignored.
     */
    public ServiceRegistry(ServiceRegistryBuilder builder, DefaultConstructorMarker $constructor_marker) {
        this(builder);
    }

    /**
     * Copies each value from the builder in a fixed order, context first and timeSource last, and
     * throws IllegalStateException at the first null. No partly built registry is ever stored,
     * because setInstance only runs after this returns. A builder whose build has not run fails at
     * the context check.
     */
    private ServiceRegistry(ServiceRegistryBuilder builder) {
        Context context = builder.getContext();
        if (context == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.context = context;
        WifiAccess dataUsageProvider = builder.getDataUsageProvider();
        if (dataUsageProvider == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.dataUsageProvider = dataUsageProvider;
        TelephonyAccess signalProvider = builder.getSignalProvider();
        if (signalProvider == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.signalProvider = signalProvider;
        NetworkProvider networkProvider = builder.getNetworkProvider();
        if (networkProvider == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.networkProvider = networkProvider;
        SubscriptionAccess networkStateProvider = builder.getNetworkStateProvider();
        if (networkStateProvider == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.networkStateProvider = networkStateProvider;
        CounterSource cellInfoProvider = builder.getCellInfoProvider();
        if (cellInfoProvider == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.cellInfoProvider = cellInfoProvider;
        ConnectivityAccess connectivityProvider = builder.getConnectivityProvider();
        if (connectivityProvider == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.connectivityProvider = connectivityProvider;
        AlarmScheduler bandwidthProvider = builder.getBandwidthProvider();
        if (bandwidthProvider == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.bandwidthProvider = bandwidthProvider;
        PowerAccess simInfoProvider = builder.getSimInfoProvider();
        if (simInfoProvider == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.simInfoProvider = simInfoProvider;
        LocationAccess deviceInfoProvider = builder.getDeviceInfoProvider();
        if (deviceInfoProvider == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.deviceInfoProvider = deviceInfoProvider;
        TrafficStatsAccess storageProvider = builder.getStorageProvider();
        if (storageProvider == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.storageProvider = storageProvider;
        ProcessInfoSource appInfoProvider = builder.getAppInfoProvider();
        if (appInfoProvider == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.appInfoProvider = appInfoProvider;
        DisplayAccess appProvider = builder.getAppProvider();
        if (appProvider == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.appProvider = appProvider;
        NetworkStatsAccess locationProvider = builder.getLocationProvider();
        if (locationProvider == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.locationProvider = locationProvider;
        SensorAccess mobileProvider = builder.getMobileProvider();
        if (mobileProvider == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.mobileProvider = mobileProvider;
        DefaultDisplayAccess vpnProvider = builder.getVpnProvider();
        if (vpnProvider == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.vpnProvider = vpnProvider;
        ValueLookup cellularProvider = builder.getCellularProvider();
        if (cellularProvider == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.cellularProvider = cellularProvider;
        JobSchedulerAccess radioProvider = builder.getRadioProvider();
        if (radioProvider == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.radioProvider = radioProvider;
        StorageStatsAccess telephonyProvider = builder.getTelephonyProvider();
        if (telephonyProvider == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.telephonyProvider = telephonyProvider;
        PackageStateAccess roamingProvider = builder.getRoamingProvider();
        if (roamingProvider == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.roamingProvider = roamingProvider;
        ImsAccess dataSessionProvider = builder.getDataSessionProvider();
        if (dataSessionProvider == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.dataSessionProvider = dataSessionProvider;
        TimeSource timeSource = builder.getTimeSource();
        if (timeSource == null) {
            throw new IllegalStateException("Required value was null.");
        }
        this.timeSource = timeSource;
    }

    /**
     * The static readX accessors take the instance explicitly so Companion can read private
     * fields; they do no null check of their own.
     */
    public static final ConnectivityAccess readConnectivity(ServiceRegistry $this) {
        return $this.connectivityProvider;
    }

    public static final TimeSource readTimeSource(ServiceRegistry $this) {
        return $this.timeSource;
    }

    public static final ProcessInfoSource readAppInfo(ServiceRegistry serviceRegistry) {
        return serviceRegistry.appInfoProvider;
    }

    public static final AlarmScheduler readBandwidth(ServiceRegistry serviceRegistry) {
        return serviceRegistry.bandwidthProvider;
    }

    public static final ValueLookup readCellular(ServiceRegistry serviceRegistry) {
        return serviceRegistry.cellularProvider;
    }

    public static final CounterSource readCellInfo(ServiceRegistry serviceRegistry) {
        return serviceRegistry.cellInfoProvider;
    }

    public static final LocationAccess readDeviceInfo(ServiceRegistry serviceRegistry) {
        return serviceRegistry.deviceInfoProvider;
    }

    public static final DisplayAccess readApp(ServiceRegistry serviceRegistry) {
        return serviceRegistry.appProvider;
    }

    public static final JobSchedulerAccess readRadio(ServiceRegistry serviceRegistry) {
        return serviceRegistry.radioProvider;
    }

    public static final PackageStateAccess readRoaming(ServiceRegistry serviceRegistry) {
        return serviceRegistry.roamingProvider;
    }

    public static final StorageStatsAccess readTelephony(ServiceRegistry serviceRegistry) {
        return serviceRegistry.telephonyProvider;
    }

    public static final SubscriptionAccess readNetworkState(ServiceRegistry serviceRegistry) {
        return serviceRegistry.networkStateProvider;
    }

    public static final TelephonyAccess readSignal(ServiceRegistry serviceRegistry) {
        return serviceRegistry.signalProvider;
    }

    public static final ImsAccess readDataSession(ServiceRegistry serviceRegistry) {
        return serviceRegistry.dataSessionProvider;
    }

    public static final Context readContext(ServiceRegistry serviceRegistry) {
        return serviceRegistry.context;
    }

    public static final NetworkStatsAccess readLocation(ServiceRegistry serviceRegistry) {
        return serviceRegistry.locationProvider;
    }

    public static final SensorAccess readMobile(ServiceRegistry serviceRegistry) {
        return serviceRegistry.mobileProvider;
    }

    public static final PowerAccess readSimInfo(ServiceRegistry serviceRegistry) {
        return serviceRegistry.simInfoProvider;
    }

    public static final TrafficStatsAccess readStorage(ServiceRegistry serviceRegistry) {
        return serviceRegistry.storageProvider;
    }

    public static final WifiAccess readDataUsage(ServiceRegistry serviceRegistry) {
        return serviceRegistry.dataUsageProvider;
    }

    public static final DefaultDisplayAccess readVpnProvider(ServiceRegistry serviceRegistry) {
        return serviceRegistry.vpnProvider;
    }

    /**
     * Returns null before the first successful getOrCreate; the Companion getters use
     * requireInstance instead and throw in that case.
     */
    public static final ServiceRegistry getInstance() {
        return instance;
    }

    /**
     * Returns null until getSdkVersion, getManufacturer or setDeviceInfo has stored a value.
     */
    public static final IdentitySource getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * The static getters from here on forward to Companion, so they share its requireInstance
     * check and its lazy device identity.
     */
    public static final AlarmScheduler getBandwidthProvider() {
        return Companion.getBandwidthProvider();
    }

    public static final ValueLookup getCellularProvider() {
        return Companion.getCellularProvider();
    }

    public static final CounterSource getCellInfoProvider() {
        return Companion.getCellInfoProvider();
    }

    public static final TimeSource getTimeSource() {
        return Companion.getTimeSource();
    }

    public static final ConnectivityAccess getConnectivityProvider() {
        return Companion.getConnectivityProvider();
    }

    public static final DisplayAccess getAppProvider() {
        return Companion.getAppProvider();
    }

    public static final JobSchedulerAccess getRadioProvider() {
        return Companion.getRadioProvider();
    }

    public static final NetworkStatsAccess getLocationProvider() {
        return Companion.getLocationProvider();
    }

    public static final PackageStateAccess getRoamingProvider() {
        return Companion.getRoamingProvider();
    }

    public static final PowerAccess getSimInfoProvider() {
        return Companion.getSimInfoProvider();
    }

    public static final SensorAccess getMobileProvider() {
        return Companion.getMobileProvider();
    }

    public static final StorageStatsAccess getTelephonyProvider() {
        return Companion.getTelephonyProvider();
    }

    public static final SubscriptionAccess getNetworkStateProvider() {
        return Companion.getNetworkStateProvider();
    }

    public static final TelephonyAccess getSignalProvider() {
        return Companion.getSignalProvider();
    }

    public static final TrafficStatsAccess getStorageProvider() {
        return Companion.getStorageProvider();
    }

    public static final WifiAccess getDataUsageProvider() {
        return Companion.getDataUsageProvider();
    }

    public static final boolean isSdkAtLeast(int level) {
        return Companion.isSdkAtLeast(level);
    }

    public static final int getSdkVersion() {
        return Companion.getSdkVersion();
    }

    /**
     * Replacing the identity source changes what getSdkVersion, isSdkAtLeast and getManufacturer
     * report afterwards, including the API-level choice in createSignalProvider.
     */
    public static final void setDeviceInfo(IdentitySource iDeviceInfo) {
        deviceInfo = iDeviceInfo;
    }

    public static final ProcessInfoSource getAppInfoProvider() {
        return Companion.getAppInfoProvider();
    }

    public static final TelephonyAccess getDataSignalProvider() {
        return Companion.getDataSignalProvider();
    }

    public static final TelephonyAccess getVoiceSignalProvider() {
        return Companion.getVoiceSignalProvider();
    }

    /**
     * Forwards to Companion.getLocationAccess, which returns the deviceInfoProvider field.
     */
    public static final LocationAccess getDeviceInfoProvider() {
        return Companion.getLocationAccess();
    }

    /**
     * Overwrites the stored registry directly; getOrCreate calls this only while the field is
     * null.
     */
    public static final void setInstance(ServiceRegistry serviceRegistry) {
        instance = serviceRegistry;
    }

    /**
     * Selects which default subscription id getSubscriptionId looks up; NONE maps to -1.
     */
    private enum SubscriptionKind {
        NONE,
        VOICE,
        DATA
    }
}
