/*
 * Creates the concrete, context-bound implementation of each platform access interface and hands
 * itself to ServiceRegistry.Companion.getOrCreate, which reads the objects back through the
 * getters here. All getters return null until build has run, and the registry constructor rejects
 * any null value. build overwrites every field on each call. Once a registry exists, however,
 * getOrCreate returns that registry, so objects made by a later build are not used by it.
 */
package app.compat;

import android.content.Context;
import android.telephony.SubscriptionManager;

import platform.api.AlarmScheduler;
import platform.api.ConnectivityAccess;
import platform.api.CounterSource;
import platform.api.TimeSource;
import platform.api.DefaultDisplayAccess;
import platform.api.DisplayAccess;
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

public final class ServiceRegistryBuilder {
    public static final Companion Companion = new Companion(null);
    private Context context;
    private TimeSource timeSource;
    private WifiAccess dataUsageProvider;
    private TelephonyAccess signalProvider;
    private NetworkProvider networkProvider;
    private SubscriptionAccess networkStateProvider;
    private CounterSource cellInfoProvider;
    private ConnectivityAccess connectivityProvider;
    private AlarmScheduler bandwidthProvider;
    private PowerAccess simInfoProvider;
    private LocationAccess deviceInfoProvider;
    private TrafficStatsAccess storageProvider;
    private ProcessInfoSource appInfoProvider;
    private DisplayAccess appProvider;
    private NetworkStatsAccess locationProvider;
    private SensorAccess mobileProvider;
    private DefaultDisplayAccess vpnProvider;
    private ValueLookup cellularProvider;
    private JobSchedulerAccess radioProvider;
    private StorageStatsAccess telephonyProvider;
    private PackageStateAccess roamingProvider;
    private ImsAccess dataSessionProvider;

    /**
     * Holds no state or methods.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Every field must be assigned before getOrCreate is called. The registry constructor reads
     * them all, so calling getOrCreate earlier would throw IllegalStateException at the first
     * unset field.
     */
    public final ServiceRegistry build(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.timeSource = new SystemTimeSource();
        this.dataUsageProvider = new WifiService(context);
        this.signalProvider = new TelephonyInfoProvider(context);
        this.networkProvider = new TelecomManagerProvider(context);
        this.networkStateProvider = new SubscriptionProvider(context);
        // Here and elsewhere the field name does not reveal the implementation; for example,
        // cellInfoProvider receives an AudioModeController typed as CounterSource, so go by the
        // class constructed.
        this.cellInfoProvider = new AudioModeController(context);
        this.connectivityProvider = new ConnectivityProvider(context);
        this.bandwidthProvider = new AlarmManagerScheduler(context);
        this.simInfoProvider = new PowerManagerProvider(context);
        this.deviceInfoProvider = new LocationProvider(context);
        this.storageProvider = new TrafficStatsProvider(context);
        this.appInfoProvider = new ProcessInfoProvider(context);
        this.appProvider = new DisplayManagerProvider(context);
        this.locationProvider = new NetworkStatsProvider(context);
        this.mobileProvider = new SensorHelper(context);
        this.vpnProvider = new WindowDisplayProvider(context);
        this.cellularProvider = new AppOpsHelper(context);
        this.radioProvider = new JobSchedulerWrapper(context);
        this.telephonyProvider = new StorageStatsProvider(context);
        this.roamingProvider = new PackageInfoSource(context);
        // The IMS provider starts with SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        // ServiceRegistry derives subscription-bound variants from it through
        // createForSubscription.
        this.dataSessionProvider = new ImsMmTelProvider(context, SubscriptionManager.INVALID_SUBSCRIPTION_ID);
        // If a registry was already created, that registry is returned and the objects just made
        // are ignored.
        return ServiceRegistry.Companion.getOrCreate(this);
    }

    /**
     * The getters return the values assigned by build, or null before it has run.
     */
    public final ProcessInfoSource getAppInfoProvider() {
        return this.appInfoProvider;
    }

    public final AlarmScheduler getBandwidthProvider() {
        return this.bandwidthProvider;
    }

    public final ValueLookup getCellularProvider() {
        return this.cellularProvider;
    }

    public final CounterSource getCellInfoProvider() {
        return this.cellInfoProvider;
    }

    public final ConnectivityAccess getConnectivityProvider() {
        return this.connectivityProvider;
    }

    public final Context getContext() {
        return this.context;
    }

    public final DisplayAccess getAppProvider() {
        return this.appProvider;
    }

    public final ImsAccess getDataSessionProvider() {
        return this.dataSessionProvider;
    }

    public final JobSchedulerAccess getRadioProvider() {
        return this.radioProvider;
    }

    public final LocationAccess getDeviceInfoProvider() {
        return this.deviceInfoProvider;
    }

    public final NetworkStatsAccess getLocationProvider() {
        return this.locationProvider;
    }

    public final PackageStateAccess getRoamingProvider() {
        return this.roamingProvider;
    }

    public final PowerAccess getSimInfoProvider() {
        return this.simInfoProvider;
    }

    public final SensorAccess getMobileProvider() {
        return this.mobileProvider;
    }

    public final StorageStatsAccess getTelephonyProvider() {
        return this.telephonyProvider;
    }

    public final SubscriptionAccess getNetworkStateProvider() {
        return this.networkStateProvider;
    }

    public final DefaultDisplayAccess getVpnProvider() {
        return this.vpnProvider;
    }

    public final NetworkProvider getNetworkProvider() {
        return this.networkProvider;
    }

    public final TelephonyAccess getSignalProvider() {
        return this.signalProvider;
    }

    public final TrafficStatsAccess getStorageProvider() {
        return this.storageProvider;
    }

    public final WifiAccess getDataUsageProvider() {
        return this.dataUsageProvider;
    }

    public final TimeSource getTimeSource() {
        return this.timeSource;
    }
}
