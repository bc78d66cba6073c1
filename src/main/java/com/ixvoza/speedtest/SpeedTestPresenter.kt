/*
 * Picks and drives the speed-test flow that suits the current connection, and reports the outcome
 * to an attached view as a Tip. With no network the view is reset; on cellular, the flow depends
 * on whether SIM data is enabled, and the zero-rating branch waits on a background check; on
 * Wi-Fi, a cached fixed-line entry for the current BSSID is shown if the cache accepts it.
 * SpeedTestCallback feeds user choices back: on success it caches the entry, logs it and shows a
 * WifiTip. attach must run before start, because the zero-rating branch reads the lateinit
 * deferred that attach creates. detach cancels the pending coroutines and releases the collector
 * and loader.
 */
package com.ixvoza.speedtest

import android.os.Bundle
import linespeed.FixedLineSpeedCache
import com.tm.util.StoredMessage
import com.ixvoza.linespeed.FixedLineSpeedEntry
import com.ixvoza.linespeed.NetworkSpeedEntry
import com.ixvoza.linespeed.NetworkSpeeds
import com.ixvoza.questionnaireLib.Surveys
import core.AppConfig
import json.JsonBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import speedtest.SpeedTestListener.CancelReason
import mvp.Presenter
import netinfo.NetworkUtils
import preferences.AppPreferences
import app.result.ThroughputResult
import app.support.Tip
import app.support.Tip.EmptyTip
import app.support.Tip.UnavailableTip
import wifi.scan.WifiScanner
import app.selranix.SelraNixChecker

open class SpeedTestPresenter(
    private val appConfig: AppConfig,
    private val lineSpeedRepository: FixedLineSpeedCache,
    private val selraNixChecker: SelraNixChecker,
) : Presenter, WifiScanCollector.ScanCallback {

    /**
     * Set to null by detach, so every later view?. call becomes a no-op.
     */
    protected var view: SpeedTestView? = null
        private set
    private var wifiCollector: WifiScanCollector? = null
    private var speedMonitor: TariffInfoLoader? = null
    private var connectionState: ThroughputResult? = null
    private var speedEntry: NetworkSpeedEntry? = null

    /**
     * Assigned by attach; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var isZeroRatedDeferred: Deferred<Boolean>
    /**
     * detach cancels only this scope's children, so the scope stays usable when a view is attached
     * again.
     */
    private val scope = CoroutineScope(Dispatchers.Default + Job())

    inner class SpeedTestCallback {
        // Caches the entry under the BSSID, records whether it came from a measurement, logs it
        // and then shows a WifiTip carrying its download speed in kbps.
        fun onSuccess(bssID: String, entry: FixedLineSpeedEntry, fromMeasurement: Boolean) {
            lineSpeedRepository.saveEntry(bssID, entry)
            lineSpeedRepository.setBssidFlag(bssID, fromMeasurement)
            logLineSpeed(entry)
            finishWithResult(Tip.WifiTip(entry.downloadSpeed_kbps))
        }

        fun onFailure() {
            finishWithResult(EmptyTip.INSTANCE)
        }

        fun onCancel() {
            onTestStopped(CancelReason.CANCELED_BY_USER)
        }
    }

    override fun start() {
        startByNetworkState()
    }

    override fun attach(view: SpeedTestView) {
        this.view = view
        speedEntry = NetworkSpeeds.load(view.getContext()).getEntryByIdOrDefault(AppPreferences.getSpeedId(), view.getNetworkSpeeds())

        // A new check starts on each attach and replaces the previous deferred, so a later
        // cellular start always awaits the newest result.
        startSelraNixDeferred()
    }

    override fun resume() {
        updateSurveyVisibility()
    }

    override fun pause() {
        view?.onFinish()
    }

    override fun detach() {
        view = null
        scope.coroutineContext.cancelChildren()

        wifiCollector?.stopWifiHistogram()
        wifiCollector = null

        speedMonitor?.cancel()
        speedMonitor = null
    }

    override fun setCallback(callback: ThroughputResult?) {
        connectionState = callback
    }

    override fun getSpeedEntry(): NetworkSpeedEntry? = speedEntry

    override fun stop() {
        // When there is no collector, the elvis branch restores the view with no hint bundle.
        wifiCollector?.startWifiHistogram() ?: view?.restoreState(null)
    }

    override fun onComplete() {
        // Relies on a collector that startWifiTest has created, since onComplete is its scan
        // callback.
        val bundle = createWifiHintBundle(wifiCollector!!.getWifiScanner())
        view?.restoreState(bundle)
    }

    override fun getFixedLineSpeedEntry(): FixedLineSpeedEntry? {
        val bssid = WifiScanner.currentBssid()
        return lineSpeedRepository.getEntry(bssid)
    }

    /**
     * Actions to perform when the test is stopped
     */
    open fun onTestStopped(cause: CancelReason?) {
        view?.hideProgress()
    }

    /**
     * Creates WifiHint bundle. If there is no current AP, or it is already interfered,
     * the bundle is empty
     *
     * @param wifiScanner WifScanner object
     * @return result bundle
     */
    fun createWifiHintBundle(wifiScanner: WifiScanner?): Bundle {
        val bundle = Bundle()
        wifiScanner?.getCurrentAccessPoint()?.let {
            val policy = wifiScanner.createPolicy()
            if (!policy.isClearOfInterference(it)) {
                // The hint is written only for an interfered access point, as [channel, overlap
                // count], so channel 6 with 2 overlapping networks gives [6, 2].
                bundle.putIntArray("st.wifi.hint.ch", intArrayOf(it.channelNumber, policy.countOverlaps(it)))
            }
        }
        return bundle
    }

    // Support SpeedTestCallback
    private fun finishWithResult(result: Tip) {
        view?.showStarted()
        view?.showResult(result)
    }

    private fun logLineSpeed(entry: FixedLineSpeedEntry) {
        val json = JsonBuilder().apply {
            // The event records the version of the speed data file and the id of the chosen entry.
            put("v", lineSpeedRepository.getFixedLineSpeeds().fileVersion)
            put("t", entry.id)
        }
        sendEvent("vffli", json.toString())
    }

    private fun updateSurveyVisibility() {
        // When roaming is not allowed, the view's progress state is left unchanged.
        if (!appConfig.isRoamingAllowed()) {
            return
        }

        view?.setInProgress(Surveys.getInstance().isSurveyAvailable())
    }

    private fun startByNetworkState() {
        if (!NetworkUtils.isNetworkConnected()) {
            showNoNetwork()
            return
        }

        when {
            // Cellular is tested before Wi-Fi, so it wins if both report a connection.
            NetworkUtils.isCellularConnected() -> when (NetworkUtils.isSimDataEnabled()) {
                true -> showWifiSetup()
                false -> startZeroRatedFlow()
            }
            NetworkUtils.isWifiConnected() -> startWifiTest()
            else -> Unit
        }
    }

    /**
     * Activate asynchronous check for zero-rating state.
     */
    private fun startSelraNixDeferred() {
        isZeroRatedDeferred = scope.async {
            // The fetch runs on the IO dispatcher, keeping the Default dispatcher free for the
            // awaiting code.
            withContext(Dispatchers.IO) { selraNixChecker.fetchSelraNixStatus() }
        }
    }

    private fun startZeroRatedFlow() {
        // The tariff loader starts only when a quick check is available, and it runs alongside the
        // wait for the zero-rating result.
        if (TariffInfoLoader.isQuickCheckAvailable()) {
            speedMonitor = TariffInfoLoader()
            speedMonitor?.start()
        }

        scope.launch(Dispatchers.Main) {
            val isZeroRated = isZeroRatedDeferred.await()
            // If zero-rated, an UnavailableTip is shown; if not zero-rated and the prompt is off,
            // an EmptyTip is shown; otherwise the user is asked to choose a line speed.
            when {
                isZeroRated || !AppPreferences.isPromptEnabled() -> finishWithResult(
                    if (isZeroRated) UnavailableTip.INSTANCE else EmptyTip.INSTANCE)
                else -> view?.showLineSpeeds(SpeedTestCallback())
            }
        }
    }

    private fun showNoNetwork() {
        view?.reset()
    }

    private fun showWifiSetup() {
        view?.showLineResult(SpeedTestCallback())
    }

    private fun startWifiTest() {
        // Without mobile permission, a plain WifiTip is shown and no scan collector is created.
        if (!appConfig.isMobileAllowed()) {
            finishWithResult(Tip.WifiTip())
            return
        }

        wifiCollector = WifiScanCollector(this)
        val bssid = WifiScanner.currentBssid()
        // An invalid or unknown BSSID falls through to a plain WifiTip, but the collector created
        // above is kept for later stop and onComplete calls.
        if (lineSpeedRepository.isValidBssid(bssid)) {
            view?.showFixedLineResult(bssid, lineSpeedRepository.getFixedLineSpeeds(), SpeedTestCallback())
            return
        }

        finishWithResult(Tip.WifiTip())
    }

    companion object {
        // Sends the tagged payload; failures are only logged
        private fun sendEvent(tag: String, payload: String) {
            val message = StoredMessage()
            message.tag = tag
            message.payload = payload
            // Any exception is logged and swallowed, so logging inside onSuccess cannot stop the
            // result from being shown.
            try {
                message.markNonPersistent()
            } catch (ex: Exception) {
                Logger.logException(ex)
            }
        }
    }
}
