/*
 * Shows the info and settings screen for monitoring consent, survey notifications and a manual
 * network-test mode, and acts as the StatisticsListener view for InfoPresenter. Toggle changes in
 * the binding go to the presenter, which calls back into the overridden methods here. Those
 * methods either update toggles and buttons or open dialogs that carry presenter callback objects.
 * The presenter is created in onCreate and is attached only between onStart and onStop. Two
 * pending flags record an open consent or initiative dialog, so a back press can roll back the
 * toggle that dialog came from.
 */
package com.ixvoza.info

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.ixvoza.app.BaseApp
import com.ixvoza.gui.ToolbarActivity
import com.ixvoza.questionnaireLib.Surveys
import com.ixvoza.questionnaireLib.ui.ResultNotificationDialog
import app.core.AppDependencies
import app.core.Screen
import app.ui.binding.InfoSettingsBinding
import ixnebex.IxneBexContext
import com.appseleration.speedtest.R
import settings.NetworkStateObservable
import app.support.DialogHelper

open class InfoActivity : ToolbarActivity(), StatisticsListener {

    /**
     * Inflated in onCreate; every view update below reads it, so none of those methods may run
     * before onCreate.
     */
    lateinit var viewBinding: InfoSettingsBinding
    private lateinit var infoPresenter: InfoPresenter
    /**
     * Set while the consent dialog from onSelected is open and cleared by either answer; a back
     * press in that state switches monitoring off.
     */
    private var pendingSurveyFlag = false
    /**
     * Set while the dialog from showResult is open and cleared by either answer; a back press in
     * that state clears the manual test toggle.
     */
    private var pendingUserIdFlag = false
    /**
     * Created anew on each onTestStarted; updateUserIdDialog reads it only once userIdDialogShown
     * is true, because before that this lateinit field is unset.
     */
    private lateinit var userIdDialog: AlertDialog
    private var userIdDialogShown = false

    /**
     * Shows a pending survey result once and then clears it, so a later onResume does not show it
     * again.
     */
    private fun showResultNotification() {
        val notification = Surveys.getInstance().getResultNotification()
        if (notification != null) {
            ResultNotificationDialog.showResultDialog(this, notification)
            Surveys.getInstance().clearResultNotification()
        }
    }

    /**
     * Called from setMonitoringEnabled, so that a raised user id dialog shows the current id, for
     * example after a reset has refreshed the state.
     */
    private fun updateUserIdDialog() {
        if (!userIdDialogShown) {
            return // dialog was not raised
        }

        // If the dialog is showing while monitoring is off by config, monitoring is started and
        // the message is left unchanged for this call.
        if (userIdDialog.isShowing) {
            if (!IxneBexContext.isEnabledByConfig()) {
                // The dialog is still open but monitoring is off: start monitoring again
                IxneBexContext.startMonitoring(NetworkStateObservable.getInstance())

                return
            }
        }

        // Keep the shown user id up to date
        val window = userIdDialog.window!!
        val messageTextView = window.findViewById<TextView>(android.R.id.message)!!
        messageTextView.text = buildUserIdMessage()

        // After a refresh the dialog can no longer be closed by back or by an outside touch, so
        // only the Close button ends it.
        userIdDialog.setCancelable(false)
    }

    /**
     * Fills the placeholder of the userIdMessage resource with the user id in bold between blank
     * lines, then parses the result as HTML so that the tags render as formatting.
     */
    private fun buildUserIdMessage(): Spanned {
        var textMessage =
            getString(R.string.userIdMessage)
        textMessage = String.format(textMessage, "<br><br><b>${IxneBexContext.getUserId()}</b><br><br>")

        return Html.fromHtml(textMessage)
    }

    private fun openAutoTestStatistics() {
        val intent = Intent(this, AutoTestStatisticsActivity::class.java)
        startActivity(intent)
    }

    override fun onTestStarted(callback: InfoPresenter.UserIdCallbacks) {
        // Routes a press of the reset button to the presenter, which resets the user id.
        val eventListener = View.OnClickListener { callback.requestUserIdLogin() }

        // This creates the user id info dialog
        userIdDialog = DialogHelper.newDialogBuilder(this)
            .setTitle(R.string.userIdTitle)
            .setMessage(buildUserIdMessage())
            .setPositiveButton(R.string.resetUserId, null) // leave null!
            .setNegativeButton(R.string.close) { dialog, _ ->
                userIdDialogShown = false
                dialog.dismiss()
            }.create()

        userIdDialog.show()
        // getButton returns the button only after show(). A listener set here replaces the default
        // one, so the dialog stays open after a reset, which a listener passed to the builder
        // would not allow.
        userIdDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setOnClickListener(eventListener)

        // ...enable text selection
        val window = userIdDialog.window
        if (window != null) {
            val messageTextView = window.findViewById<TextView>(android.R.id.message)
            if (messageTextView != null) {
                messageTextView.setTextIsSelectable(true)
            }
        }

        // Set only after show(), so updateUserIdDialog never touches a dialog that was not raised.
        userIdDialogShown = true
    }

    override fun setLoading(switch: Boolean) {
        viewBinding.firstToggle.setActive(switch)
    }

    /**
     * Confirms an opt-out. Deactivate stops monitoring through the callback. Cancel calls
     * refreshState(true), which turns the second toggle back on.
     */
    override fun onStateChanged(callback: InfoPresenter.UserIdCallbacks) {
        DialogHelper.newDialogBuilder(this)
            .setTitle(R.string.optOutTitle)
            .setMessage(R.string.optOutMessage)
            .setPositiveButton(R.string.deactivate) { dialog, id ->
                callback.onUserIdDeclined()
            }
            .setNegativeButton(R.string.cancel) { dialog, id ->
                infoPresenter.refreshState(true)
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Reflects the manual network-test mode; the primary button is visible only while that mode is
     * on.
     */
    override fun setEnabled(switch: Boolean) {
        viewBinding.thirdToggle.setActive(switch)
        viewBinding.primaryButton.visibility = if (switch) View.VISIBLE else View.GONE
    }

    /**
     * The flag is raised after the dialog call and cleared by either answer, and that answer also
     * sets the mode to manual or off.
     */
    override fun showResult(callback: InfoPresenter.SurveyModeCallbacks) {
        DialogHelper.showNetInitiativeDialog(this, object : InfoDialogFragment.ActionListener {
            override fun onDismissed() {
                pendingUserIdFlag = false
                callback.disableSurvey()
            }

            override fun onConfirmed() {
                pendingUserIdFlag = false
                callback.enableManualSurveyMode()
            }
        })

        pendingUserIdFlag = true
    }

    /**
     * Every visibility below follows the monitoring state. For example, a switch of false hides
     * the third toggle and the secondary button. When the app config does not allow roaming, the
     * first toggle stays hidden whatever the switch is.
     */
    override fun setMonitoringEnabled(switch: Boolean) {
        updateUserIdDialog() // May need to update the dialog...
        viewBinding.secondToggle.setActive(switch)

        // If not allowed by the app config, hide the survey toggle
        if (!BaseApp.getAppConfig().isRoamingAllowed) {
            onRetry()
        } else {
            viewBinding.firstToggle.visibility = if (switch) View.VISIBLE else View.GONE
        }
        viewBinding.thirdToggle.visibility = if (switch) View.VISIBLE else View.GONE
        viewBinding.secondaryButton.visibility = if (switch) View.VISIBLE else View.GONE
    }

    override fun getSelectedItem(): Screen = Screen.INFO

    override fun onRetry() {
        viewBinding.firstToggle.visibility = View.GONE
    }

    /**
     * Retry runs the status check again through updateSurveyEnabled(true); Proceed opens the
     * initiative dialog instead.
     */
    override fun onError(callback: InfoPresenter.SurveyConsentCallbacks) {
        DialogHelper.newDialogBuilder(this)
            .setTitle(R.string.noSelraNixTitle)
            .setMessage(R.string.noSelraNixMessage)
            .setPositiveButton(R.string.retry) { dialog, id ->
                callback.enableSurveyAfterConsent()
            }.setNegativeButton(R.string.proceed) { dialog, id ->
                callback.notifyViewOfConsent()
            }.setCancelable(false)
            .show()
    }

    /**
     * While a dialog is pending, a back press first rolls back the toggle that dialog came from
     * and then does the normal back handling.
     */
    override fun onBackPressed() {
        if (pendingSurveyFlag) {
            setMonitoringEnabled(false)
            pendingSurveyFlag = false
        } else if (pendingUserIdFlag) {
            setEnabled(false)
            pendingUserIdFlag = false
        }
        @Suppress("DEPRECATION")
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // Survey result notices appear only when the app config allows roaming, which matches when
        // the survey toggle is shown.
        if (BaseApp.getAppConfig().isRoamingAllowed) {
            showResultNotification()
        }
    }

    override fun onStart() {
        super.onStart()
        // Attaching pushes the current monitoring, survey and manual test states to the views and
        // subscribes to monitoring changes.
        infoPresenter.attach(this)
    }

    override fun onStop() {
        super.onStop()
        // Detaching drops the view reference, so presenter callbacks that arrive while the screen
        // is stopped do nothing.
        infoPresenter.detach()
    }

    /**
     * Opens the network information page in a Custom Tab whose toolbar uses linkColor.
     */
    fun onClickOpenNetworkInfoSite(view: View?) {
        val url = "https://www.carrier.example/unternehmen/netz.html"
        val intent = CustomTabsIntent.Builder()
            .setToolbarColor(ContextCompat.getColor(this, R.color.linkColor))
            .build()
        intent.launchUrl(this, Uri.parse(url))
    }

    fun onClickStartHowTo(view: View?) {
        startActivity(Intent(this, Screen.HOW_TO.activityClass))
    }

    fun onClickStartImprint(view: View?) {
        startActivity(Intent(this, Screen.IMPRINT.activityClass))
    }

    fun onClickStartUserAuthentication(view: View?) = infoPresenter.startUserAuthentication()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = InfoSettingsBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        initToolbar()
        // The presenter must exist before onStart attaches it. The listeners below send the second
        // toggle to the opt-in or opt-out dialogs, the first to survey notifications, and the
        // third to the manual test mode check.
        infoPresenter = InfoPresenter(NetworkStateObservable.getInstance(), Surveys.getInstance(), BaseApp.getAppConfig(), AppDependencies.INSTANCE.getSelraNixChecker())

        viewBinding.secondToggle.setCheckedChangeListener { switch ->
            if (switch) {
                infoPresenter.requestSurveyOptIn()
            } else {
                infoPresenter.requestSurveyOptOut()
            }

        }
        viewBinding.firstToggle.setCheckedChangeListener { switch ->
            infoPresenter.setSurveyEnabled(switch)

        }
        viewBinding.thirdToggle.setCheckedChangeListener { isEnabled -> infoPresenter.updateSurveyEnabled(isEnabled) }
        viewBinding.primaryButton.setOnClickListener { openAutoTestStatistics() }
    }

    /**
     * Asks for monitoring consent; either answer clears pendingSurveyFlag and reaches the
     * presenter, which then updates the second toggle.
     */
    override fun onSelected(callback: InfoPresenter.UserIdCallbacks) {
        ConsentDialog.show(this, object : ConsentDialog.ActionListener {
            override fun onDeclined() {
                pendingSurveyFlag = false
                callback.onUserIdDeclined()
            }

            override fun onAccepted() {
                pendingSurveyFlag = false
                callback.onUserIdAccepted()
            }
        })

        pendingSurveyFlag = true
    }

}
