/*
 * Queries data usage from NetworkStatsManager for either mobile or Wi-Fi over a given time window.
 * The manager is only created from M on, so below that both queries return null without contacting
 * the system. Both methods share the same network-type mapping and subscriber-id normalization;
 * they differ only in calling querySummary or queryDetails.
 */
package app.compat

import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import com.tm.util.MonitoringDatabase.NetworkType
import platform.api.NetworkStatsAccess

class NetworkStatsProvider(
    private val context: Context
) : NetworkStatsAccess {

    private val statsManager: NetworkStatsManager? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getSystemService(Context.NETWORK_STATS_SERVICE) as NetworkStatsManager
        } else {
            null
        }
    }

    override fun queryDeviceSummary(
        technology: NetworkType,
        subscriberId: String?,
        startTime: Long,
        endTime: Long
    ): NetworkStats? {
        val isMobile = technology == NetworkType.MOBILE
        // Only MOBILE selects TYPE_MOBILE; every other NetworkType value is queried as TYPE_WIFI.
        val networkType = if (isMobile) ConnectivityManager.TYPE_MOBILE else ConnectivityManager.TYPE_WIFI
        // Nothing is caught here, so exceptions from the platform query reach the caller.
        return statsManager?.querySummary(
            networkType,
            normalize(subscriberId),
            startTime,
            endTime
        )
    }

    override fun queryUserSummary(
        technology: NetworkType,
        subscriberId: String?,
        startTime: Long,
        endTime: Long
    ): NetworkStats? {
        val isMobile = technology == NetworkType.MOBILE
        val networkType = if (isMobile) ConnectivityManager.TYPE_MOBILE else ConnectivityManager.TYPE_WIFI
        return statsManager?.queryDetails(
            networkType,
            normalize(subscriberId),
            startTime,
            endTime
        )
    }

    private companion object {
        /**
         * An empty id becomes null, so an empty string and null are passed to the platform the
         * same way.
         */
        fun normalize(subscriberId: String?): String? = subscriberId?.takeIf { it.isNotEmpty() }
    }
}
