/*
 * Holds the screen logic for monitoring consent, survey notifications and the manual network-test
 * mode, and drives a StatisticsListener view. The view is set by attach and cleared by detach.
 * Outside attach, every view call goes through view?, so work that finishes after detach has no
 * visible effect. While attached, the presenter observes NetworkStateObservable and forwards each
 * update to the view. Dialog answers come back through the inner callback classes, which change
 * settings and report the new state.
 */
package com.ixvoza.info

import com.tm.util.StoredMessage
import com.ixvoza.app.VfNotificationManager
import com.ixvoza.questionnaireLib.Surveys
import core.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger
import netinfo.NetworkUtils
import ixnebex.IxneBexContext
import settings.NetworkStateObservable
import app.selranix.OperatorInfoUtils
import app.selranix.SelraNixChecker
import app.selranix.SelraNixPreferences
import app.selranix.SelraNixSettings
import java.util.Observable
import java.util.Observer

open class InfoPresenter(private val serviceListener: NetworkStateObservable, private val surveys: Surveys, private val appConfig: AppConfig, private val selraNixChecker: SelraNixChecker) : Observer {
    private var view: StatisticsListener? = null
    private val surveyModeCallbacks = SurveyModeCallbacks()
    private val surveyConsentCallbacks = SurveyConsentCallbacks()

    open fun attach(view: StatisticsListener) {
        this.view = view
        serviceListener.addObserver(this)
        // Pushes the current states right away, so the toggles match the stored settings on every
        // start.
        view.setMonitoringEnabled(IxneBexContext.isEnabledByConfig())
        if (appConfig.isRoamingAllowed) {
            setSurveyEnabled(surveys.areSurveyNotificationsEnabled())
        } else {
            view.onRetry()
        }
        view.setEnabled(SelraNixPreferences.INSTANCE.manualNetworkTestOptIn)
    }

    open fun detach() {
        serviceListener.deleteObserver(this)
        view = null
    }

    open fun startUserAuthentication() {
        view?.onTestStarted(UserIdCallbacks())
    }

    open fun requestSurveyOptIn() {
        view?.onSelected(UserIdCallbacks())
    }

    open fun requestSurveyOptOut() {
        view?.onStateChanged(UserIdCallbacks())
    }

    /**
     * Stores the survey choice as a persistent message tagged vfQs, with payload 1 or 0. A failure
     * to persist is logged and not rethrown, so setSurveyEnabled still completes.
     */
    open fun saveSurveyFlag(isEnabled: Boolean) {
        val consentFlagMessage = StoredMessage()
        consentFlagMessage.tag = "vfQs"
        consentFlagMessage.payload = if (isEnabled) "1" else "0"
        consentFlagMessage.sendMode = StoredMessage.SendMode.TO_EACH_MESSAGE

        try {
            consentFlagMessage.markPersistent()
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    open fun setSurveyEnabled(isEnabled: Boolean) {
        view?.setLoading(isEnabled)

        surveys.updateSurveyState(isEnabled)
        // Disabling also cancels any pending survey notifications before the flag is saved.
        if (!isEnabled) {
            VfNotificationManager.getInstance().cancelSurveyNotifications()
        }
        saveSurveyFlag(isEnabled)
    }

    open fun refreshState(isEnabled: Boolean) {
        view?.setMonitoringEnabled(isEnabled)
    }

    /**
     * Runs on the main dispatcher. Turning off always disables the mode. Turning on enables manual
     * mode if the status check passes. Otherwise, no cellular connection together with a supported
     * SIM operator opens the retry dialog, and every other case opens the initiative dialog.
     */
    open fun updateSurveyEnabled(isEnabled: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            if (!isEnabled) {
                surveyModeCallbacks.disableSurvey()
                return@launch
            }
            if (!selraNixChecker.fetchSelraNixStatus()) {
                if (!NetworkUtils.isCellularConnected() && OperatorInfoUtils.isSupportedNetwork(OperatorInfoUtils.getSimOperatorInfo())) {
                    view?.onError(surveyConsentCallbacks)
                } else {
                    view?.showResult(surveyModeCallbacks)
                }
            } else {
                surveyModeCallbacks.enableManualSurveyMode()
            }
        }
    }

    /**
     * Data that is not a Boolean fails the cast; the exception is logged and the config value is
     * shown instead.
     */
    override fun update(observable: Observable, data: Any) {
        try {
            view?.setMonitoringEnabled(data as Boolean)
        } catch (e: Exception) {
            Logger.logException(e)
            view?.setMonitoringEnabled(IxneBexContext.isEnabledByConfig())
        }
    }

    inner class SurveyModeCallbacks {

        fun enableManualSurveyMode() {
            SelraNixSettings.setMode(SelraNixSettings.SelraNixMode.MANUAL)
            view?.setEnabled(true)
        }

        fun disableSurvey() {
            SelraNixSettings.setMode(SelraNixSettings.SelraNixMode.OFF)
            view?.setEnabled(false)
        }
    }

    inner class SurveyConsentCallbacks {

        fun notifyViewOfConsent() {
            view?.showResult(surveyModeCallbacks)
        }

        fun enableSurveyAfterConsent() {
            updateSurveyEnabled(true)
        }
    }

    /**
     * A new instance is made for each dialog, and all instances act on the same presenter.
     */
    inner class UserIdCallbacks {

        /**
         * Both outcomes call refreshState(true), which makes the view refresh an open user id
         * dialog with the current id.
         */
        fun requestUserIdLogin() {
            IxneBexContext.companion.resetUserId(object : IxneBexContext.UserIdResetListener {

                override fun onError(errorMessage: String) {
                    Logger.logError("onError: $errorMessage")
                    refreshState(true)
                }

                override fun onResult(result: IxneBexContext.UserIdResetListener.ResetResult) {
                    refreshState(true)
                }
            })
        }

        fun onUserIdAccepted() {
            view?.setMonitoringEnabled(true)
            IxneBexContext.startMonitoring(NetworkStateObservable.getInstance())
        }

        /**
         * Stops monitoring and cancels all app notifications, not only the survey ones.
         */
        fun onUserIdDeclined() {
            view?.setMonitoringEnabled(false)
            IxneBexContext.companion.stopMonitoring(NetworkStateObservable.getInstance())
            VfNotificationManager.getInstance().cancelAll()
        }
    }
}
