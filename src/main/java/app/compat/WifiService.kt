package app.compat

import android.content.Context
import android.net.DhcpInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import app.support.AndroidVersion
import app.wifi.WifiInfoSnapshot
import com.tm.monitoring.RoMonitor
import com.tm.util.getIfMinSdk
import platform.api.WifiAccess
import java.lang.reflect.Method

/**
 * Wraps [WifiManager] queries. Capability checks are only run from their minimum API level on,
 * below that the given default is returned.
 */
class WifiService(private val context: Context) : WifiAccess {

    /**
     * Resolved on first access through the application context, so the service is not tied to the
     * lifetime of the passed context.
     */
    private val wifiManager: WifiManager? by lazy {
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
    }

    /** TID-to-link mapping negotiation support, checked from API 34 on. */
    override fun isTidToLinkMappingNegotiationSupported(): Boolean = wifiManager.getIfMinSdk(Build.VERSION_CODES.UPSIDE_DOWN_CAKE, false) {
            isTidToLinkMappingNegotiationSupported
        }

    /** TLS 1.3 support, checked from API 34 on. */
    override fun isTlsV13Supported(): Boolean = wifiManager.getIfMinSdk(Build.VERSION_CODES.UPSIDE_DOWN_CAKE, false) {
            isTlsV13Supported
        }

    /** In case of a missing *wifiManager*, then null is returned. */
    override fun getConfiguredNetworks(): List<WifiConfiguration>? = if (RoMonitor.getLocationProvider().hasLocationPermission()) wifiManager?.configuredNetworks else emptyList()

    /** WPA3-SAE hash-to-element support, checked from API 31 on. */
    override fun isWpa3SaeH2eSupported(): Boolean = wifiManager.getIfMinSdk(Build.VERSION_CODES.S, false) {
            isWpa3SaeH2eSupported
        }

    /** 60 GHz band support, checked from API 31 on. */
    override fun is60GHzBandSupported(): Boolean = wifiManager.getIfMinSdk(Build.VERSION_CODES.S, false) {
            is60GHzBandSupported
        }

    /** 6 GHz band support, checked from API 30 on. */
    override fun is6GHzBandSupported(): Boolean = wifiManager.getIfMinSdk(Build.VERSION_CODES.R, false) {
            is6GHzBandSupported
        }

    /** TDLS support, checked from API 21 on. */
    override fun isTdlsSupported(): Boolean = wifiManager.getIfMinSdk(Build.VERSION_CODES.LOLLIPOP, false) {
            isTdlsSupported
        }

    /** In case of a missing *wifiManager*, then false value is returned. */
    override fun isWifiEnabled(): Boolean = this.wifiManager?.isWifiEnabled ?: false

    /** In case of a missing *wifiManager*, then a null value is returned. */
    override fun getConnectionInfo(): WifiInfoSnapshot? = if (RoMonitor.getLocationProvider().hasLocationPermission()) wifiManager?.connectionInfo?.let { WifiInfoSnapshot.Companion.fromWifiInfo(it) } else null

    /** 5 GHz band support, checked from API 23 on. */
    override fun is5GHzBandSupported(): Boolean = wifiManager.getIfMinSdk(Build.VERSION_CODES.M, false) {
            is5GHzBandSupported
        }

    /** Carrier network offload state, checked from API 31 on and only when enabled by policy. */
    override fun isCarrierNetworkOffloadEnabled(networkId: Int, attemptConnect: Boolean): Boolean =
        if (RoMonitor.getLocationProvider().isSubscriptionAccessAllowed()) wifiManager.getIfMinSdk(Build.VERSION_CODES.S, false) {
            // networkId goes in as the subscription id and attemptConnect as the merged flag.
            // Without policy approval, or below API 31, the result is false.
            isCarrierNetworkOffloadEnabled(networkId, attemptConnect)
        } else false

    /** 2.4 GHz band support, checked from API 31 on; true below. */
    override fun is24GHzBandSupported(): Boolean = wifiManager.getIfMinSdk(Build.VERSION_CODES.S, true) {
            // Unlike the other capability checks, the default here is true, so devices below API
            // 31 report support.
            is24GHzBandSupported
        }

    /** Dual band simultaneous support, checked from API 34 on. */
    override fun isDualBandSimultaneousSupported(): Boolean = wifiManager.getIfMinSdk(Build.VERSION_CODES.UPSIDE_DOWN_CAKE, false) {
            isDualBandSimultaneousSupported
        }

    /** In case of a missing *wifiManager*, then WIFI_STATE_UNKNOWN value is returned. */
    override fun getWifiState(): Int = this.wifiManager?.wifiState ?: WifiManager.WIFI_STATE_UNKNOWN

    /** In case of a missing *wifiManager*, then a null value is returned. */
    override fun getDhcpInfo(): DhcpInfo? = this.wifiManager?.dhcpInfo

    /** In case of a missing *wifiManager*, then an empty list is returned. */
    override fun getScanResults(): List<ScanResult> = if (RoMonitor.getLocationProvider().hasLocationPermission()) {
            // Only the null case is mapped. An empty result from the manager is passed through
            // unchanged.
            val scanResults = this.wifiManager?.scanResults
            if (scanResults == null) {
                emptyList()
            } else {
                scanResults
            }
        } else emptyList()

    /** WPA3-SAE support, checked from API 29 on. */
    override fun isWpa3SaeSupported(): Boolean = wifiManager.getIfMinSdk(Build.VERSION_CODES.Q, false) {
            isWpa3SaeSupported
        }

    /** TLS minimum version support, checked from API 34 on. */
    override fun isTlsMinimumVersionSupported(): Boolean = wifiManager.getIfMinSdk(Build.VERSION_CODES.UPSIDE_DOWN_CAKE, false) {
            isTlsMinimumVersionSupported
        }

    /**
     * Reflectively calls the hidden *isWifiApEnabled()* of *WifiManager* up to API 26.
     * After the first failure the lookup is no longer tried.
     */
    override fun isWifiApEnabled(): Boolean {
            // The flag lives in the companion, so one failure stops the reflective lookup for
            // every instance in the process. Above API 26 the lookup is never tried.
            if (apCheckEnabled && AndroidVersion.getSdkVersion() <= Build.VERSION_CODES.O) {
                try {
                    // A missing method throws NoSuchMethodException, which is caught below and
                    // clears the flag.
                    val method: Method = WifiManager::class.java.getDeclaredMethod("isWifiApEnabled")
                    method.isAccessible = true
                    // A null manager, an exception thrown by the call itself, or a non-Boolean
                    // result also ends up in the catch, and after that this getter always returns
                    // false.
                    val test = method.invoke(wifiManager)
                    return test as Boolean
                } catch (e: Exception) {
                    apCheckEnabled = false
                }
            }
            // Reached above API 26, after any earlier failure, or on this call's failure.
            return false
        }

    /** WPA3-SAE public key support, checked from API 31 on. */
    override fun isWpa3SaePublicKeySupported(): Boolean = wifiManager.getIfMinSdk(Build.VERSION_CODES.S, false) {
            isWpa3SaePublicKeySupported
        }

    /**
     * This holds process-wide state and is not reset for the life of the process.
     */
    companion object {
        // cleared once the reflective isWifiApEnabled() call has failed
        private var apCheckEnabled = true
    }

}
