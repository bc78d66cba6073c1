/*
 * Exposes PowerManager queries behind PowerAccess: power save, idle states, screen, thermal
 * status, standby exemptions and wake locks. The service is looked up once through a lazy delegate
 * and read through a nullable property. Each method therefore uses a safe call with a default such
 * as false, -1, null or UNKNOWN. APIs newer than the minimum compare SDK_INT before the call, and
 * light idle falls back to reflection below API 33.
 */
package app.compat

import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.os.PowerManager.OnThermalStatusChangedListener
import android.os.PowerManager.WakeLock
import com.tm.monitoring.RoMonitor
import com.tm.util.getIfMinSdk
import battery.BatteryStateEvent
import platform.api.PowerAccess

internal class PowerManagerProvider(private val context: Context) : PowerAccess {
    private val powerManager: PowerManager?
        get() = powerManagerLazy.value

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls share one PowerManager
     * instance.
     */
    private val powerManagerLazy  = lazy {
        context.getSystemService(Context.POWER_SERVICE) as PowerManager
    }

    override fun isBatterySaverOn(): Boolean {
        return powerManager?.isPowerSaveMode() ?: false
    }
    override fun isLightDeviceIdle(): Boolean {
        // TIRAMISU is API 33, where isDeviceLightIdleMode became public.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) powerManager?.isDeviceLightIdleMode()
            ?: false else isLightDeviceIdleModeLegacy()
    }

    // Reflection fallback for releases before the public light idle API
    @Suppress("PrivateApi")
    private fun isLightDeviceIdleModeLegacy(): Boolean {
        return try {
            // getMethod finds only public methods. If the method is missing, a
            // NoSuchMethodException is thrown and caught below, which yields false.
            val method = PowerManager::class.java.getMethod("isLightDeviceIdleMode")
            method.invoke(powerManager) as Boolean
        } catch (e: Exception) {
            RoMonitor.logException(e); false
        }
    }

    override fun isScreenOn(): Boolean = powerManager?.isScreenOn() ?: false
    override fun isPowerSaveMode(): Boolean = powerManager?.isPowerSaveMode() ?: false
    /**
     * Whether the device supports sustained performance mode (API 24+).
     */
    override fun isSustainedPerformanceMode(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && powerManager?.isSustainedPerformanceModeSupported() == true
    /**
     * Returns false below API 34, where this query does not exist.
     */
    override fun isAllowedInLowPowerStandby(): Boolean { return (Build.VERSION.SDK_INT >= 34 && powerManager?.isAllowedInLowPowerStandby(7) == true)}
    override fun removeThermalListener(listener: OnThermalStatusChangedListener) { powerManager?.removeThermalStatusListener(listener)}
    override fun addThermalListener(listener: OnThermalStatusChangedListener) { powerManager?.addThermalStatusListener(listener)}
    /**
     * Below API 29 the result is UNKNOWN. Otherwise the platform's integer thermal status is
     * mapped through BatteryStateEvent.fromCode.
     */
    override fun getThermalStatus() = powerManager.getIfMinSdk(
        29,
        BatteryStateEvent.UNKNOWN
    ) {
        BatteryStateEvent.fromCode(currentThermalStatus)
    }
    override fun isDeviceIdle(): Boolean { return powerManager?.isDeviceIdleMode ?: false }
    /**
     * The fallback -1 sits outside PowerManager's LOCATION_MODE_ constants, which start at 0.
     */
    override fun getLocationPowerSaveMode(): Int  { return powerManager?.getLocationPowerSaveMode() ?: -1 }
    override fun isInteractive(): Boolean {return powerManager?.isInteractive() ?: false}
    /**
     * Returns null when no PowerManager is available; callers own the lock's acquire and release.
     */
    override fun newWakeLock(levelAndFlags: Int, id: String): WakeLock? {return powerManager?.newWakeLock(levelAndFlags, id)}
    override fun isExemptFromLowPowerStandby(): Boolean {return (Build.VERSION.SDK_INT >= 34 && powerManager?.isExemptFromLowPowerStandby() == true)}
    override fun isIgnoringBatteryOptimizations(packageName: String): Boolean {return powerManager?.isIgnoringBatteryOptimizations(packageName) ?: false}
}
