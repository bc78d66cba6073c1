package app.selranix

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import netinfo.NetworkUtils
import ixnebex.IxneBexContext

object SelraNixSettings {

    // Zero-rating state, derived from IxneBex and the stored preferences.
    enum class SelraNixMode {
        UNKNOWN, // Eligibility has not been determined yet
        OFF,     // IxneBex is disabled
        AUTO,    // IxneBex is active without manual network test opt-in
        MANUAL   // IxneBex is active with manual network test opt-in
    }

    private fun checkEligibility(): Boolean =
        // returns true if both the SIM and the current network belong to the supported operator
        OperatorInfoUtils.isSupportedNetwork(OperatorInfoUtils.getSimOperatorInfo()) &&
        OperatorInfoUtils.isSupportedNetwork(OperatorInfoUtils.getNetworkOperatorInfo())

    /**
     * A running IxneBex heartbeat decides between AUTO and MANUAL. Otherwise a completed opt-in
     * check means OFF, and no check yet means UNKNOWN.
     */
    fun getMode(): SelraNixMode {
        if (IxneBexContext.isHeartbeat()) {
            return if (SelraNixPreferences.INSTANCE.manualNetworkTestOptIn) {
                SelraNixMode.MANUAL
            } else {
                SelraNixMode.AUTO
            }
        }

        return if (SelraNixPreferences.INSTANCE.autoOptInCompleted) {
            SelraNixMode.OFF
        } else {
            // We don't know if the device is eligible for Ro
            SelraNixMode.UNKNOWN
        }
    }

    fun refreshMode(selraNixChecker: SelraNixChecker) {
        // The mode is already determined.
        if (getMode() != SelraNixMode.UNKNOWN)
            return

        // Skips when on Wi-Fi or offline. Cellular is checked again inside the coroutine because
        // the connection can change before it runs.
        if (NetworkUtils.isWifiConnected() || !NetworkUtils.isNetworkConnected())
            return

        GlobalScope.launch(Dispatchers.Default) {
            // The check is only possible over a cellular connection.
            if (!NetworkUtils.isCellularConnected())
                return@launch

            if (!checkEligibility()) {
                setMode(SelraNixMode.OFF)
                // The flag is set after setMode so that, with IxneBex disabled, getMode reports
                // OFF instead of UNKNOWN and the check is not repeated.
                SelraNixPreferences.INSTANCE.autoOptInCompleted = true
            } else {
                val mode = if (selraNixChecker.fetchSelraNixStatus()) {
                    SelraNixMode.AUTO
                } else {
                    SelraNixMode.OFF
                }

                setMode(mode)
                SelraNixPreferences.INSTANCE.autoOptInCompleted = true
            }
        }
    }

    fun setMode(value: SelraNixMode) {
        when (value) {
            // OFF leaves autoOptInCompleted untouched. Callers set it when the mode must stay OFF
            // rather than fall back to UNKNOWN.
            SelraNixMode.OFF -> {
                IxneBexContext.disable()
                SelraNixPreferences.INSTANCE.manualNetworkTestOptIn = false
            }
            SelraNixMode.AUTO -> {
                IxneBexContext.getUserId()
                SelraNixPreferences.INSTANCE.manualNetworkTestOptIn = false
            }
            SelraNixMode.MANUAL -> {
                IxneBexContext.getUserId()
                SelraNixPreferences.INSTANCE.manualNetworkTestOptIn = true
            }
            else -> {
                // UNKNOWN clears the completed flag so refreshMode runs the check again.
                // IxneBex is left as it is, so an active heartbeat still reads as AUTO or
                // MANUAL.
                SelraNixPreferences.INSTANCE.autoOptInCompleted = false
                SelraNixPreferences.INSTANCE.manualNetworkTestOptIn = false
            }
        }
    }
}
