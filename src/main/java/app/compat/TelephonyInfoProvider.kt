package app.compat

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.OutcomeReceiver
import android.telephony.CellInfo
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.CellLocation
import android.telephony.CellSignalStrength
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import android.telephony.data.NetworkSlicingConfig
import app.cellinfo.CellIdentityWrapper
import app.device.NetworkOperatorInfo
import app.support.AndroidVersion
import network.NetworkTypes
import app.qos.ServiceStateSnapshot
import app.scheduling.DirectExecutor
import app.scheduling.Schedulers
import com.tm.monitoring.RoMonitor
import com.tm.util.ReflectionInvoker
import com.tm.util.SafeEvaluator
import netinfo.NetworkUtils
import netinfo.StorageInfo
import platform.api.TelephonyAccess
import java.lang.reflect.Method
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

@Suppress("TooManyFunctions")
class TelephonyInfoProvider : TelephonyAccess {

    companion object {
        /**
         * Ten seconds, in the same millisecond base as the cell timestamps.
         */
        private const val CELL_INFO_FRESHNESS_WINDOW_MILLIS = 10_000L

        /** Single shared filter instance for fresh cell info. */
        private val cellInfoFilter = CellInfoFilter()

        /** Type looked up reflectively for the multi-SIM configuration method. */
        private object MultiSimConfigReference
        /** Type looked up reflectively for the subscriber ID method. */
        private object SubscriberIdMethodReference
        /** Type inspected reflectively for the call method. */
        private object CallMethodReference
        /** Type inspected reflectively for the end-call method. */
        private object EndCallMethodReference
        /** Type looked up reflectively for the hidden telephony API helper. */
        private object HiddenTelephonyClassReference
    }

    private var telephonyManager: TelephonyManager? = null

    /**
     * -1 means not pinned. forSubscription sets a non-negative id.
     */
    private var subscriptionId: Int = -1

    /** Set once reading the service state failed; stops further attempts that rely on carrier privileges. */
    private var serviceStateFailed: Boolean = false

    /** Filters cell info list to include only recently updated entries. */
    private class CellInfoFilter {
        /**
         * Keeps only entries whose timestamp is within [CELL_INFO_FRESHNESS_WINDOW_MILLIS]
         * of [nowMillis].
         */
        fun filterRecent(
            cellInfo: List<CellInfo>?,
            nowMillis: Long = StorageInfo.getElapsedRealtime(),
        ): List<CellInfo> {
            // A null or empty input gives an empty list, so callers never receive null.
            if (cellInfo.isNullOrEmpty()) return emptyList()

            // From API 31 each entry carries a millisecond timestamp. Before that, timeStamp is in
            // nanoseconds and is divided by 1_000_000, so 12_345_000_000 ns becomes 12_345 ms.
            // Both sides of the comparison must use the same time base as nowMillis.
            val timestampAccessor: (CellInfo) -> Long = if (AndroidVersion.getSdkVersion() >= Build.VERSION_CODES.S) {
                { it.timestampMillis }
            } else {
                { it.timeStamp / 1_000_000L }
            }

            // The comparison is strict. With nowMillis 50_000 and the 10_000 window, an entry at
            // 40_001 is kept and one at exactly 40_000 is dropped.
            return cellInfo.filter { (timestampAccessor(it) ) > nowMillis - CELL_INFO_FRESHNESS_WINDOW_MILLIS }
        }
    }


    /**
     * @param context - Context
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor (context: Context) {
        telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // -1 marks a provider not pinned to any subscription.
        subscriptionId = -1
    }

    /**
     * @param telephonyManager - TelephonyManager instance
     * @param subscriptionId - Active SIM subscription ID
     */
    private constructor(telephonyManager: TelephonyManager?, subscriptionId: Int) {
        this.subscriptionId = subscriptionId
        this.telephonyManager = telephonyManager
    }

    /**
     * @return ServiceStateSnapshot - Current service state, or a default one when it is not available
     */
    override fun getCellSignalStrength(): ServiceStateSnapshot {
        var serviceState: ServiceState? = null
        val shouldFetchService = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && hasCarrierPrivileges() && !serviceStateFailed)
        val shouldUseLegacyPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && RoMonitor.getLocationProvider().hasPhoneStatePermission()

        // An enabled SdkFeatureCheck blocks both paths, and the method then returns the empty
        // snapshot.
        if ((shouldFetchService || shouldUseLegacyPath) && !RegistryHolder.INSTANCE.isEnabled()) {
            try {
                serviceState = telephonyManager?.serviceState
            } catch (ex: Exception) {
                // In case of unexpected device specific failure
                RoMonitor.logException(ex)
                // Only the API 29+ carrier-privilege path checks this flag. When phone state
                // permission is granted on API 26+, the read is still attempted on later calls.
                serviceStateFailed = true // Skip further attempts
            }
        }
        // A missing manager, a null state or a failed read all give
        // ServiceStateSnapshot.createEmpty(), so the result is never null.
        return serviceState?.let(::ServiceStateSnapshot) ?: ServiceStateSnapshot.createEmpty()
    }

    /**
     * Request device call state only when phone state permission or carrier privileges exist.
     *
     * @return Int? - Call state for the selected subscription
     */
    private fun getCallStateOrNull(): Int? {
        // Either phone state permission or carrier privileges is enough. With neither, null is
        // returned and the caller maps it to CALL_STATE_IDLE.
        val charPermission = RoMonitor.getLocationProvider().hasPhoneStatePermission()
        val modemPermission = hasCarrierPrivileges()
        return if (charPermission || modemPermission) {
            telephonyManager?.callStateForSubscription
        } else{
            null
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    /**
     * Select a cell matching the SIM's carrier, or the first cell.
     */
    private fun selectCellInfo(cellInfo: List<CellInfo>, simInfo: NetworkOperatorInfo): CellInfo? =
        when {
            cellInfo.isEmpty() -> null
            // A single cell is returned without comparing operators.
            cellInfo.size == 1 -> cellInfo.first()
            else -> {
                val mcc = simInfo.mcc
                val mnc = simInfo.mnc
                // With several cells, the first one matching the SIM's MCC and MNC wins. Otherwise
                // the first entry is used, so a non-empty list always yields a cell.
                cellInfo.firstOrNull { matchesCellOperator(mcc, mnc, it) } ?: cellInfo.first()
            }
        }

    /**
     * @param cellInfo - CellInfo instance
     */
    private fun matchesCellOperator(mcc: Int, mnc: Int, cellInfo: CellInfo?): Boolean =
        when (cellInfo) {
            // Only GSM, WCDMA and LTE identities are compared. Any other cell type never matches
            // and can only be picked as the first-entry fallback.
            null -> false
            is CellInfoGsm -> cellInfo.cellIdentity.mcc == mcc &&
                cellInfo.cellIdentity.mnc == mnc
            is CellInfoWcdma -> cellInfo.cellIdentity.mcc == mcc &&
                cellInfo.cellIdentity.mnc == mnc
            is CellInfoLte -> cellInfo.cellIdentity.mcc == mcc &&
                cellInfo.cellIdentity.mnc == mnc
            else -> false
        }

    /**
     * @return CellIdentityWrapper - Built from the registered cell that best matches the SIM operator.
     */
    private fun getCellLocationInfo(): CellIdentityWrapper {
        // Only registered cells are considered. Without location permission the list is empty, and
        // fromCellInfo receives null.
        val registeredCellInfo: List<CellInfo> = getRegisteredCellInfo()
        val simInfo = NetworkUtils.resolveSimInfo(this)
        return CellIdentityWrapper.fromCellInfo(
                selectCellInfo(
                        registeredCellInfo,
                        simInfo,
                )
        )
    }

    /**
     * @return Boolean - True if the device has more than one SIM slot.
     */
    override fun isMultiSim(): Boolean {
        val dualSim = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getSimSlotCount() > 1
        } else {
            // Below API 23 the value comes from the measurement handler. A missing handler counts
            // as single SIM.
            RoMonitor.getInstance().measurementHandler?.isDualSim ?: false
        }
        return dualSim
    }

    /**
     * @return DataRoamingState - Whether the user-visible data roaming option is enabled.
     */
    override fun getServiceState(): NetworkUtils.DataRoamingState {
        val stateGranted = RoMonitor.getLocationProvider().hasPhoneStatePermission() ||
            RoMonitor.getLocationProvider().hasBasicPhoneStatePermission()
        return if (stateGranted) {
            // A null manager makes the value null, which maps to UNKNOWN.
            when (telephonyManager?.isDataRoamingEnabled) {
                true -> NetworkUtils.DataRoamingState.ENABLED
                false -> NetworkUtils.DataRoamingState.DISABLED
                null -> NetworkUtils.DataRoamingState.UNKNOWN
            }
        } else {
            NetworkUtils.DataRoamingState.UNKNOWN
        }
    }

    /**
     * @return Int - The network type associated with an active data connection
     */
    override fun getDataNetworkType(): Int {
        // Below API 24, networkType is used in place of dataNetworkType.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) getDataNetworkTypeOrUnknown()
        else telephonyManager?.networkType ?: NetworkTypes.NetworkTypeEnum.UNKNOWN.code
    }

    /**
     * @return Int - The network type associated with an active data connection
     */
    private fun getDataNetworkTypeOrUnknown(): Int {
        val isDataStateGranted =
            RoMonitor.getLocationProvider().hasPhoneStatePermission() ||
                RoMonitor.getLocationProvider().hasBasicPhoneStatePermission() ||
                hasCarrierPrivileges()
        // An enabled SdkFeatureCheck forces UNKNOWN even when access is granted.
        return if (isDataStateGranted && !RegistryHolder.INSTANCE.isEnabled()) {
            telephonyManager?.dataNetworkType ?: NetworkTypes.NetworkTypeEnum.UNKNOWN.code
        } else {
            NetworkTypes.NetworkTypeEnum.UNKNOWN.code
        }
    }

    /**
     * @return Int - The current data connection state.
     */
    override fun getDataState(): Int {
        // DATA_DISCONNECTED is returned when there is no manager.
        return telephonyManager?.dataState ?: TelephonyManager.DATA_DISCONNECTED
    }

    /**
     * @return Boolean - True if the device is considered roaming on the current network.
     */
    override fun isRoaming(): Boolean = telephonyManager?.isNetworkRoaming ?: false

    /**
     * @return Boolean - True if the app has carrier privileges.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    override fun hasCarrierPrivileges(): Boolean =
        SafeEvaluator.valueIfApiAtLeast<TelephonyManager, _>(telephonyManager, Build.VERSION_CODES.LOLLIPOP_MR1, false) { manager -> manager.hasCarrierPrivileges() }

    /**
     * @return Boolean - True if a ICC card is present.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    override fun hasIccCard(): Boolean = telephonyManager?.hasIccCard() ?: false

    /**
     * @return Boolean - True if the device can send and receive SMS.
     */
    override fun isSmsCapable(): Boolean = telephonyManager?.isSmsCapable ?: false


    /**
     * @return Int - The current call state.
     */
    override fun getCallState(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From API 31 the call state is read only with permission or privileges. Otherwise it
            // is reported as idle.
            getCallStateOrNull() ?: TelephonyManager.CALL_STATE_IDLE
        } else {
            telephonyManager?.callState ?: TelephonyManager.CALL_STATE_IDLE
        }

    /**
     * @return CellIdentityWrapper - Cellular Identity Wrapper
     */
    override fun getCellLocation(): CellIdentityWrapper =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getCellLocationInfo()
        } else {
            (if (RoMonitor.getLocationProvider().hasLocationPermission()) {
                telephonyManager?.let {
                    // Built from the registered network's operator values, not the SIM's.
                    val simInfo = NetworkOperatorInfo(NetworkOperatorInfo.OperatorNetworkType.NETWORK)
                        .withOperatorCode(it.networkOperator)
                        .withOperatorName(it.networkOperatorName)
                        .withCountryCode(it.networkCountryIso)
                    @Suppress("DEPRECATION")
                    CellIdentityWrapper.fromLocation(
                            it.cellLocation,
                            simInfo,
                    )
                }
            } else {
                null
            }) ?: CellIdentityWrapper()
        }

    /**
     * @return Boolean - True if data is enabled
     */
    @TargetApi(Build.VERSION_CODES.O)
    override fun isDataEnabled(): Boolean =
        SafeEvaluator.valueIfApiAtLeast<TelephonyManager, _>(telephonyManager, Build.VERSION_CODES.O, false) { manager -> manager.isDataEnabled }

    /**
     * @return Boolean - True if the device supports voice calls.
     */
    override fun isVoiceCapable(): Boolean = telephonyManager?.isVoiceCapable ?: false

    /**
     * @param slotIndex - Subscription ID
     * @return String - Subscriber ID for the given subscription
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getSubscriberIdForSlot(slotIndex: Int): String =
        when {
            // The first matching branch wins. Only API 23 exactly takes the reflective path, and
            // API 24 and above take the next branch. Below 23 the result is "".
            Build.VERSION.SDK_INT == Build.VERSION_CODES.M -> getSubscriberIdReflective(slotIndex)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> getSubscriberIdForSubscription(slotIndex)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> getSubscriberIdOrNull(slotIndex)
            else -> ""
        }

    /**
     * @param slotIndex - Subscription ID
     * @return String - Subscriber ID read through reflection
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun getSubscriberIdReflective(slotIndex: Int): String {
        return telephonyManager?.let {
            if (RoMonitor.getLocationProvider().hasPhoneStatePermission()) {
                try {
                    val clasz = Class.forName(SubscriberIdMethodReference::class.java.name)
                    // The int overload is looked up on the referenced type and invoked on
                    // telephonyManager. Any failure is logged and gives "", including a null
                    // result failing the String cast.
                    val method = clasz.getDeclaredMethod("getSubscriberId", Int::class.javaPrimitiveType)
                    method.isAccessible = true
                    method.invoke(telephonyManager, slotIndex) as String
                } catch (ex: Exception) {
                    RoMonitor.logException(ex)
                    ""
                }
            } else {
                ""
            }
        } ?: ""

    }


    @TargetApi(Build.VERSION_CODES.Q)
    /**
     * @param slotIndex - Subscription ID
     * @return String - Returns the unique subscriber ID, for example, the IMSI for a GSM phone.
     */
    private fun getSubscriberIdOrNull(slotIndex: Int): String {
        return if (telephonyManager != null && hasCarrierPrivileges()) {
            // Delegates to getSubscriberId on a provider pinned to slotIndex, so that method's own
            // permission checks apply again.
            forSubscription(slotIndex).getSubscriberId()
        } else {
            ""
        }
    }

    /**
     * @param slotIndex - Subscription ID
     * @return String - The unique subscriber ID, for example, the International Mobile Subscriber ID (IMSI) for a GSM phone.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private fun getSubscriberIdForSubscription(slotIndex: Int): String {
        return if (telephonyManager != null && RoMonitor.getLocationProvider().hasPhoneStatePermission()) {
            // Delegates to getSubscriberId on a provider pinned to slotIndex, so that method's own
            // permission checks apply again.
            forSubscription(slotIndex).getSubscriberId()
        } else {
            ""
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    /**
     * @return TelephonyInfoProvider - Provider pinned to the given subscription ID, or this one
     */
    override fun forSubscription(subscriptionId: Int): TelephonyInfoProvider =
        if (subscriptionId > -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            TelephonyInfoProvider(telephonyManager?.createForSubscriptionId(subscriptionId), subscriptionId)
        } else {
            this
        }

    /**
     * @return String - Multi-SIM configuration, or an empty string
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    @SuppressLint("PrivateApi")
    override fun getMultiSimConfiguration(): String =
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            ""
        } else {
            try {
                // Only runs on API 26 and below. A failed lookup, a failed invoke or a null result
                // are logged and give "".
                val clasz = Class.forName(MultiSimConfigReference::class.java.name)
                val method: Method = clasz.getDeclaredMethod("getMultiSimConfiguration")
                method.isAccessible = true
                // Will raise an exception in case of wrong invoke call
                method.invoke(telephonyManager) as String
            }
            catch (ex: Exception) {
                RoMonitor.logException(ex)
                ""
            }
        }

    /**
     * @return String - Device ID without a permission-dependent fallback (IMEI or MEID)
     */
    override fun getDeviceId(): String? =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && RoMonitor.getLocationProvider().hasPhoneStatePermission()) {
            @Suppress("DEPRECATION")
            telephonyManager?.deviceId
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            getDeviceIdSafe(null)
        } else {
            getDeviceIdLegacy(null)
        }

    /**
     * @param slotIndex - SIM card slot
     * @return String - Type allocation code (first eight characters of the device ID).
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getTypeAllocationCode(slotIndex: Int): String {
        val imei: String =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // API 29+ return the platform type allocation code untrimmed. Older levels take
                // the first eight characters of the device ID.
                getTypeAllocationCodeSafe(slotIndex)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                trimToEightChars(getDeviceIdForSlot(slotIndex))
            } else {
                // Below API 23 the default ID is used, because no per-slot path exists here for
                // those levels.
                trimToEightChars(getDeviceId())
            }
        return imei
    }

    /**
     * @param slotIndex - SIM card slot
     * @return String - Type allocation code
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private fun getTypeAllocationCodeSafe(slotIndex: Int): String =
        telephonyManager?.getTypeAllocationCode(slotIndex) ?: ""

    /**
     * @param slotIndex - SIM card slot
     * @return String - Device ID (IMEI or MEID) for the slot
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getDeviceIdForSlot(slotIndex: Int): String? {
        // Without a manager, or below API 23, the result is "" rather than null.
        if ((telephonyManager != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && RoMonitor.getLocationProvider().hasPhoneStatePermission()) {
                @Suppress("DEPRECATION")
                telephonyManager?.getDeviceId(slotIndex)
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    getDeviceIdSafe(slotIndex)
                } else {
                    getDeviceIdLegacy(slotIndex)
                }
            }
        } else {
            return ""
        }
    }

    /**
     * Device ID when the phone state permission is granted.
     * @param slotIndex - (Optional) a SIM's ID. Use null to use the default ID instead.
     * @return String - IMEI or MEID, or an empty string
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun getDeviceIdSafe(slotIndex: Int?): String =
        if (RoMonitor.getLocationProvider().hasPhoneStatePermission()) {
            getDeviceIdInternal(slotIndex)
        } else {
            ""
        }

    /**
     * Device ID when the app has carrier privileges.
     * @param slotIndex - (Optional) a SIM's ID. Use null to use the default ID instead.
     * @return String - IMEI or MEID, or an empty string
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private fun getDeviceIdLegacy(slotIndex: Int?): String =
        if (hasCarrierPrivileges()) {
            getDeviceIdInternal(slotIndex)
        } else {
            ""
        }

    /**
     * @param slotIndex - (Optional) a SIM's ID. Use null to use the default ID instead.
     * @return String - MEID on CDMA networks, IMEI otherwise
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun getDeviceIdInternal(slotIndex: Int?): String =
        if (getDataNetworkType() == NetworkTypes.NetworkTypeEnum.CDMA.code) {
            if (slotIndex != null) {
                telephonyManager?.getMeid(slotIndex)
            } else {
                telephonyManager?.getMeid()
            }
        } else {
            if (slotIndex != null) {
                telephonyManager?.getImei(slotIndex)
            } else {
                telephonyManager?.getImei()
            }
        } ?: ""

    /**
     * Ends the current call through the hidden endCall method.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun hangUp() {
        // Runs only with phone state permission and API 26 or below. Failures are logged and
        // nothing is reported back.
        if (RoMonitor.getLocationProvider().hasPhoneStatePermission() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) { // endCall
            try {
                val method: Method = EndCallMethodReference::class.java.getDeclaredMethod("endCall")
                method.isAccessible = true
                // Will raise an exception in case of wrong invoke call
                method.invoke(telephonyManager)

            }
            catch(ex: Exception) {
                RoMonitor.logException(ex)
            }
        }
    }

    /**
     * @return String - The network operator name
     */
    override fun getNetworkOperatorName(): String = telephonyManager?.networkOperatorName ?: ""

    /**
     * @return String - The SIM serial number (ICCID); below API 29 with phone state permission,
     * from 29 with carrier privileges, "" otherwise.
     */
    @Suppress("DEPRECATION")
    override fun getSimSerialNumber(): String =
        telephonyManager?.let {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && RoMonitor.getLocationProvider().hasPhoneStatePermission()) ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && hasCarrierPrivileges())
            ) {
                it.simSerialNumber
            } else {
                ""
            }
        } ?: ""

    /**
     * @return String - The software version number of the device, or null if not available.
     */
    override fun getDeviceSoftwareVersion(): String? =
        if (!RoMonitor.getLocationProvider().hasPhoneStatePermission() &&
            !RoMonitor.getLocationProvider().hasBasicPhoneStatePermission()
        ) {
            ""
        } else {
            telephonyManager?.deviceSoftwareVersion
        }

    /**
     * @return String - The unique subscriber ID, for example, the IMSI for a GSM phone.
     */
    override fun getSubscriberId(): String =
        telephonyManager?.let {
        // Below API 29 phone state permission is required. From 29 carrier privileges are
        // required. Otherwise the result is "".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && RoMonitor.getLocationProvider().hasPhoneStatePermission()) {
            it.subscriberId
        } else {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && hasCarrierPrivileges()) {
                it.subscriberId
            } else {
                ""
            }
        }
        } ?: ""

    /**
     * @return String - The ISO country code of the current registered operator
     */
    override fun getNetworkCountryIso(): String = telephonyManager?.networkCountryIso ?: ""

    /**
     * @return String - The ISO country code of the SIM provider
     */
    override fun getSimCountryIso(): String = telephonyManager?.simCountryIso ?: ""

    /**
     * @return String - The numeric name (MCC+MNC) of the current registered operator
     */
    override fun getNetworkOperator(): String {
        // A provider pinned to a subscription (id above -1) goes through the per-subscription
        // lookup. The default -1 reads the manager directly.
        if (subscriptionId > -1) {
            return getNetworkOperatorForSim(subscriptionId)
        }

        return telephonyManager?.networkOperator ?: ""
    }

    /**
     * Returns the operator code for the provided subscription.
     *
     * @param subscriptionId active subscription identifier
     * @return carrier code or empty string when unavailable
     */
    @SuppressLint("MissingPermission", "PrivateApi")
    private fun getNetworkOperatorForSim(subscriptionId: Int): String {
        val apiLevel = Build.VERSION.SDK_INT
        return when {
            // The public per-manager value is used on single-slot devices or from API 26. The
            // hidden per-subscription method is only tried on multi-slot devices below API 26.
            !isMultiSim() ||
                apiLevel >= Build.VERSION_CODES.O -> telephonyManager?.networkOperator ?: ""
            else -> invokeHiddenMethod("getNetworkOperator", subscriptionId)
        }
    }

    /**
     * @return Boolean - True if premium capability 34 is available for purchase.
     */
    fun isPremiumCapabilityAvailable(): Boolean =
        if (RoMonitor.getLocationProvider().hasBasicPhoneStatePermission()) {
            // Needs basic phone state permission in addition to API 34.
            SafeEvaluator.valueIfApiAtLeast<TelephonyManager, _>(
                telephonyManager,
                Build.VERSION_CODES.UPSIDE_DOWN_CAKE,
                false,
            ) { manager -> manager.isPremiumCapabilityAvailableForPurchase(34) }
        } else {
            false
        }

    /**
     * @param listener - Listener to register
     * @param flags - Events to listen to
     */
    override fun listen(listener: PhoneStateListener, flags: Int) {
        telephonyManager?.listen(listener, flags)
        return
    }

    /**
     * Requests a cell info update on Android 12+, a location update otherwise.
     */
    override fun clearCellInfo() {
        // Without a manager nothing is requested.
        if (telephonyManager != null) {
            if (AndroidVersion.isSdkAtLeast(Build.VERSION_CODES.S)) {
                requestCellInfo()
            } else {
                // Before API 31 the deprecated location update request is used.
                CellLocation.requestLocationUpdate()
            }
        }
    }

    /**
     * Requests a cell info update on the calling thread and ignores the result.
     */
    @TargetApi(Build.VERSION_CODES.S)
    private fun requestCellInfo() = requestCellInfoUpdate(DirectExecutor(), object : TelephonyAccess.CellInfoListener {
        override fun onCellInfoChanged(cellInfo: List<CellInfo>) {
        }
    })

    /**
     * @return String - The MCC+MNC of the SIM provider.
     */
    override fun getSimOperator(): String = telephonyManager?.simOperator ?: ""

    /**
     * @return String - Name of the current data network type, e.g. "LTE".
     */
    override fun getNetworkTypeName(): String = NetworkTypes.getRatName(getDataNetworkType())

    /**
     * @return String - The service provider name of the SIM.
     */
    override fun getSimOperatorName(): String = telephonyManager?.simOperatorName ?: ""

    /**
     * Before Android 10 all cell info is returned, from Android 10 on only recently updated entries.
     *
     * @return List<CellInfo> - Cell info of all observed cells
     */
    override fun getNeighboringCellInfo(): List<CellInfo> =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Below API 29 every entry is returned. From 29 only entries updated within the
                // last ten seconds are kept.
                getAllCellInfoList()
            }
            else
                getRecentCellInfo()

    /**
     * @return List<CellInfo> - Recently updated cell info, or an empty list without location permission
     */
    private fun getRecentCellInfo(): List<CellInfo> {
        return if (RoMonitor.getLocationProvider().hasLocationPermission()) {
            cellInfoFilter.filterRecent(telephonyManager?.allCellInfo?.toList())
        } else {
            emptyList()
        }
    }

    /**
     * @return List<CellInfo> - All cell info, or an empty list without location permission
     */
    private fun getAllCellInfoList(): List<CellInfo> {
        return if (RoMonitor.getLocationProvider().hasLocationPermission()) {
            telephonyManager?.allCellInfo?.toList() ?: emptyList()
        }
        else {
            emptyList()
        }
    }

    /**
     * @return List - The signal strengths of all cells, or an empty list.
     */
    override fun getCellSignalStrengths(): List<CellSignalStrength> =
        SafeEvaluator.valueIfApiAtLeast<TelephonyManager, _>(
            telephonyManager,
            Build.VERSION_CODES.Q,
            emptyList<CellSignalStrength>(),
        ) { manager ->
            manager.signalStrength?.cellSignalStrengths ?: emptyList()
        }


    /**
     * Unregisters the given TelephonyCallback.
     * @param callback The TelephonyCallback to unregister
     */
    @TargetApi(Build.VERSION_CODES.S)
    override fun unregisterTelephonyCallback(callback: TelephonyCallback) {
        SafeEvaluator.runIfApiAtLeast<TelephonyManager>(telephonyManager, Build.VERSION_CODES.S) { manager -> manager.unregisterTelephonyCallback(callback) }
    }

    /**
     * Registers the given TelephonyCallback.
     * @param callback The TelephonyCallback to register
     */
    @TargetApi(Build.VERSION_CODES.S)
    override fun registerTelephonyCallback(callback: TelephonyCallback) {
        SafeEvaluator.runIfApiAtLeast<TelephonyManager>(telephonyManager, Build.VERSION_CODES.S) { manager ->
            manager.registerTelephonyCallback(Schedulers.callbackExecutor(), callback)
        }
    }

    /**
     * @return NetworkSlicingConfig - The current network slicing configuration, waiting up to one second.
     */
    override fun getSlicingConfig(): NetworkSlicingConfig? {
        var slicingConfig: NetworkSlicingConfig? = null
        // Without carrier privileges no request is made and null is returned at once, without
        // waiting.
        if (hasCarrierPrivileges()) {
            // One count, so the first config delivered releases the wait.
            val latch = CountDownLatch(1)
            SafeEvaluator.runIfApiAtLeast<TelephonyManager>(telephonyManager, Build.VERSION_CODES.TIRAMISU) {
                    manager ->
                        val networkSlicingConfigListener =
                            OutcomeReceiver<NetworkSlicingConfig, TelephonyManager.NetworkSlicingException> { config ->
                                slicingConfig = config
                                // Only the success result counts down. On an error the caller
                                // waits the full second and gets null.
                                latch.countDown()
                            }
                        val executor = Schedulers.mainScheduler()
                        manager.getNetworkSlicingConfiguration(executor, networkSlicingConfigListener)
            }
            try {
                // The wait is capped at one second. A config delivered after that still writes
                // slicingConfig, but the value has already been returned. An interrupt ends the
                // wait early with whatever has arrived.
                latch.await(1, TimeUnit.SECONDS)
            } catch (ignored: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }
        return slicingConfig
    }

    /**
     * Returns a constant indicating the current data connection activity
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getDataActivity(): Int {
        // DATA_ACTIVITY_NONE is returned when there is no manager.
        val activity = telephonyManager?.dataActivity ?: TelephonyManager.DATA_ACTIVITY_NONE
        return activity
    }

    /**
     * Returns the device phone type.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getPhoneType(): Int = telephonyManager?.phoneType ?: 0

    /**
     * Returns the carrier id of the SIM (API 28+), TelephonyManager.UNKNOWN_CARRIER_ID otherwise.
     */
    override fun getSimCarrierId(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) telephonyManager?.simCarrierId ?: TelephonyManager.UNKNOWN_CARRIER_ID
        else TelephonyManager.UNKNOWN_CARRIER_ID

    /**
     * Returns the state of the default SIM card.
     */
    override fun getSimState(): Int = telephonyManager?.simState ?: 0

    /**
     * Returns the SIM Carrier Name that corresponds to the current SIM carrier ID
     * returned by android.telephony.TelephonyManager#getSimCarrierId()
     */
    @TargetApi(Build.VERSION_CODES.P)
    override fun getCarrierName(): CharSequence =
        SafeEvaluator.valueIfApiAtLeast<TelephonyManager, _>(
            telephonyManager,
            Build.VERSION_CODES.P,
            "",
        ) { manager ->
            manager.simCarrierIdName ?: ""
        }

    /**
     * Indicates whether the radio interface supports the slicing config capability.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun isNetworkSlicingSupported(): Boolean = SafeEvaluator.valueIfApiAtLeast<TelephonyManager, _>(
        telephonyManager,
        Build.VERSION_CODES.S,
        false
    ) { manager ->
        manager.isRadioInterfaceCapabilitySupported(
            "CAPABILITY_SLICING_CONFIG_SUPPORTED"
        )
    }

    /**
     * @return String - Type allocation code for the first slot.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getVoiceMailNumber(): String =
        if (RoMonitor.getLocationProvider().hasPhoneStatePermission() || hasCarrierPrivileges()) {
            telephonyManager?.voiceMailNumber ?: ""
        } else {
            ""
        }

    /**
     * @return List<CellInfo> - Cell info of registered cells only
     */
    override fun getRegisteredCellInfo(): List<CellInfo> =
        if (RoMonitor.getLocationProvider().hasLocationPermission()) {
            // Keeps registered cells only. A missing manager or missing location permission gives
            // an empty list.
            telephonyManager?.allCellInfo?.toList()?.filter { it.isRegistered }?.toList() ?: emptyList()
        } else {
            emptyList()
        }

    /**
     * @param executor - Executor instance
     * @param callback - Listener receiving the updated cell info
     * @return Void - Triggers request for network cell info update.
     */
    @TargetApi(Build.VERSION_CODES.S)
    fun requestCellInfoUpdate(
        executor: Executor,
        callback: TelephonyAccess.CellInfoListener,
    ) {
        // Needs API 29+ and location permission. Otherwise no request is made and the callback is
        // never invoked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && RoMonitor.getLocationProvider().hasLocationPermission()) {
            try {
                telephonyManager?.requestCellInfoUpdate(executor, object : TelephonyManager.CellInfoCallback() {
                    override fun onCellInfo(cellInfo: List<CellInfo>) {
                        callback.onCellInfoChanged(cellInfo)
                    }
                    override fun onError(errorCode: Int, detail: Throwable?) {
                        // Errors are logged before being passed on, and the callback receives
                        // nothing.
                        RoMonitor.logThrowable(detail)
                        super.onError(errorCode, detail)
                    }
                })
            } catch (ex: Exception) {
                // Exceptions thrown while issuing the request are logged, not rethrown.
                RoMonitor.logException(ex)
            }
        }
    }

    /**
     * @return Int - The subscription ID this provider is pinned to, or -1.
     */
    override fun getSubscriptionId(): Int {
        return subscriptionId
    }

    /**
     * Places a call to the given number through the hidden call method.
     */
    @SuppressLint("PrivateApi")
    override fun dial(phoneNumber: String) {
        // Runs only with phone state permission and API 26 or below. Failures are logged and
        // nothing is reported back.
        if (RoMonitor.getLocationProvider().hasPhoneStatePermission() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) { // call
            try {
                val method: Method = CallMethodReference::class.java.getDeclaredMethod(
                    "call",
                    String::class.java,
                    String::class.java,
                )
                method.isAccessible = true
                // Will raise an exception in case of wrong invoke call
                val mobileCode = RoMonitor.getAppPackageName()
                // The SIM operator from RoMonitor is passed as the first String argument and the
                // number as the second, matching the looked-up signature.
                method.invoke(
                    telephonyManager,
                    mobileCode,
                    phoneNumber,
                )

            } catch (ex: Exception) {
                RoMonitor.logException(ex)
            }
        }
    }

    /**
     * @return Int - The radio technology used for voice, with phone state permission or carrier
     * privileges; NETWORK_TYPE_UNKNOWN otherwise.
     */
    @SuppressLint("MissingPermission")
    override fun getVoiceNetworkType(): Int =
        if (RoMonitor.getLocationProvider().hasPhoneStatePermission() || hasCarrierPrivileges()) {
            telephonyManager?.voiceNetworkType ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
        } else {
            TelephonyManager.NETWORK_TYPE_UNKNOWN
        }

    /**
     * @return Int - The network type of the current connection. Reading it needs the same access
     * as the data network type from API 30 on.
     */
    @Suppress("DEPRECATION")
    @SuppressLint("MissingPermission")
    override fun getNetworkType(): Int =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R ||
            RoMonitor.getLocationProvider().hasPhoneStatePermission() || hasCarrierPrivileges()
        ) {
            telephonyManager?.networkType ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
        } else {
            TelephonyManager.NETWORK_TYPE_UNKNOWN
        }

    /**
     * @param slotIndex - SIM card slot
     * @return String - IMEI of the slot (API 26+), with the same access rules as the device ID.
     */
    @SuppressLint("MissingPermission")
    override fun getImei(slotIndex: Int): String =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ""
        } else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && RoMonitor.getLocationProvider().hasPhoneStatePermission()) ||
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && hasCarrierPrivileges())
        ) {
            telephonyManager?.getImei(slotIndex) ?: ""
        } else {
            ""
        }

    /**
     * @return String - The phone number of line 1, or "" without phone state permission or
     * carrier privileges.
     */
    @Suppress("DEPRECATION")
    @SuppressLint("MissingPermission", "HardwareIds")
    override fun getLine1Number(): String =
        if (RoMonitor.getLocationProvider().hasPhoneStatePermission() || hasCarrierPrivileges()) {
            telephonyManager?.line1Number ?: ""
        } else {
            ""
        }

    /**
     * @return List<CellInfo> - All cell info, or an empty list without location permission
     */
    override fun getAllCellInfo(): List<CellInfo> = getAllCellInfoList()

    /**
     * @return Boolean - True if the user-visible data roaming option is enabled.
     */
    override fun isDataRoamingEnabled(): Boolean = getServiceState() == NetworkUtils.DataRoamingState.ENABLED

    /**
     * @return String - First eight characters of the trimmed ID, or an empty string if it is shorter
     */
    private fun trimToEightChars(imei: String?): String {
        var result = ""
        imei?.let { it ->
            val trimmed = it.trim { it <= ' ' }
            // IDs shorter than eight characters after trimming give "" rather than a partial code.
            // For example, "  35123456789012 " becomes "35123456".
            if (trimmed.length >= 8) {
                result = trimmed.substring(0, 8)
            }
        }
        return result
    }

    /**
     * @return Int - Number of SIM slots (active modems), 1 by default
     */
    fun getSimSlotCount(): Int {
        // Stays 1 when there is no manager or the API is below 23. In those cases isDataEnabled
        // reports false.
        var simCount = 1
        val manager = telephonyManager
        if (manager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From API 30 the count of active modems is used. Before that, phoneCount is used.
                simCount = manager.activeModemCount
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                simCount = manager.phoneCount
            }
        }
        return simCount
    }

    /**
     * Creates hidden Telephony Api helper
     * @return ReflectionInvoker, or null when unavailable
     */
    private fun createHiddenApiHelper(): ReflectionInvoker? {
        val manager = telephonyManager
        return if (manager != null) {
            try {
                val clasz = Class.forName(HiddenTelephonyClassReference::class.java.name)
                ReflectionInvoker(manager, clasz)
            } catch (ex: ClassNotFoundException) {
                null
            } catch (ex: Exception) {
                RoMonitor.logException(ex)
                null
            }
        }
        else {
            null
        }
    }

    /**
     * Invokes deprecated hidden method
     * @return String - result of invoked method
     */
    private fun invokeHiddenMethod(methodName: String?, slotIndex: Int?): String {
        var result = ""
        try {
            if (!methodName.isNullOrEmpty()) {
                // Without a manager or helper class the result is "", and nothing is logged.
                val apiHelper = createHiddenApiHelper() ?: return result
                val method: Method? =
                    if (slotIndex == null) {
                        apiHelper.findMethod(methodName, arrayOf())
                    } else {
                        // With a slot, the overload taking one int is looked up. Without a slot,
                        // the no-argument form is used.
                        apiHelper.findMethod(methodName, arrayOf(Int::class.javaPrimitiveType!!))
                    }
                // If no method is found, the result stays "".
                if (method != null) {
                    result =
                        if (slotIndex == null) {
                            // A null return fails the String cast. The catch below logs it, and ""
                            // is returned.
                            method.invoke(apiHelper.target) as String
                        } else {
                            method.invoke(apiHelper.target, slotIndex) as String
                        }
                }
            }
        } catch (ex: Exception) {
            // Could fail by reflected method not found/access denied
            RoMonitor.logException(ex)
        }
        return result
    }

}
