package com.ixvoza.speedtest;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ixvoza.app.BaseApp;
import com.ixvoza.app.VfNotificationManager;
import com.ixvoza.gui.ToolbarActivity;
import com.ixvoza.linespeed.FixedLineSpeedEntry;
import com.ixvoza.linespeed.FixedLineSpeeds;
import com.ixvoza.linespeed.LineSpeedDialog;
import com.ixvoza.linespeed.NetworkSpeedEntry;
import com.ixvoza.linespeed.NetworkSpeeds;

import linespeed.FixedLineSpeedCache;
import app.connectivity.IadQueryResult;
import app.core.AppDependencies;
import app.core.Screen;
import app.ui.binding.DetailedResultBinding;
import app.ui.binding.ImageBinding;
import app.ui.binding.SquareImagesBinding;
import dns.ValueContainer;
import speedtest.SpeedTestController;
import speedtest.SpeedTestFactory;
import speedtest.SpeedTestListener;
import app.measurement.MeasurementController;
import netinfo.NetworkUtils;
import network.NetworkTypes;
import preferences.AppPreferences;
import com.ixvoza.speedtest.SpeedTestPresenter;
import resources.AnimationResources;
import app.res.DrawableRes;
import app.res.StringResources;
import app.res.ViewIds;
import app.result.TestResult;
import app.support.DialogHelper;
import app.support.ScaleHelper;
import app.support.HideAfterAnimationListener;
import app.support.ShowAnimationListener;
import app.support.Tip;
import app.support.TipFormatter;
import app.wifi.WifiInfoSnapshot;

/**
 * Activity running the speedtest and showing its progress on a gauge.
 */
public class SpeedTestActivity extends ToolbarActivity implements SpeedTestView, MeasurementController, Handler.Callback {

    /**
     * The band arrays hold speeds in the same unit as the values passed to gaugeModel.toPercent.
     * Each array has six entries that pair by index with gaugeAngles and gaugeFlags.
     */
    private static final float[] bandsHighSpeed = {0f, 50000f, 250000f, 1000000f, 3000000f, 5000000f};
    private static final float[] bandsMidSpeed = {0f, 2000f, 10000f, 50000f, 200000f, 1000000f};
    private static final float[] bandsLowSpeed = {0f, 2000f, 4000f, 10000f, 21000f, 42000f};
    private static final float[] gaugeAngles = {2f, 20f, 38f, 56f, 74f, 90f};
    private static final boolean[] gaugeFlags = {true, true, false, false, false, false};

    protected DetailedResultBinding binding;
    private SquareImagesBinding gaugeBinding;

    private ScaleHelper gaugeModel = new ScaleHelper();
    private UnitFormatter speedRanges = new UnitFormatter();

    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private Handler uiHandler;
    private int targetAngle;
    private int currentAngle;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * testRunning covers the time from the start request until the test finishes, is cancelled or
     * is reset. testFinished marks a final state, and every task callback ignores events while it
     * is true.
     */
    protected boolean testRunning = false;
    /**
     * Whether the test has reached its final state, regardless of its success.
     * Assigned in the individual handler methods.
     */
    protected boolean testFinished = false;
    /**
     * Whether the result extras have been delivered, so the result screen can be opened right away.
     */
    private boolean resultPending = false;
    protected SpeedTestController speedTestRunner;
    private Bundle pendingExtras;
    protected SpeedTestPresenter presenter;
    private Tip errorType = Tip.EmptyTip.INSTANCE;
    private double pingIcmpMs;
    private double pingHttpMs;
    protected PowerManager.WakeLock wakeLock;

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Sets up the toolbar, buttons, and internal state of the activity.
     * @param savedInstanceState the saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DetailedResultBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        gaugeBinding = binding.actionRow;

        initToolbar();
        this.presenter = new SpeedTestPresenter(
            BaseApp.getAppConfig(),
            new FixedLineSpeedCache(FixedLineSpeeds.load(this)),
            AppDependencies.selraNixChecker
        );
        this.uiHandler = new Handler(this);
        acquireWakeLock();
        binding.actionButton.setOnClickListener(this::onStartButtonClick);
        binding.getRoot().post(this::adjustGaugeHeight);
        showAnimation = AnimationUtils.loadAnimation(this, AnimationResources.slideIn);
        hideAnimation = AnimationUtils.loadAnimation(this, AnimationResources.fadeOut);
        showAnimation.setAnimationListener(new ShowAnimationListener(binding.cardView));
        hideAnimation.setAnimationListener(new HideAfterAnimationListener(binding.cardView));
    }

    /**
     * Creates the intent that brings the speedtest screen to the front and restarts the test.
     * @param context the context
     * @return the prepared intent
     */
    static Intent createRestartIntent(Context context) {
        Intent intent = new Intent(context, Screen.SPEEDTEST.activityClass);
        intent.putExtra(KEY_RESTART, true);
        // CLEAR_TOP reuses the existing speedtest activity, which receives the intent through
        // onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Intent extra requesting a restart of the speedtest.
     */
    private static final String KEY_RESTART = "speedtest.restart";

    /**
     * Handles the intent when set.  If it carries the restart extra, removes it and starts the test.
     * @param intent the intent to handle
     */
    private void handleRestartIntent(Intent intent) {
        if (intent != null && intent.getBooleanExtra(KEY_RESTART, false)) {
            // restart: clear the restart flag and start the test
            intent.removeExtra(KEY_RESTART);
            startTest();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume reads getIntent(), so replacing it here lets a restart request delivered to the
        // running instance take effect.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleRestartIntent(getIntent());
        presenter.resume();
    }

    /**
     * Attaches the presenter, resets the UI and initializes the gauge once it has been laid out.
     */
    @Override
    protected void onStart() {
        super.onStart();
        presenter.attach(this);

        binding.actionButton.setEnabled(true);
        hideProgress();

        // refresh gauge after onStart
        gaugeBinding.thirdImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so the gauge is set up only on the first layout
                // after onStart, once the image sizes used as rotation pivots are known.
                gaugeBinding.thirdImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // show gauge for current connection
                initGauge();
                // show start position
                animateGaugeNeedle(0, 0);
                // initialize gauge again
                initGauge();
            }
        });
    }

    @Override
    protected void onStop() {
        presenter.detach();
        hideProgress();
        // stop a running speedtest
        if (speedTestRunner != null && testRunning && !testFinished) {
            speedTestRunner.cancelSpeedtest();
            testRunning = false;
        }
        releaseWakeLock();
        // This stops the needle loop and any pending tip show or hide posts. Posts made through
        // new Handler() elsewhere are not affected.
        uiHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void prepare() {
        // Progress is not shown again once the current run has reached a final state.
        if (!testFinished) {
            setProgressVisible(true);
        }
    }

    public void startTest() {
        binding.actionButton.setEnabled(false);
        testRunning = true;
        presenter.start();
    }

    /**
     * Initiates the speedtest with the appropriate listener.
     */
    @Override
    public void showStarted() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            // The timeout releases the lock after 120000 ms even if no release happens, so a stuck
            // test cannot hold the screen on indefinitely.
            wakeLock.acquire(120_000L); // 2 minutes
        }
        // This drops extras from the previous run so they are not attached to this run's result
        // screen.
        pendingExtras = null;

        // testFinished is reset here, not in startTest, so callbacks arriving before the presenter
        // calls showStarted still see the previous run's final state.
        testFinished = false;
        speedTestRunner = new SpeedTestFactory(this, this).create();
        speedTestRunner.startSpeedtest();
    }

    @Override
    public void showResult(Tip type) {
        errorType = type;
    }

    /**
     * Shows a confirmation dialog for leaving while a speedtest is running.
     * @param onClickListener listener of the positive button
     */
    private AlertDialog buildDialog(DialogInterface.OnClickListener onClickListener) {
        return DialogHelper.newDialogBuilder(this)
            .setTitle(StringResources.leaveTestTitle)
            .setMessage(StringResources.leaveTestMessage)
            .setPositiveButton(StringResources.dialogYes, onClickListener)
            .setNegativeButton(StringResources.dialogNo, null).show();
    }

    /**
     * Initializes gauge for fixed lines and 4G or better mobile connections.
     */
    private void initDownloadGauge() {
        gaugeModel.setScale(bandsMidSpeed, gaugeAngles, gaugeFlags);
        speedRanges.setFormatter(TwoDecimalFormatter.INSTANCE);
        binding.chartImage.setImageResource(DrawableRes.gaugeDefault);
    }

    /**
     * Initializes gauge for high-speed mobile connections.
     */
    private void initHighSpeedGauge() {
        gaugeModel.setScale(bandsHighSpeed, gaugeAngles, gaugeFlags);
        speedRanges.setFormatter(PreciseSpeedFormatter.INSTANCE);
        binding.chartImage.setImageResource(DrawableRes.gaugeHigh);
    }

    /**
     * Initializes gauge for slower mobile connections.
     */
    private void initLowSpeedGauge() {
        gaugeModel.setScale(bandsLowSpeed, gaugeAngles, gaugeFlags);
        speedRanges.setFormatter(ThreeDecimalFormatter.INSTANCE);
        binding.chartImage.setImageResource(DrawableRes.gaugeLow);
    }

    /**
     * Chooses the gauge scale matching the current connection and updates the target indicator.
     */
    private void initGauge() {
        // The high-speed configuration overrides the connection type. Wi-Fi and the four mobile
        // type ids in isFourGOrBetter share the mid-speed scale, and every other type uses the
        // low-speed scale.
        if (BaseApp.getAppConfig().isHighSpeedGaugeEnabled()) {
            initHighSpeedGauge();
        } else if (isFixedLine()) {
            initDownloadGauge();
        } else if (isFourGOrBetter()) {
            initDownloadGauge();
        } else {
            initLowSpeedGauge();
        }
        updateSpeedGauge(false);
    }

    @Override
    public void setInProgress(boolean inProgress) {
        Toolbar toolbar = binding.toolbarLayout.toolbar;
        View banner = toolbar.findViewById(ViewIds.questionnaireBanner);
        // Any existing banner is removed first, so repeated calls leave at most one banner in the
        // toolbar.
        if (banner != null) {
            banner.clearAnimation();
            ((ViewManager)banner.getParent()).removeView(banner);
        }
        if (inProgress) {
            // show questionnaire banner in the toolbar
            banner = ImageBinding.inflateAndAttach(LayoutInflater.from(this), toolbar, true).imageView;
            banner.setOnClickListener(view -> dismissBannerAndOpenQuestionnaire(view));
            Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), AnimationResources.fadeIn);
            banner.startAnimation(fadeIn);
        }
    }

    private void dismissBannerAndOpenQuestionnaire(View view) {
        view.clearAnimation();
        view.setVisibility(View.GONE);
        startActivity(new Intent(getApplicationContext(), Screen.QUESTIONNAIRE.activityClass));
        // The questionnaire notification is cancelled after the screen opens, so the banner and
        // the notification do not both remain.
        VfNotificationManager.getInstance().cancelQuestionnaire();
    }

    /**
     * Shows the summary row and animates its progress bar from 0 to 100.
     */
    @Override
    public void onServerRequestStarted() {
        binding.summaryRow.getRoot().setVisibility(View.VISIBLE);
        binding.detailRow.getRoot().setVisibility(View.INVISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofInt(binding.summaryRow.progressBar, "progress", 0, 100);
        animator.setDuration(700L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    @Override
    public void onServerRequestFinished() {
        setProgressVisible(false);
    }

    /**
     * Shows a dialog letting the user proceed or cancel.
     */
    @Override
    public void showLineResult(SpeedTestPresenter.SpeedTestCallback callback) {
        DialogInterface.OnClickListener onClickPositive = (dialog, which) -> onAcceptPositive(callback, dialog, which);
        DialogInterface.OnClickListener onClickNegative = (dialog, which) -> onDeclineNegative(callback, dialog, which);
        DialogHelper.newDialogBuilder(this)
            .setTitle(StringResources.lineSpeedTitle)
            .setCancelable(false)
            .setMessage(StringResources.lineSpeedMessage)
            .setPositiveButton(StringResources.dialogOk, onClickPositive)
            .setNegativeButton(StringResources.dialogCancel, onClickNegative)
            .show();
    }

    /**
     * Called when the user accepts the dialog.
     * @param callback the receiver
     * @param dialog the dialog
     * @param which ignored
     */
    private static void onAcceptPositive(SpeedTestPresenter.SpeedTestCallback callback, DialogInterface dialog, int which) {
        callback.onFailure();
    }

    /**
     * Called when the user declines the dialog.
     * @param callback the receiver
     * @param dialog the dialog
     * @param which ignored
     */
    private static void onDeclineNegative(SpeedTestPresenter.SpeedTestCallback callback, DialogInterface dialog, int which) {
        callback.onCancel();
    }

    /**
     * Shows the dialog for choosing the booked fixed line speed and forwards the choice to the callback.
     * @param currentAppVersion   value passed on to the dialog
     * @param result the known fixed line speeds
     * @param callback the callback to use
     */
    @Override
    public void showFixedLineResult(String currentAppVersion, FixedLineSpeeds result, SpeedTestPresenter.SpeedTestCallback callback) {
        LineSpeedDialog.create(this, currentAppVersion, result, StringResources.lineSpeedDialogText, new LineSpeedDialog.DialogCallback() {
            @Override
            public void onCancelled() {
                // Cancelling the line speed dialog still proceeds with the test, just without a
                // chosen speed.
                callback.onFailure();
            }

            @Override
            public void onSaved(String currentAppVersion, FixedLineSpeedEntry bestLineMatch, boolean isExactSpeedMatch) {
                callback.onSuccess(currentAppVersion, bestLineMatch, isExactSpeedMatch);
            }
        });
    }

    @Override
    public void stop() {
        hideProgress();
    }

    /**
     * Starts the gauge update loop and shows the pending tip, if any.
     * @param networkType connection type
     */
    @Override
    public void onSpeedtestStarted(String networkType) {
        // sendEmptyMessageAtTime takes an absolute uptime, so 250 ms lies in the past and the
        // first gauge tick runs as soon as the queue reaches it. handleMessage then repeats it
        // every 250 ms.
        uiHandler.sendEmptyMessageAtTime(9000, 250L);
        // Tips are compared by identity with the empty instance. A tip slides in after 1.5 s and
        // fades out at 7.5 s, so it is visible for about 6 s.
        if (errorType != Tip.EmptyTip.INSTANCE) {
            String message = new TipFormatter(this).formatTip(errorType);
            binding.valueText.setText(message);
            uiHandler.postDelayed(() -> playShowAnimation(), 1_500L);
            uiHandler.postDelayed(() -> playHideAnimation(), 7_500L);
        }
    }

    private void playShowAnimation() {
        binding.cardView.startAnimation(showAnimation);
    }

    private void playHideAnimation() {
        binding.cardView.startAnimation(hideAnimation);
    }

    /**
     * Triggered when a test task has been started.
     * <p>Prepares the gauge for download or upload and shows the ping progress for the HTTP ping.
     * @param taskType task type
     */
    @Override
    public void onTaskStarted(SpeedTestController.TaskType taskType) {
        if (testFinished) {
            return;
        }
        switch (taskType) {
            case DOWNLOAD:
                initGauge();
                updateSpeedGauge(false);
                // Download always starts the needle from its current position back to zero.
                animateGaugeNeedle(currentAngle, 0);
                break;
            case UPLOAD:
                initGauge();
                // Upload shows the entry's upload speed as the target indicator instead of the
                // download speed.
                updateSpeedGauge(true);
                break;
            case PING_HTTP:
                updatePingIndicator(true);
                break;
            default:
                break;
        }
    }

    /**
     * Triggered when a test task has finished. Shows its result.
     * @param taskType task type
     * @param result the result of the task
     */
    @Override
    public void onTaskFinished(SpeedTestController.TaskType taskType, TestResult result) {
        if (testFinished) {
            return;
        }
        switch (taskType) {
            case DOWNLOAD:
                showDownloadResult(toSpeedValue(result));
                presenter.setCallback(result.asThroughput());
                animateGaugeNeedle(currentAngle, 0);
                break;
            case UPLOAD:
                showUploadResult(toSpeedValue(result));
                presenter.stop();
                // Upload is the last speed task, so the tick loop and any pending tip animations
                // are stopped here.
                uiHandler.removeCallbacksAndMessages(null);
                animateGaugeNeedle(currentAngle, 0);
                break;
            case PING_ICMP: {
                // The ping shown is the smaller of the latest HTTP and ICMP values. For example,
                // HTTP 35.4 and ICMP 28.9 show "28 ms". pingHttpMs stays 0 until a PING_HTTP
                // result arrives, and a zero on either side makes the minimum show "-".
                double icmpMs = pingIcmpMs = unboxOrZero(result.asPing().getMinMs());
                showPingResult(Math.min(pingHttpMs, icmpMs));
                updatePingIndicator(false);
                // This post goes through a new Handler rather than uiHandler, so
                // removeCallbacksAndMessages in onStop and on upload end does not cancel it.
                new Handler().postDelayed(() -> showProgress(), 1000L);
                break;
            }
            case PING_HTTP:
                pingHttpMs = unboxOrZero(result.asPing().getMinMs());
                break;
            default:
                break;
        }
    }

    /**
     * Stores the latest average download/upload value as the target of the gauge needle.
     * @param taskType task type
     * @param time time at this point in ms
     * @param value latest measured value
     */
    @Override
    public void onMeasurement(SpeedTestController.TaskType taskType, double time, ValueContainer value) {
        if (testFinished) {
            return;
        }
        switch (taskType) {
            case DOWNLOAD:
            case UPLOAD:
                // The truncated average speed is stored, not an angle; animateGaugeNeedle converts
                // it through gaugeModel.toPercent. For example, 12345.9 is stored as 12345.
                targetAngle = (int)value.avgVal;
                break;
            default:
                break;
        }
    }

    /**
     * Triggers the progress percentage to be shown in the download gauge
     * @param taskType task type
     * @param progress the progress [0..1]
     * @param bps measured rate
     */
    @Override
    public void onTaskProgress(SpeedTestController.TaskType taskType, double progress, double bps) {
        if (testFinished) {
            return;
        }
        switch (taskType) {
            case DOWNLOAD:
                updateDownloadGauge(progress, bps);
                break;
            case UPLOAD:
                updateUploadGauge(progress, bps);
                break;
            default:
                break;
        }
    }

    /**
     * Triggered when the speedtest has finished. Enables the start button and informs the presenter.
     * @param connectionType connection type
     */
    @Override
    public void onSpeedtestFinished(String connectionType) {
        binding.actionButton.setEnabled(true);
        // presenter.pause is called only once per run, because the flag is cleared right after.
        if (testRunning) {
            presenter.pause();
            testRunning = false;
        }
        releaseWakeLock();
    }

    /**
     * Triggered when the speedtest was cancelled.
     * Presents an error message to the user unless the user cancelled it.
     * @param networkType connection type
     * @param reason cancellation reason
     */
    @Override
    public void onSpeedtestCancelled(String networkType, SpeedTestListener.CancelReason reason) {
        testFinished = true;
        testRunning = false;
        releaseWakeLock();
        if (reason != SpeedTestListener.CancelReason.CANCELED_BY_USER) {
            // The shown error code is the enum ordinal, so reordering CancelReason changes the
            // codes users see. A user cancellation shows no dialog.
            showErrorDialog(getString(StringResources.cancelledErrorMessage, reason.ordinal()));
        }
        hideProgress();
    }

    public void showHistory(View view) {
        if (testRunning) {
            // While a test runs, the history screen opens only after the user confirms; the test
            // itself is not cancelled here.
            buildDialog((dialog, which) -> openHistoryScreen(dialog, which));
        } else {
            Intent intent = new Intent(this, Screen.SPEEDTEST_HISTORY.activityClass);
            startActivity(intent);
        }
    }

    /**
     * Shows a notice dialog and changes the UI to the default state.
     */
    @Override
    public void reset() {
        AlertDialog.Builder builder = DialogHelper.newDialogBuilder(this)
            .setTitle(StringResources.noticeTitle)
            .setCancelable(false)
            .setMessage(StringResources.noticeMessage)
            .setPositiveButton(StringResources.dialogClose, null);
        builder.show();
        testRunning = false;
        hideProgress();
    }

    /**
     * Handles errors preventing the start of the speedtest by showing appropriate alert dialog.
     * Informs the user about an unavailable server or roaming, otherwise shows a general error with its code.
     * @param reason error reason
     */
    @Override
    public void onSpeedtestNotStarted(SpeedTestListener.ErrorReason reason) {
        switch (reason) {
            case SERVER_NOT_AVAILABLE:
                showServerUnavailableDialog();
                break;
            case IN_ROAMING:
                showErrorDialog(getString(StringResources.inRoamingMessage));
                break;
            default:
                // The code shown is the ErrorReason ordinal; reordering the enum changes it.
                showErrorDialog(getString(StringResources.notStartedErrorMessage, reason.ordinal()));
                break;
        }
        testRunning = false;
        testFinished = true;
        hideProgress();
    }

    /**
     * Shows the dialog informing the user about unavailable server.
     */
    private void showServerUnavailableDialog() {
        AlertDialog.Builder builder = DialogHelper.newDialogBuilder(this)
            .setTitle(StringResources.errorTitle)
            .setMessage(StringResources.serverNotAvailableMessage)
            .setPositiveButton(StringResources.dialogOk, null);
        builder.show();
    }

    /**
     * Records the measured bitrates for the Wi-Fi network of the result.
     * @param result query result containing measurement results
     */
    @Override
    public void setCallback(IadQueryResult result) {
        WifiInfoSnapshot context = result.getContext();
        if (context == null) {
            return;
        }
        AppPreferences.recordWifiSpeed(context.getBssid(), result.getDownlinkBitrate(), result.getUplinkBitrate());
    }

    /**
     * Opens the result screen, immediately if possible, otherwise delayed.
     */
    @Override
    public void onFinish() {
        // The result screen opens at once only when restoreState delivered extras and the test did
        // not reach a final state. In every other case it opens after 5 s through a separate
        // Handler that onStop does not clear.
        if (testFinished || !resultPending) {
            scheduleResultScreen();
            return;
        }
        openResultScreen();
    }

    private void scheduleResultScreen() {
        new Handler().postDelayed(() -> openResultScreen(), 5_000L);
    }

    @Override
    public void restoreState(Bundle state) {
        // Marks that extras are available, letting onFinish open the result screen without the 5 s
        // delay.
        resultPending = true;
        pendingExtras = state;
    }

    private void openResultScreen() {
        // This requires showStarted to have created speedTestRunner. Extras stored by restoreState
        // are added on top of the result intent.
        Intent resultIntent = SpeedTestResultActivity.createResultIntent(this, speedTestRunner.getSpeedTestId());
        if (pendingExtras != null) {
            resultIntent.putExtras(pendingExtras);
        }
        startActivity(resultIntent);
    }

    private void onQuitConfirmed(Screen screen, DialogInterface dialog, int which) {
        if (speedTestRunner != null) {
            speedTestRunner.cancelSpeedtest();
        }
        getFooterbar().select(screen);
    }

    private void adjustGaugeHeight() {
        int side = gaugeBinding.thirdImage.getHeight();
        ViewGroup.LayoutParams layoutParams = binding.chartImage.getLayoutParams();
        // The chart is made 7 percent taller than the square image, so a height of 300 gives 321.
        // The call is posted from onCreate so the height is read after layout.
        layoutParams.height = (int)(side * 1.07f);
        binding.chartImage.setLayoutParams(layoutParams);
        binding.chartImage.invalidate();
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            binding.progressBar.setVisibility(View.VISIBLE);
            binding.footerLayout.setVisibility(View.GONE);
        } else {
            binding.progressBar.setVisibility(View.GONE);
            binding.footerLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showProgress() {
        setProgressVisible(true);
    }

    /**
     * Updates the target speed indicator of the gauge from the booked or expected speed entry.
     * @param isUpload whether the upload speed is shown instead of the download speed
     */
    protected void updateSpeedGauge(boolean isUpload) {
        if (isFixedLine()) {
            FixedLineSpeedEntry speedEntry = presenter.getFixedLineSpeedEntry();
            if (speedEntry != null) {
                updateSignalIndicator(isUpload ? speedEntry.getUploadSpeed_kbps() : speedEntry.getDownloadSpeed_kbps());
            } else {
                updateSignalIndicator(-1);
            }
        } else {
            NetworkSpeedEntry speedEntry = presenter.getSpeedEntry();
            if (speedEntry != null) {
                updateSignalIndicator(isUpload ? speedEntry.getUploadSpeed_kbps() : speedEntry.getDownloadSpeed_kbps());
            } else {
                updateSignalIndicator(-1);
            }
        }
    }

    /**
     * Updates the appearance of the gauge pointer / dot.
     * For kbits <= 0 the indicator is hidden.
     * @param kbits the speed in kbit/s
     */
    protected void updateSignalIndicator(int kbits) {
        ImageView indicatorView = gaugeBinding.firstImage;
        // Zero or negative speeds, including the -1 used when no speed entry exists, hide the
        // indicator and clear its rotation.
        if (kbits > 0) {
            // Angles after subtracting 0.1 that are above 87 switch to the high drawable and are
            // drawn unrotated. For example, 87.5 becomes 0 with indicatorHigh.
            float value = gaugeModel.toPercent(kbits) - 0.1f;
            int imageId;
            if (value > 87f) {
                // beyond the end of the scale: use the high indicator without rotation
                imageId = DrawableRes.indicatorHigh;
                value = 0f;
            } else {
                imageId = DrawableRes.indicatorLow;
            }
            indicatorView.setImageDrawable(ContextCompat.getDrawable(getContext(), imageId));
            indicatorView.setVisibility(View.VISIBLE);
            // Start and end angles are equal, so this is a fixed rotation. fillAfter keeps it
            // after the 20 ms run, pivoting on the image's bottom-right corner.
            Animation animation = new RotateAnimation(value, value, indicatorView.getWidth(), indicatorView.getHeight());
            animation.setStartOffset(0);
            animation.setDuration(20);
            animation.setFillAfter(true);
            indicatorView.startAnimation(animation);
        } else {
            indicatorView.clearAnimation();
            indicatorView.setVisibility(View.GONE);
        }
    }

    private void showDownloadResult(double downLoadKbits) {
        binding.detailRow.downloadText.setText(formatSpeedLabel(downLoadKbits));
        binding.detailRow.downloadText.setVisibility(View.VISIBLE);
        binding.detailRow.downloadGauge.setVisibility(View.GONE);
    }

    private void showUploadResult(double upLoadKbits) {
        binding.detailRow.uploadText.setText(formatSpeedLabel(upLoadKbits));
        binding.detailRow.uploadText.setVisibility(View.VISIBLE);
        binding.detailRow.uploadGauge.setVisibility(View.GONE);
    }

    private void showPingResult(double pingMs) {
        String pingValue = pingMs >= 1.0 ? ((int)pingMs) + " ms" : "-";
        binding.detailRow.pingText.setText(pingValue);
        binding.detailRow.pingText.setVisibility(View.VISIBLE);
    }

    private String formatSpeedLabel(double downLoadKbits) {
        // This rounds to the nearest kbit/s, so 12345.6 becomes 12346. It uses a fresh
        // UnitFormatter, not the gauge's speedRanges formatter.
        UnitFormatter.FormattedValue result = new UnitFormatter().format((int)Math.round(downLoadKbits));
        return result.getValue() + " " + getString(result.getUnit());
    }

    private static Double toSpeedValue(TestResult tr) {
        return unboxOrZero(tr.asThroughput().getThroughput());
    }

    private static double unboxOrZero(Double value) {
        return value != null ? value : 0.0;
    }

    /**
     * Updates the value labels to the download gauge.
     * @param progress download progress [0..1]
     * @param kbits average download speed so far
     */
    private void updateDownloadGauge(double progress, double kbits) {
        // The cast truncates, so 0.999 shows 99 and only a progress of exactly 1.0 reaches 100.
        int progressInPercent = (int)(progress * 100);
        binding.detailRow.downloadGauge.recordSpeed(progressInPercent, kbits);
    }

    /**
     * Updates the value labels to the upload gauge.
     * @param progress upload progress [0..1]
     * @param kbits average upload speed so far
     */
    private void updateUploadGauge(double progress, double kbits) {
        int progressInPercent = (int)(progress * 100);
        binding.detailRow.uploadGauge.recordSpeed(progressInPercent, kbits);
    }

    private void animateGaugeNeedle(int from, int to) {
        updateSpeedLabel(to);
        // Angles are shifted by 90 so that the needle's rest drawing lines up with the model's
        // 0–90 scale. The pivot is the bottom-right corner of the needle image.
        float fromAngle = gaugeModel.toPercent(from) - 90;
        float toAngle = gaugeModel.toPercent(to) - 90;
        Animation rotate = new RotateAnimation(fromAngle, toAngle, gaugeBinding.secondImage.getWidth(), gaugeBinding.secondImage.getHeight());
        rotate.setStartOffset(0);
        rotate.setDuration(250);
        rotate.setFillAfter(true);
        rotate.setInterpolator(interpolator);
        gaugeBinding.secondImage.startAnimation(rotate);
    }

    private void updateSpeedLabel(int speedKbits) {
        UnitFormatter.FormattedValue result = speedRanges.format(speedKbits);
        binding.titleText.setText(result.getValue());
        binding.captionText.setText(result.getUnit());
    }

    private void acquireWakeLock() {
        PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
        if (pm != null) {
            // The lock is only created here; it is acquired with a timeout in showStarted.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, logTag);
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    protected boolean isFixedLine() {
        // Any Wi-Fi connection counts as a fixed line for the gauge scale and the speed entry.
        return NetworkUtils.isWifiConnected();
    }

    private boolean isFourGOrBetter() {
        int typeId = NetworkUtils.getCurrentNetworkType().getTypeId();
        // Only these four type ids select the mid-speed scale on mobile connections; any other id
        // falls through to the low-speed gauge.
        return typeId == 13 || typeId == 18 || typeId == 19 || typeId == 20;
    }

    /**
     * Moves the gauge needle to the latest measured value every 250 ms while a test is running.
     */
    @Override
    public boolean handleMessage(Message message) {
        // The 9000 tick loop keeps running only while testRunning is true and testFinished is
        // false. Otherwise it clears every pending uiHandler message, including the tip
        // animations, and stops rescheduling.
        if (message.what == 9000) {
            if (testRunning && !testFinished) {
                animateGaugeNeedle(currentAngle, targetAngle);
                // The next tick animates from this value, so the needle never jumps back to an
                // earlier position.
                currentAngle = targetAngle;
                uiHandler.sendEmptyMessageDelayed(9000, 250L);
            } else {
                uiHandler.removeCallbacksAndMessages(null);
            }
        }
        return false;
    }

    @Override
    public void hideProgress() {
        // The start button is re-enabled only when no test is running. The needle positions are
        // reset so the next animation starts from zero.
        if (!testRunning) {
            binding.actionButton.setEnabled(true);
        }
        targetAngle = 0;
        currentAngle = 0;
        binding.progressBar.setVisibility(View.GONE);
        binding.footerLayout.setVisibility(View.VISIBLE);
        binding.detailRow.downloadText.setText("");
        binding.detailRow.downloadText.setVisibility(View.GONE);
        binding.detailRow.uploadText.setText("");
        binding.detailRow.uploadText.setVisibility(View.GONE);
        binding.detailRow.pingText.setText("");
        binding.detailRow.pingText.setVisibility(View.GONE);

        binding.summaryRow.progressBar.setProgress(0);
        binding.detailRow.getRoot().setVisibility(View.VISIBLE);
        binding.summaryRow.getRoot().setVisibility(View.INVISIBLE);

        binding.detailRow.downloadGauge.setVisibility(View.VISIBLE);
        binding.detailRow.downloadGauge.reset();
        binding.detailRow.uploadGauge.setVisibility(View.VISIBLE);
        binding.detailRow.uploadGauge.reset();
        binding.detailRow.pingProgress.setVisibility(View.VISIBLE);
        binding.detailRow.pingProgress.reset();
        updateSpeedLabel(0);
        setProgressVisible(false);
    }

    public void showErrorDialog(String msg) {
        AlertDialog.Builder builder = DialogHelper.newDialogBuilder(this)
            .setTitle(StringResources.errorTitle)
            .setMessage(msg)
            .setPositiveButton(StringResources.dialogOk, null);
        builder.show();
    }

    protected void updatePingIndicator(boolean visible) {
        if (visible) {
            binding.detailRow.pingProgress.startAnimation();
        } else {
            binding.detailRow.pingProgress.stopAnimation();
            binding.detailRow.pingProgress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public Screen getSelectedItem() {
        return Screen.SPEEDTEST;
    }

    @Override
    public WebView getWebView() {
        // Each call returns a new WebView bound to this activity.
        return new WebView(this);
    }

    /**
     * Starts the speedtest when the start button is clicked.
     * @param view the clicked view
     */
    private void onStartButtonClick(View view) {
        startTest();
    }

    private void openHistoryScreen(DialogInterface dialog, int which) {
        Intent intent = new Intent(this, Screen.SPEEDTEST_HISTORY.activityClass);
        startActivity(intent);
    }

    /**
     * Decides whether the footerbar may switch to another screen.
     * @param screen the target screen
     * @return true if can select immediately, false if wait for YES/NO event
     */
    @Override
    public boolean canSelect(Screen screen) {
        if (testRunning) {
            // Navigation is deferred while a test runs; it happens only through onQuitConfirmed
            // after the user confirms, which cancels the test first.
            buildDialog((dialog, which) -> onQuitConfirmed(screen, dialog, which));
            return false;
        }
        return true;
    }

    /**
     * Handles the negative button of the line speed dialog.
     * @param owner the callback receiver
     * @param dialog the dialog receiving the input
     * @param which ignored
     */
    private void onCancelDialogConfirm(SpeedTestPresenter.SpeedTestCallback owner, DialogInterface dialog, int which) {
        // The flag is cleared before cancelling so canSelect and onStop no longer treat the test
        // as running.
        testRunning = false;
        owner.onCancel();
    }

    @Override
    public void showLineSpeeds(SpeedTestPresenter.SpeedTestCallback owner) {
        DialogInterface.OnClickListener onCheckListener = (dialog, which) -> onDontShowAgainPositive(owner, dialog, which);
        DialogInterface.OnClickListener onCancelListener = (dialog, which) -> onCancelDialogConfirm(owner, dialog, which);
        String message = getString(StringResources.lineSpeedHint);
        DialogHelper.showConfirmDialog(this, getString(StringResources.lineSpeedTitle), message, onCheckListener, onCancelListener, true);
    }

    /**
     * Saves the "dont show again" configuration when the positive action button is clicked.
     * @param owner the owner to send the result to when completed
     * @param dialog as AlertDialog, is queried for the dontShowAgain checkbox
     * @param which ignored
     */
    private static void onDontShowAgainPositive(SpeedTestPresenter.SpeedTestCallback owner, DialogInterface dialog, int which) {
        if (dialog instanceof AlertDialog) {
            CheckBox checkBox = ((AlertDialog)dialog).findViewById(ViewIds.dontShowAgain);
            if (checkBox != null) {
                // The inverse of the checkbox is stored, so a checked box saves false. The
                // callback proceeds whether or not the checkbox is found.
                AppPreferences.setDontShowAgain(!checkBox.isChecked());
            }
        }
        owner.onFailure();
    }

    @Override
    public NetworkSpeeds.NetworkType getNetworkSpeeds() {
        NetworkTypes.NetworkType networkClass = NetworkTypes.getNetworkClass(NetworkUtils.getCurrentNetworkType().getTypeId());
        // Network classes without a case here are reported as UNKNOWN.
        NetworkSpeeds.NetworkType connectionType = NetworkSpeeds.NetworkType.UNKNOWN;
        switch (networkClass) {
            case CLASS_5G:
                connectionType = NetworkSpeeds.NetworkType.MOBILE_5G;
                break;
            case CLASS_4G:
                connectionType = NetworkSpeeds.NetworkType.MOBILE_4G;
                break;
            case CLASS_3G:
                connectionType = NetworkSpeeds.NetworkType.MOBILE_3G;
                break;
            case CLASS_2G:
                connectionType = NetworkSpeeds.NetworkType.MOBILE_2G;
                break;
            case CLASS_WIFI:
                connectionType = NetworkSpeeds.NetworkType.WIFI;
                break;
            default:
                break;
        }
        return connectionType;
    }
}
