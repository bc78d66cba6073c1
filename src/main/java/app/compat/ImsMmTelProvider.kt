/*
 * Wraps the platform ImsMmTelManager for one subscription behind ImsAccess, so callers can read
 * IMS calling settings and register IMS callbacks without doing their own version checks. Every
 * accessor first calls getMmTelManager, which fetches the manager on API 30+ for a valid
 * subscription and caches it in cachedMmTelManager. The accessor then hands getSafe or runSafe a
 * gate made of a minimum SDK level and isFeatureEnabled. Readers also pass a fallback: false, or
 * -1 for the Wi-Fi mode. A provider built with the default invalid subscription id never obtains a
 * manager, so createForSubscription is the way to get a usable per-subscription instance.
 */
package app.compat

import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.ims.ImsManager
import android.telephony.ims.ImsMmTelManager
import android.telephony.ims.RegistrationManager
import com.tm.monitoring.RoMonitor
import com.tm.util.getSafe
import com.tm.util.isFeatureEnabled
import com.tm.util.isMinSdk
import com.tm.util.runSafe
import java.util.concurrent.Executor
import platform.api.ImsAccess

internal class ImsMmTelProvider(
    private val context: Context,
    private val subscriptionId: Int = SubscriptionManager.INVALID_SUBSCRIPTION_ID
) : ImsAccess {
    /**
     * Stays null while the preconditions fail or after a failed fetch, so a later call to
     * getMmTelManager tries again.
     */
    private var cachedMmTelManager: ImsMmTelManager? = null

    // Created lazily and only for a valid subscription on API 30+
    private fun getMmTelManager(): ImsMmTelManager? {
        // With the default INVALID_SUBSCRIPTION_ID this check fails on every call, and each
        // accessor receives null.
        if (cachedMmTelManager == null && Build.VERSION.SDK_INT >= 30 && SubscriptionManager.isValidSubscriptionId(subscriptionId)) {
            cachedMmTelManager = fetchMmTelManager(subscriptionId)
        }
        return cachedMmTelManager
    }

    private fun fetchMmTelManager(subscriptionId: Int): ImsMmTelManager? {
        return try {
            // getImsMmTelManager throws IllegalArgumentException for an id the platform rejects,
            // and the cast throws if the service is absent. Both cases land in the catch, which
            // logs the exception and returns null.
            context.getSystemService(Context.TELEPHONY_IMS_SERVICE)
                .let { (it as ImsManager) }
                .getImsMmTelManager(subscriptionId)
        } catch (e: Exception) {
            RoMonitor.logException(e)
            null
        }
    }

    override fun isVoWifiRoamingEnabled() = getMmTelManager().getSafe(
        isMinSdk(30) && isFeatureEnabled(),
        false
    ) {
        isVoWiFiRoamingSettingEnabled
    }

    /**
     * The fallback -1 lies outside ImsMmTelManager's WIFI_MODE_ constants, which start at 0, so
     * callers can tell "unknown" apart from a real mode.
     */
    override fun getVoWifiModeSetting() = getMmTelManager().getSafe(
        isMinSdk(30) && isFeatureEnabled(),
        -1
    ) {
        voWiFiModeSetting
    }

    /**
     * Cross-SIM calling is only available from API 31, so this gate is one level higher than the
     * other accessors.
     */
    override fun isCrossSimEnabled() = getMmTelManager().getSafe(
        isMinSdk(31) && isFeatureEnabled(),
        false
    ) {
        isCrossSimCallingEnabled
    }

    override fun isVideoCallEnabled() = getMmTelManager().getSafe(
        isMinSdk(30) && isFeatureEnabled(),
        false
    ) {
        isVtSettingEnabled
    }

    override fun isVoWifiEnabled() = getMmTelManager().getSafe(
        isMinSdk(30) && isFeatureEnabled(),
        false
    ) {
        isVoWiFiSettingEnabled
    }

    override fun isTtyOverVolteEnabled() = getMmTelManager().getSafe(
        isMinSdk(30) && isFeatureEnabled(),
        false
    ) {
        isTtyOverVolteEnabled
    }

    override fun isAdvancedCallingEnabled() = getMmTelManager().getSafe(
        isMinSdk(30) && isFeatureEnabled(),
        false
    ) {
        isAdvancedCallingSettingEnabled
    }

    /**
     * Ignores this instance's own context and subscription, and the new provider starts with an
     * empty cache.
     */
    override fun createForSubscription(context: Context, subscriptionId: Int): ImsMmTelProvider =
        ImsMmTelProvider(context, subscriptionId)

    /**
     * When a manager is cached, unregistering through this same provider reaches the manager the
     * callback was registered on.
     */
    override fun registerRegistrationCallback(executor: Executor, callback: RegistrationManager.RegistrationCallback) {
        getMmTelManager().runSafe(
            isMinSdk(30) && isFeatureEnabled()
        ) {
            registerImsRegistrationCallback(executor, callback)
        }
    }

    override fun unregisterRegistrationCallback(callback: RegistrationManager.RegistrationCallback) {
        getMmTelManager().runSafe(
            isMinSdk(30) && isFeatureEnabled()
        ) {
            unregisterImsRegistrationCallback(callback)
        }
    }

    override fun registerCapabilityCallback(executor: Executor, callback: ImsMmTelManager.CapabilityCallback) {
        getMmTelManager().runSafe(
            isMinSdk(30) && isFeatureEnabled()
        ) {
            registerMmTelCapabilityCallback(executor, callback)
        }
    }

    override fun unregisterCapabilityCallback(callback: ImsMmTelManager.CapabilityCallback) {
        getMmTelManager().runSafe(
            isMinSdk(30) && isFeatureEnabled()
        ) {
            unregisterMmTelCapabilityCallback(callback)
        }
    }
}
