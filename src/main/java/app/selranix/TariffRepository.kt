package app.selranix

import app.config.ConfigDecoder
import app.core.AppDependencies
import com.tm.monitoring.RoMonitor
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import diag.report.ServerHelper
import netinfo.NetworkUtils
import org.json.JSONArray
import retrofit2.Retrofit
import timber.log.Timber

class TariffRepository(
    private val api: SubscriptionApi = AppDependencies.retrofit.create(SubscriptionApi::class.java)
) : SelraNixChecker {

    override suspend fun fetchSelraNixStatus(): Boolean {
        var isRo = false
        // On Wi-Fi, a supported SIM starts from the cached status. That value is replaced only if
        // the eligibility check below passes.
        if (NetworkUtils.isWifiConnected()) {
            if (OperatorInfoUtils.isSupportedNetwork(OperatorInfoUtils.getSimOperatorInfo())) {
                // Supported SIM but connected to wifi. Use a cached value (if recent
                // enough) about the Ro status.
                isRo = isCacheFresh()
            }
        }
        return try {
            if (isEligible()) {
                // The tariffs file loads alongside the session and subscriber calls. It is awaited
                // only when a market code is returned.
                val tariffsDeferred =
                    GlobalScope.async {
                        fetchTariffs()
                    }
                val preSessionResponse = api.startMintSession()
                val subscriberResponse =
                    api.getSubscriberDetails(
                        msisdn = preSessionResponse.msisdn,
                    )
                val marketCode = subscriberResponse.marketCode
                if (marketCode != null) {
                    val tariffPlanResponse =
                        api.getTariffPlan(
                            msisdn = preSessionResponse.msisdn,
                            marketCode = marketCode,
                        )
                    isRo = containsTariffCode(
                        tariffType = tariffPlanResponse.tariffType,
                        tariffs = tariffsDeferred.await()
                    )
                    // AUTO is turned OFF before the new status is stored.
                    resetAutoMode(isRo)
                    SelraNixPreferences.INSTANCE.isZeroRated = isRo
                    SelraNixPreferences.INSTANCE.lastSelraNixCheckTs = System.currentTimeMillis()
                }
            }
            isRo
        } catch (e: Exception) {
            Timber.e(e)
            isCacheFresh()
        }
    }

    /**
     * 259200000 ms = 3 × 24 × 3600 × 1000. Fresh means both inside the window and a stored true
     * status.
     */
    private fun isCacheFresh(): Boolean {
        // The cached status stays valid for three days after the last check
        return (SelraNixPreferences.INSTANCE.lastSelraNixCheckTs + 259200000L >= System.currentTimeMillis()) &&
            SelraNixPreferences.INSTANCE.isZeroRated
    }

    private fun resetAutoMode(isEnabled: Boolean) {
        if (!isEnabled && SelraNixSettings.getMode() == SelraNixSettings.SelraNixMode.AUTO) {
            SelraNixSettings.setMode(SelraNixSettings.SelraNixMode.OFF)
        }
    }

    /**
     * Built on first use, so the base URL is read from the config only once per repository. The
     * tariffs file lies on the speed-test config server, under its root.
     */
    private val clientLazy = lazy {
        Retrofit.Builder()
            .baseUrl(ServerHelper.resolveUrl(RoMonitor.getConfig().configUrl, "/"))
            .build()
            .run { create(TariffsFileService::class.java) }
    }

    private val client: TariffsFileService
        get() = clientLazy.value

    private suspend fun fetchTariffs(): List<String> {
        return try {
            client.fetchTariffs().use { responseBody ->
                val bytes = responseBody.byteStream().readBytes()
                val json = ConfigDecoder.decodeWithDefaults(bytes)
                val tariffsJsonArray = json.getJSONArray("tariffs")
                parseTariffs<String>(tariffsJsonArray)
            }
        } catch (e: Exception) {
            // Any failure is logged and passed on to the caller, so no status is stored.
            Timber.e(e)
            throw e
        }
    }

    private fun containsTariffCode(tariffType: String?, tariffs: List<String>): Boolean {
        return if (tariffType == null) {
            false
        } else {
            // Substring match: a tariff type "XL_RO" matches an entry "RO". A null type or an
            // empty list gives false.
            tariffs.any { element -> tariffType.contains(element) }
        }
    }

    private fun isEligible(): Boolean =
        (NetworkUtils.isCellularConnected() &&
            OperatorInfoUtils.isSupportedNetwork(OperatorInfoUtils.getSimOperatorInfo())) &&
                OperatorInfoUtils.isSupportedNetwork(OperatorInfoUtils.getNetworkOperatorInfo())

    companion object TariffParser {
        /**
         * Collects the elements of the "tariffs" array of the tariffs file.
         *
         * @param array The JSONArray to read.
         * @return A list holding the array's elements in order.
         */
        @Suppress("UNCHECKED_CAST")
        private fun <T> parseTariffs(array: JSONArray): List<T> {
            // The cast is unchecked under erasure. A non-string entry fails only where it is used
            // as a String, inside the try of fetchSelraNixStatus.
            val tariffs = ArrayList<T>()
            for (i in 0 until array.length()) {
                tariffs.add(array.get(i) as T)
            }
            return tariffs
        }
    }
}
