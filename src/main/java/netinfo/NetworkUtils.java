/*
 * Static helpers that answer questions about the device's connectivity and cellular state. Most
 * query providers from ServiceRegistry and guard version-dependent calls with SDK checks.
 * Connection checks read the active NetworkInfo and turn exceptions into false. The cellular type
 * logic combines the telephony data type, the connectivity subtype and the NR state into a
 * NetworkGeneration. SIM operator details come from telephony, fall back to a collected snapshot,
 * and are saved through AppPrefs when they change; the roaming check from the monitor's cache
 * drives several public wrappers and isUnrestrictedNetwork.
 */
package netinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.telephony.NetworkRegistrationInfo;

import app.compat.LinkPropertiesSnapshot;
import app.compat.ServiceRegistry;
import app.device.NetworkOperatorInfo;
import app.qos.ServiceStateSnapshot;
import app.store.AppPrefs;

import com.tm.monitoring.RoMonitor;
import com.tm.util.ByteArrayUtil;
import com.tm.util.PermissionUtil;

import java.util.Iterator;

import nettype.NetworkGeneration;
import network.NetworkTypes;
import platform.api.ConnectivityAccess;
import platform.api.TelephonyAccess;

public abstract class NetworkUtils {
    /**
     * True only for a connected active network of type TYPE_WIFI. Exceptions are swallowed without
     * logging and give false.
     */
    public static boolean isWifiConnected() {
        boolean result = false;

        try {
            NetworkInfo info = ServiceRegistry.getConnectivityProvider().getActiveNetworkInfo();
            if (info != null
                    && info.getType() == ConnectivityManager.TYPE_WIFI
                    && info.isConnected()
            ) {
                result = true;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Works like isWifiConnected but accepts any network type, and logs exceptions before
     * returning false.
     */
    public static boolean isNetworkConnected() {
        boolean result = false;

        try {
            NetworkInfo info = ServiceRegistry.getConnectivityProvider().getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                result = true;
            }

            return result;
        } catch (Exception e) {
            RoMonitor.logException(e);
            return false;
        }
    }

    // packet-switched domain (2) over a WWAN transport (1)
    private static boolean checkPsCellular(NetworkRegistrationInfo info) {
        return info.getDomain() == 2 && info.getTransportType() == 1;
    }

    /**
     * Unboxes value, so a null Integer throws NullPointerException.
     */
    private static boolean checkNonZero(Integer value) {
        return (value).intValue() != 0;
    }


    /**
     * Public entry point used by PsCellularFilter in the getNrRegistrationState stream.
     */
    public static boolean isPsCellular(NetworkRegistrationInfo info) {
        return checkPsCellular(info);
    }

    /**
     * Public entry point used by NonZeroFilter in the getNrRegistrationState stream.
     */
    public static boolean isNonZero(Integer value) {
        return checkNonZero(value);
    }


    /**
     * isCacheEnabled is the roaming check: outside roaming data connections are always allowed, in
     * roaming the remote flag for message upload in roaming decides.
     */
    private static boolean isDataConnectionAllowed() {
        return isCacheEnabled() ? RoMonitor.getPermissions().isMessageUploadInRoaming() : true;
    }


    /**
     * Returns the airplane_mode_on global setting, or -1 when that setting is absent or not an
     * integer.
     */
    public static int getAirplaneMode() {
        return android.provider.Settings.Global.getInt(RoMonitor.getContext().getContentResolver(), "airplane_mode_on", -1);
    }


    /**
     * From SDK 29 the state comes from the signal provider's service state. Below that the
     * data_roaming global setting is read with UNKNOWN's value, -1, as the default, so a missing
     * setting maps back to UNKNOWN.
     */
    public static DataRoamingState getDataRoamingState() {
        Context ctx = RoMonitor.getContext();
        return ServiceRegistry.isSdkAtLeast(29)
                ? ServiceRegistry.getSignalProvider().getServiceState()
                : DataRoamingState.fromValue(android.provider.Settings.Global.getInt(ctx.getContentResolver(), "data_roaming", DataRoamingState.UNKNOWN.getValue()));
    }


    /**
     * Uses the DHCP gateway, not the route table that getGatewayFromRoutes walks.
     */
    public static String getDefaultGatewayAddress() {
        return getDhcpGatewayAddress();
    }


    /**
     * Walks the link properties of every network and returns the gateway of the first default
     * route whose address text contains a dot, as in dotted IPv4 notation. Returns an empty string
     * when the network array is null or nothing matches.
     */
    public static String getGatewayFromRoutes() {
        ConnectivityAccess connectivity = ServiceRegistry.getConnectivityProvider();
        Network[] networks = connectivity.getAllNetworks();
        if (networks == null) {
            return "";
        } else {
            int count = networks.length;

            for (int index = 0; index < count; ++index) {
                Network network = networks[index];
                LinkPropertiesSnapshot linkProperties = connectivity.getLinkProperties(network);
                if (linkProperties != null) {
                    Iterator routes = (linkProperties.getRoutes()).iterator();

                    while (routes.hasNext()) {
                        RouteInfo route = (RouteInfo) routes.next();
                        if (route.isDefaultRoute() && route.hasGateway() && route.getGateway() != null) {
                            String gateway = route.getGateway().getHostAddress();
                            if (gateway != null && gateway.contains(".")) {
                                return gateway;
                            }
                        }
                    }
                }
            }

            return "";
        }
    }

    /**
     * Converts DhcpInfo's integer gateway with ByteArrayUtil.toIpString. Returns an empty string
     * when no DhcpInfo is available.
     */
    public static String getDhcpGatewayAddress() {
        DhcpInfo dhcpInfo = ServiceRegistry.getDataUsageProvider().getDhcpInfo();
        return dhcpInfo != null ? ByteArrayUtil.toIpString(dhcpInfo.gateway) : "";
    }


    /**
     * From SDK 26 returns 1 or 0 from the signal provider's isDataEnabled. Below that, the
     * connectivity provider's getMobileDataEnabled value is passed through unchanged.
     */
    public static int getNrState() {
        return ServiceRegistry.getSdkVersion() >= 26
                ? (ServiceRegistry.getSignalProvider().isDataEnabled() ? 1 : 0)
                : ServiceRegistry.getConnectivityProvider().getMobileDataEnabled();
    }


    /**
     * Null when getSdkVersion is below 23 or there is no active network.
     */
    public static NetworkCapabilities getActiveNetworkCapabilities() {
        NetworkCapabilities capabilities = null;
        if (ServiceRegistry.getSdkVersion() < 23) {
            return capabilities;
        } else {
            ConnectivityAccess connectivity = ServiceRegistry.getConnectivityProvider();
            Network activeNetwork = ServiceRegistry.getConnectivityProvider().getActiveNetwork();
            if (activeNetwork != null) {
                capabilities = connectivity.getNetworkCapabilities(activeNetwork);
            }

            return capabilities;
        }
    }


    public static NetworkOperatorInfo getCellularConnectionInfo() {
        return buildCellularConnectionInfo(ServiceRegistry.getSignalProvider());
    }


    /**
     * A null telephony yields a NETWORK-typed info with no operator code, name or country set.
     */
    public static NetworkOperatorInfo buildCellularConnectionInfo(TelephonyAccess telephony) {
        NetworkOperatorInfo ret = new NetworkOperatorInfo(NetworkOperatorInfo.OperatorNetworkType.NETWORK);
        if (telephony != null) {
            ret.withOperatorCode(telephony.getNetworkOperator())
                    .withOperatorName(telephony.getNetworkOperatorName())
                    .withCountryCode(telephony.getNetworkCountryIso());
        }

        return ret;
    }


    /**
     * Returns the active network's subtype only when its type is TYPE_MOBILE. Otherwise, or after
     * a logged exception, returns 0.
     */
    public static int getMobileNetworkSubtype() {
        try {
            NetworkInfo info = ServiceRegistry.getConnectivityProvider().getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return info.getSubtype();
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }

        return 0;
    }

    /**
     * Returns 0 below SDK 30, or when no monitor manager or data service state is available.
     */
    public static int getNrRegistrationState() {
        if (!ServiceRegistry.isSdkAtLeast(30)) {
            return 0;
        } else {
            ServiceStateSnapshot snapshot = null;
            if (RoMonitor.getMonitorManager() != null) {
                snapshot = RoMonitor.getMonitorManager().getCellRegistry().getDataServiceState();
            }

            if (snapshot != null) {
                // Keeps the registration entries for the packet-switched WWAN path, maps each with
                // TestResult, and returns the first non-zero result, or 0 when none remains.
                return (Integer) snapshot.getServiceStateInternal()
                        .getNetworkRegistrationInfoList()
                        .stream()
                        .filter(new PsCellularFilter())
                        .map(new TestResult())
                        .filter(new NonZeroFilter())
                        .findFirst()
                        .orElse(0);
            }

            return 0;
        }
    }


    public static int getPhoneNetworkType() {
        return ServiceRegistry.getSignalProvider().getDataNetworkType();
    }

    /**
     * Starts from the telephony data network type and, when that is 0, falls back to the active
     * network's mobile subtype.
     */
    public static NetworkGeneration getCurrentNetworkType() {
        int networkType = 0;

        try {
            networkType = getPhoneNetworkType();
            if (networkType == 0) {
                networkType = getMobileNetworkSubtype();
            }

            ServiceStateSnapshot.NrState nrState = ServiceRegistry.getSignalProvider().getCellSignalStrength().getNrState();
            // LTE anchored to a usable NR cell counts as NR
            if ((networkType == NetworkTypes.NetworkTypeEnum.LTE.getCode() || networkType == NetworkTypes.NetworkTypeEnum.LTE_CA.getCode())
                    && (nrState == ServiceStateSnapshot.NrState.CONNECTED || nrState == ServiceStateSnapshot.NrState.NOT_RESTRICTED)) {
                // The NR generation keeps the original LTE or LTE_CA code as its base type.
                return NetworkTypes.getGeneration(NetworkTypes.NetworkTypeEnum.NR.getCode()).withBaseNetworkType(networkType);
            }
        } catch (Exception e) {
            // If the exception comes after networkType was set, the generation for that plain type
            // is still returned; otherwise networkType is still 0.
            RoMonitor.logException(e);
        }

        return NetworkTypes.getGeneration(networkType);
    }


    /**
     * Returns null when the preferred_network_mode setting does not exist.
     */
    public static String getPreferredNetworkMode() {
        return android.provider.Settings.Global.getString(RoMonitor.getContext().getContentResolver(), "preferred_network_mode");
    }


    /**
     * Fallback SIM info built from the monitor's collected service state. It carries a code and
     * name but no country code, and stays empty when there is no snapshot.
     */
    private static NetworkOperatorInfo getCachedSimInfo() {
        NetworkOperatorInfo ret = new NetworkOperatorInfo(NetworkOperatorInfo.OperatorNetworkType.SIM);
        ServiceStateSnapshot snap = RoMonitor.getInstance().getCollectedData();
        if (snap != null) ret.withOperatorCode(snap.getOperatorNumeric()).withOperatorName(snap.getOperatorName());
        return ret;
    }


    private static NetworkOperatorInfo buildSimInfo(TelephonyAccess telephony) {
        NetworkOperatorInfo ret = new NetworkOperatorInfo(NetworkOperatorInfo.OperatorNetworkType.SIM);
        if (telephony != null) {
            ret.withOperatorCode(telephony.getSimOperator())
                    .withOperatorName(telephony.getSimOperatorName())
                    .withCountryCode(telephony.getSimCountryIso());
        }

        return ret;
    }


    public static NetworkOperatorInfo getCurrentSimInfo() {
        return resolveSimInfo(ServiceRegistry.getSignalProvider());
    }


    /**
     * Prefers live SIM details and uses the collected snapshot when they fail isValid. The chosen
     * value overwrites the stored preference whenever the two differ by equals. After a SIM change
     * the new operator is both saved and returned; an unchanged value returns the stored instance
     * without writing.
     */
    public static NetworkOperatorInfo resolveSimInfo(TelephonyAccess telephony) {
        NetworkOperatorInfo stored = AppPrefs.getSimOperatorInfo();
        NetworkOperatorInfo current = buildSimInfo(telephony);
        NetworkOperatorInfo buffer = current;
        if (!current.isValid()) {
            buffer = getCachedSimInfo();
        }

        if (!stored.equals(buffer)) {
            AppPrefs.setSimOperatorInfo(buffer);
            stored = buffer;
        }

        return stored;
    }


    public static boolean isCellularConnected() {
        return isCellularNetwork(true);
    }


    /**
     * With requireConnected false, an active but unconnected mobile network still counts. Types 0,
     * 2, 3, 4 and 5 are ConnectivityManager's TYPE_MOBILE, TYPE_MOBILE_MMS, TYPE_MOBILE_SUPL,
     * TYPE_MOBILE_DUN and TYPE_MOBILE_HIPRI. A null NetworkInfo or any exception gives false.
     */
    public static boolean isCellularNetwork(boolean requireConnected) {
        int type;
        try {
            NetworkInfo info = ServiceRegistry.getConnectivityProvider().getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            if (requireConnected && !info.isConnected()) {
                return false;
            }
            type = info.getType();
        } catch (Exception e) {
            return false;
        }
        return type == 0 || type == 2 || type == 3 || type == 4 || type == 5;
    }


    public static boolean isUnrestrictedNetwork() {
        boolean result = false;

        try {
            NetworkInfo info = ServiceRegistry.getConnectivityProvider().getActiveNetworkInfo();
            boolean charging;
            if (RoMonitor.getMonitorManager() != null && RoMonitor.getMonitorManager().isCharging()) {
                charging = true;
            } else {
                charging = false;
            }

            // The network counts as restricted only while charging and while the clock reports the
            // device as not interactive.
            boolean restricted = charging;
            if (charging) {
                if (RoMonitor.getInstance().getClock().isInteractive()) {
                    restricted = false;
                }
            }

            boolean av23 = PermissionUtil.isPermissionGrantedApi23();
            if (info != null && info.isConnected()) {
                // Type 1 is TYPE_WIFI, and a connected Wi-Fi network is enough. Any other
                // connected type also needs isDataConnectionAllowed to hold and
                // isPermissionGrantedApi23 to be false. For example, a connected mobile network
                // gives true when not roaming, not restricted and with that check false.
                if (info.getType() == 1 && !restricted) {
                    result = true;
                } else if (isDataConnectionAllowed() && !restricted && !av23) {
                    result = true;
                }
            }

            return result;
        } catch (Exception e) {
            RoMonitor.logException(e);
            return false;
        }
    }


    public static boolean isCacheEnabled() {
        return isCacheEnabledFor(ServiceRegistry.getSignalProvider());
    }


    /**
     * Delegates to isRoaming on the monitor's cache for the given telephony access.
     */
    public static boolean isCacheEnabledFor(TelephonyAccess telephony) {
        return RoMonitor.getInstance().getCache().isRoaming(telephony);
    }


    /**
     * Returns the same roaming result as isCacheEnabled.
     */
    public static boolean isSimDataEnabled() {
        return isCacheEnabled();
    }

    public static boolean isSimDataEnabledFor(TelephonyAccess telephony) {
        return isCacheEnabledFor(telephony);
    }


    /**
     * Wraps the integer values of the data_roaming setting. fromValue maps 0 and 1, and turns any
     * other integer into UNKNOWN.
     */
    public static enum DataRoamingState {
        UNKNOWN(-1),
        DISABLED(0),
        ENABLED(1);

        private final int value;

        private DataRoamingState(int v) {
            this.value = v;
        }

        public static DataRoamingState fromValue(int value) {
            switch (value) {
                case 0:
                    return DISABLED;
                case 1:
                    return ENABLED;
                default:
                    return UNKNOWN;
            }
        }

        public int getValue() {
            return this.value;
        }
    }
}
