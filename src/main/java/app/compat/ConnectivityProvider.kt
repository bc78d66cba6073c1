/*
 * Wraps the system ConnectivityManager behind ConnectivityAccess, so each platform query returns a
 * fallback instead of failing when the service or API level is missing. The manager is fetched
 * once on first use and shared by every method. Calls that are newer than the running release go
 * through getIfMinSdk or runIfMinSdk with the level they need. Hidden methods are reached by
 * reflection, and their failures are logged to RoMonitor. registerCallback and unregisterCallback
 * are meant to be called in pairs with the same callback object.
 */
package app.compat

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build.VERSION_CODES
import com.tm.monitoring.RoMonitor
import com.tm.util.SafeEvaluator
import com.tm.util.getIfMinSdk
import com.tm.util.runIfMinSdk
import platform.api.ConnectivityAccess

class ConnectivityProvider(
    private val context: Context
) : ConnectivityAccess {

    private val connectivityManager: ConnectivityManager? by lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    override fun getNetworkCapabilities(network: Network?): NetworkCapabilities? {
        val manager = connectivityManager ?: return null
        // Returns null both when the manager is missing and when the LOLLIPOP level check does not
        // pass.
        return manager.getIfMinSdk(VERSION_CODES.LOLLIPOP, null) {
            getNetworkCapabilities(network)
        }
    }

    override fun getAllNetworks(): Array<Network> {
        val emptyNetworkArray = emptyArray<Network>()
        // An empty array, not null, is passed as the fallback, so callers can iterate the result
        // without a check.
        return connectivityManager.getIfMinSdk(VERSION_CODES.LOLLIPOP,
            emptyNetworkArray
        ) { allNetworks }
    }

    override fun registerCallback(networkCallback: ConnectivityManager.NetworkCallback) {
        // Registers for the default network only, and only from N on; unregisterCallback is gated
        // at the same level, so the pair stays consistent on older releases.
        connectivityManager.runIfMinSdk(VERSION_CODES.N) {
            registerDefaultNetworkCallback(networkCallback)
        }
    }

    /**
     * Reports the mobile data switch as 1 for on and 0 for off. It returns -1 when the manager is
     * missing or when the hidden method cannot be found, invoked or cast to Boolean.
     */
    override fun getMobileDataEnabled(): Int {
        val manager = connectivityManager
        return if (manager != null) {
            try {
                val getMobileDataEnabled = ConnectivityManager::class.java.getMethod("getMobileDataEnabled")
                val isEnabled = getMobileDataEnabled.invoke(manager) as Boolean
                if (isEnabled) 1 else 0
            } catch (e: Exception) {
                RoMonitor.logException(e)
                -1
            }
        } else {
            -1
        }
    }

    override fun isActiveNetworkMetered(): Boolean {
        // With no manager, the connection is reported as unmetered.
        return connectivityManager?.isActiveNetworkMetered ?: false
    }

    override fun getTetheredIfaces(): Array<String> {
        var tetheredIfaces = emptyArray<String>()
        // Reflection is tried only when SafeEvaluator.isApiAtMost(M) passes; otherwise, or after
        // any Throwable, the empty array is returned.
        if (SafeEvaluator.isApiAtMost(VERSION_CODES.M)) {
            try {
                val getTetheredIfaces = ConnectivityManager::class.java.getMethod("getTetheredIfaces")
                tetheredIfaces = getTetheredIfaces.invoke(connectivityManager) as Array<String>
            } catch (th: Throwable) {
                RoMonitor.logThrowable(th)
            }
        }
        return tetheredIfaces
    }

    override fun getLinkProperties(network: Network?): LinkPropertiesSnapshot? {
        val manager = connectivityManager ?: return null
        return manager.getIfMinSdk(VERSION_CODES.LOLLIPOP, null) {
            val props = getLinkProperties(network)
            if (props != null) {
                // Platform LinkProperties are converted by LinkPropertiesMapper, so callers
                // receive a LinkPropertiesSnapshot rather than the platform object.
                LinkPropertiesMapper.toSnapshot(props)
            } else {
                null
            }
        }
    }

    override fun getActiveNetwork(): Network? {
        // activeNetwork is gated at M, a higher level than the other Network queries here.
        return connectivityManager.getIfMinSdk(VERSION_CODES.M, null) {
            activeNetwork
        }
    }

    override fun getRestrictBackgroundStatus(): RestrictBackgroundStatus {
        return connectivityManager.getIfMinSdk(VERSION_CODES.N,
            RestrictBackgroundStatus.UNKNOWN
        ) {
            RestrictBackgroundStatus.fromInt(restrictBackgroundStatus)
        }
    }

    override fun getActiveNetworkInfo(): NetworkInfo? {
        // There is no level check here: activeNetworkInfo is read on every release and is null
        // only when the manager is missing.
        return connectivityManager?.activeNetworkInfo
    }

    override fun getNetworkInfo(network: Network?): NetworkInfo? {
        val manager = connectivityManager ?: return null
        return manager.getIfMinSdk(VERSION_CODES.LOLLIPOP, null) {
            getNetworkInfo(network)
        }
    }

    override fun unregisterCallback(networkCallback: ConnectivityManager.NetworkCallback) {
        connectivityManager.runIfMinSdk(VERSION_CODES.N) {
            unregisterNetworkCallback(networkCallback)
        }
    }

    /**
     * Mirrors the platform restrict-background constants; UNKNOWN carries code 0 and covers any
     * value outside those three.
     */
    enum class RestrictBackgroundStatus(private val code: Int) {
        UNKNOWN(0),
        DISABLED(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED),
        WHITELISTED(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED),
        ENABLED(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);

        fun getCode(): Int = code

        companion object {
            /**
             * Any unmatched input maps to UNKNOWN, so fromInt(7).getCode() returns 0, not 7.
             */
            fun fromInt(value: Int): RestrictBackgroundStatus = when (value) {
                ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED -> DISABLED
                ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED -> WHITELISTED
                ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED -> ENABLED
                else -> UNKNOWN
            }
        }
    }
}
