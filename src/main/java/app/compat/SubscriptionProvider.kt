/*
 * Reads SIM subscription data through SubscriptionManager, falling back to reflection or to the
 * default ids when the platform call is unavailable or not permitted. The manager is created once,
 * and only from LOLLIPOP_MR1 on. A ReflectionInvoker is prepared for older releases that need
 * hidden getters. Listener changes and the full subscription list are touched only when
 * RoMonitor's location provider allows subscription access or the signal provider reports carrier
 * privileges. The listener, id and list methods log their own exceptions and then return -1, an
 * empty list, or nothing.
 */
package app.compat

import android.content.Context
import android.os.Build
import android.os.Build.VERSION_CODES
import android.telephony.SubscriptionManager
import app.sim.SimInfo
import app.support.AndroidVersion
import com.tm.monitoring.RoMonitor
import com.tm.util.ReflectionInvoker
import com.tm.util.SafeEvaluator
import platform.api.SubscriptionAccess

class SubscriptionProvider(
    private val context: Context
) : SubscriptionAccess {

    private val subscriptionManager: SubscriptionManager? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        } else {
            null
        }
    }

    private val telephonyInfoLazy: ReflectionInvoker? by lazy {
        // Created only when SafeEvaluator.isApiAtMost(M) passes. A construction failure is logged
        // and leaves it null, which later makes both id lookups return -1 below N.
        if (SafeEvaluator.isApiAtMost(VERSION_CODES.M)) {
            try {
                ReflectionInvoker(Any(), Any::javaClass.javaClass)
            } catch (th: Throwable) {
                RoMonitor.logThrowable(th)
                null
            }
        } else {
            null
        }
    }

    override fun getSimOperatorName(): String {
        val subscriptionCount = getMaxSubscriptionCount()
        // The count comes from getMaxSubscriptionCount, so a count of 0 (no manager) or any count
        // above 3 falls to UNKNOWN.
        return when (subscriptionCount) {
            1 -> "DSS"
            2 -> "DSDSA"
            3 -> "TSTS"
            else -> "UNKNOWN"
        }
    }

    override fun addOnSubscriptionsChangedListener(
        listener: SubscriptionManager.OnSubscriptionsChangedListener
    ) {
        try {
            // Without either permission source the listener is silently not added;
            // removeOnSubscriptionsChangedListener applies the same check, so the two calls stay
            // symmetric.
            if (RoMonitor.getLocationProvider().isSubscriptionAccessAllowed() ||
                ServiceRegistry.getSignalProvider().hasCarrierPrivileges()
            ) {
                subscriptionManager?.addOnSubscriptionsChangedListener(listener)
            }
        } catch (e: Exception) {
            RoMonitor.logException(e)
        }
    }

    override fun getDefaultSubscriptionId(): Int {
        return try {
            if (AndroidVersion.getSdkVersion() >= Build.VERSION_CODES.N) {
                SubscriptionManager.getDefaultVoiceSubscriptionId()
            } else {
                // Below N, the hidden getDefaultVoiceSubId is invoked on the manager; a null or
                // non-Int result yields -1.
                telephonyInfoLazy
                    ?.invokeNoArgMethod("getDefaultVoiceSubId", subscriptionManager)
                    ?.let { it as? Int }
                    ?: -1
            }
        } catch (e: Exception) {
            RoMonitor.logException(e)
            -1
        }
    }

    override fun removeOnSubscriptionsChangedListener(
        listener: SubscriptionManager.OnSubscriptionsChangedListener
    ) {
        try {
            if (RoMonitor.getLocationProvider().isSubscriptionAccessAllowed() ||
                ServiceRegistry.getSignalProvider().hasCarrierPrivileges()
            ) {
                subscriptionManager?.removeOnSubscriptionsChangedListener(listener)
            }
        } catch (e: Exception) {
            RoMonitor.logException(e)
        }
    }

    override fun getDefaultDataSubscriptionId(): Int {
        return try {
            if (AndroidVersion.getSdkVersion() >= Build.VERSION_CODES.N) {
                SubscriptionManager.getDefaultDataSubscriptionId()
            } else {
                // Uses the same reflective path as getDefaultSubscriptionId, but with
                // getDefaultDataSubId.
                telephonyInfoLazy
                    ?.invokeNoArgMethod("getDefaultDataSubId", subscriptionManager)
                    ?.let { it as? Int }
                    ?: -1
            }
        } catch (e: Exception) {
            RoMonitor.logException(e)
            -1
        }
    }

    override fun getActiveSubscriptionInfoList(): List<SimInfo> {
        try {
            return if (RoMonitor.getLocationProvider().isSubscriptionAccessAllowed() ||
                ServiceRegistry.getSignalProvider().hasCarrierPrivileges()
            ) {
                subscriptionManager
                    ?.activeSubscriptionInfoList
                    ?.map(SimInfo::fromSubscriptionInfo)
                    ?: emptyList()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // When the full list is not permitted, N and later still build entries from the
                // default ids; older releases get an empty list.
                fallbackSubscriptions()
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            RoMonitor.logException(e)
        }
        // This line is reached only after an exception has been logged.
        return emptyList()
    }

    // Builds entries from the default voice and data subscription ids when the full list is not accessible
    private fun fallbackSubscriptions(): List<SimInfo> {
        // A set removes duplicates, so voice and data both on id 3 yield one entry, while ids 1
        // and 2 yield two.
        val availableSubs = setOf(
            SubscriptionManager.getDefaultVoiceSubscriptionId(),
            SubscriptionManager.getDefaultDataSubscriptionId()
        )
        return availableSubs.map { subId ->
            val slotId = if (Build.VERSION.SDK_INT >= VERSION_CODES.Q) {
                // The slot lookup is gated at Q; below it every entry gets slot -1.
                SubscriptionManager.getSlotIndex(subId)
            } else -1
            SimInfo.fromSubscription(slotId, subId)
        }
    }

    /**
     * Returns 0 when the manager is unavailable below LOLLIPOP_MR1, and getSimOperatorName then
     * reports UNKNOWN.
     */
    fun getMaxSubscriptionCount(): Int = subscriptionManager?.activeSubscriptionInfoCountMax ?: 0
}
