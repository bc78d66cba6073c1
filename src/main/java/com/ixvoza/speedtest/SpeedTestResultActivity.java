package com.ixvoza.speedtest;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixvoza.app.BaseApp;
import com.ixvoza.gui.ToolbarActivity;
import com.ixvoza.linespeed.FixedLineSpeedEntry;
import com.ixvoza.linespeed.FixedLineSpeeds;
import com.ixvoza.linespeed.LineSpeedDialog;

import app.data.LocationServiceHolder;
import app.data.NetworkInfoProvider;
import app.data.ProviderHolder;
import app.ui.binding.BNetzAResultBinding;
import app.ui.binding.ButtonPanelBinding;
import app.ui.binding.CoverageDetailsBinding;
import app.ui.binding.InfoPanelBinding;
import app.ui.binding.ProgressTableBinding2;
import app.ui.binding.ShadowButtonsBinding;
import formatting.ResultTexts;
import logging.Logger;
import app.core.Screen;
import network.NetworkTypes;
import preferences.AppPreferences;
import app.res.DrawableRes;
import app.res.StringResources;
import app.results.TestResult;
import app.support.UsageAccessSettings;
import wifi.scan.WifiScanner;

/**
 * Display the results of the last speedtest, based on the timestamp
 */
public class SpeedTestResultActivity extends ToolbarActivity {

    /**
     * The rating sheet is considered only when the launch count is a multiple of 3, so it can
     * appear on counts 0, 3, 6 and so on.
     */
    public static final int MAX_ENTRIES = 8;
    /**
     * Currently used result entry
     */
    private TestResult speedTestEntry;
    /**
     * View binding of the activity
     */
    private BNetzAResultBinding binding;
    /**
     * View binding of the expanded feedback table
     */
    protected ProgressTableBinding2 feedbackExpandedBinding;
    /**
     * Binding for the fixed line type.
     */
    private ButtonPanelBinding fixedLineBinding;
    /**
     * All the fixed line speeds
     */
    private FixedLineSpeeds fixedLineSpeeds;
    /**
     * Set to true when the wifi sheet has hints to show.
     */
    private boolean wifiSheetShown = false;

    /**
     * Intent Factory
     */
    public static final IntentFactory FACTORY = new IntentFactory();

    /**
     * Create the result activity
     *
     * @param context current context to switch
     * @param time    timestamp of the result record
     * @return the intent object
     */
    public static Intent createResultIntent(Context context, long time) {
        // The intent's timestamp extra is what onCreate uses to look up the result; without it the
        // screen reports an error and closes.
        return FACTORY.createIntent(context, time);
    }

    /**
     * Displays the fixed line section with the correct value
     *
     * @param entry the fixed line entry
     */
    private void showFixedLineEntry(FixedLineSpeedEntry entry) {
        // find the category, so we can show both the category and just the name
        FixedLineSpeeds.Category category = fixedLineSpeeds.findCategoryOf(entry);

        // show the button band for the fixed line entry
        ButtonPanelBinding bindingFixedLine = fixedLineBinding;
        TextView messageFixedline = bindingFixedLine.messageText;
        // The category name and the entry title are joined by one space, so both the group and the
        // plan show in a single line.
        messageFixedline.setText(String.format("%s %s", category.getName(), entry.getTitle()));
    }

    /**
     * Returns the feedback drawable, based on a value and a reference value.
     *
     * @param value     measured value
     * @param reference reference value
     * @param strong    set to true when using the strict ratio instead
     * @param resources Android Resources to retrieve the drawable. External dependency
     */
    private Drawable getFeedbackDrawable(int value, int reference, boolean strong, Resources resources) {
        // When strong is true the strict ratio is used; the shown code passes true only for ping.
        // Any rating other than best or bad falls back to the neutral drawable.
        Drawable feedbackDrawable;
        FeedbackRanker.FeedbackRating feedback;

        // check for which rating we need to call
        feedback = strong ? FeedbackRanker.rateRatioStrict(value, reference) : FeedbackRanker.rateRatio(value, reference);

        // get the drawable for that resource
        switch (feedback) {
            case FEEDBACK_BEST:
                feedbackDrawable = resources.getDrawable(DrawableRes.feedbackBest);
                break;
            case FEEDBACK_BAD:
                feedbackDrawable = resources.getDrawable(DrawableRes.feedbackBad);
                break;
            default:
                feedbackDrawable = resources.getDrawable(DrawableRes.feedbackNeutral);
                break;
        }

        return feedbackDrawable;
    }

    /**
     * Gets a string for the feedback rating, based on a value and a reference value.
     *
     * @param value     measured value
     * @param reference reference value
     * @param strong    set to true when using the strict ratio instead
     */
    private String getFeedbackText(int value, int reference, boolean strong) {
        // This must map ratings the same way as getFeedbackDrawable, so that the bar colour and
        // its label agree for the same value.
        String feedbackText;
        FeedbackRanker.FeedbackRating feedback;

        // check for which rating we need to call
        feedback = strong ? FeedbackRanker.rateRatioStrict(value, reference) : FeedbackRanker.rateRatio(value, reference);

        // get the text for that rating
        switch (feedback) {
            case FEEDBACK_BEST:
                feedbackText = getString(StringResources.feedbackTextBest);
                break;
            case FEEDBACK_BAD:
                feedbackText = getString(StringResources.feedbackTextBad);
                break;
            default:
                feedbackText = getString(StringResources.feedbackTextNeutral);
                break;
        }

        return feedbackText;
    }

    /**
     * Increases the start count
     */
    private void recordLaunchCount() {
        // Read, add one, write back. The count grows once per result screen that reaches
        // maybeShowRatingSheet, not once per app start.
        int current = AppPreferences.getLaunchCount();

        AppPreferences.setLaunchCount(current + 1);
    }

    /**
     * Returns true for low speed 3G / 4G / 5G connections, a speed is below 100 kbit/s (=0.1 Mb/s)
     *
     * @param entry speedtest entry
     */
    private boolean isLowSpeedCellular(TestResult entry) {
        NetworkTypes.NetworkType networkType = NetworkTypes.fromCode(entry.getNetworkTypeCode());

        // Only 3G, 4G and 5G results can fail here; Wi-Fi and other types never do. For example,
        // 99 kbps on 4G fails, and 100 kbps passes.
        return (networkType == NetworkTypes.NetworkType.CLASS_3G
                || networkType == NetworkTypes.NetworkType.CLASS_4G
                || networkType == NetworkTypes.NetworkType.CLASS_5G) && entry.getDownloadKbps() < 100;
    }

    /**
     * Bind all the click listeners for which the view is known already
     */
    private void bindClickListeners() {
        // This needs both binding and fixedLineBinding to be set already, which onCreate does
        // before calling it.
        BNetzAResultBinding currBinding = binding;

        // launch a new speedtest
        currBinding.thirdButton.setOnClickListener(SpeedTestResultActivity.this::onRetestClick);

        // open speedtest history
        currBinding.firstButton.setOnClickListener(SpeedTestResultActivity.this::onHistoryClick);

        // share view
        currBinding.secondButton.setOnClickListener(SpeedTestResultActivity.this::onShareClick);

        // fixed line activity
        ButtonPanelBinding bindingFixedLine = fixedLineBinding;
        bindingFixedLine.retryButton.setOnClickListener(SpeedTestResultActivity.this::onFixedLineClick);
    }

    private void onRetestClick(View view) {
        startRetest();
    }

    private void onHistoryClick(View view) {
        openSpeedTestHistory();
    }

    private void onShareClick(View view) {
        UsageAccessSettings.share(this);
    }

    private void onFixedLineClick(View view) {
        chooseFixedLineSpeed();
    }

    /**
     * Returns true when the app should display the rating sheet. Has a fixed line sheet rating check to see whether or not the download
     * speed is within a 75% of the fixed line reference entry.
     *
     * @param entry test record
     */
    private boolean shouldShowRatingSheet(TestResult entry) {
        final boolean speedOk;

        // Connection type 1 is judged against the fixed line entry saved for the current BSSID.
        // With no saved entry, speedOk stays false and the sheet never shows.
        if (entry.getConnectionType() == 1) {
            // Example: a baseline of 100000 kbps needs at least 75000 kbps download. The baseline
            // is multiplied as a double, so 75% of an odd value is not rounded.
            FixedLineSpeedEntry fixedLineSpeedBaseline = fixedLineSpeeds.findEntryByBssid(WifiScanner.currentBssid());

            // limit it to 75%
            speedOk = fixedLineSpeedBaseline != null && (entry.getDownloadKbps() >= (fixedLineSpeedBaseline.getDownloadSpeed_kbps() * 0.75));
        } else {
            // Other connection types need at least 30000 kbps down, at least 5000 kbps up and a
            // ping under 100 ms, all at once.
            speedOk = entry.getDownloadKbps() >= 30000 && entry.getUploadKbps() >= 5000 && entry.getPingMs() < 100;
        }

        // only show on every third test
        boolean slow = AppPreferences.getLaunchCount() % 3 == 0;

        // The modulo is taken before recordLaunchCount increments the count. So the first eligible
        // screen (count 0) qualifies, then every third screen after it.
        return speedOk && slow;
    }

    /**
     * Show the rating sheet if the wifi sheet is not being shown, the rating sheet is enabled and the latest entry has good speeds
     *
     * @param entry record entry
     */
    private void maybeShowRatingSheet(TestResult entry) {
        // wifiSheetShown must already be set by bindWifiSheet. showResult runs the fixed line
        // section before this call, so a visible wifi sheet suppresses the rating sheet.
        if (!wifiSheetShown && AppPreferences.isRatingEnabled() && shouldShowRatingSheet(entry)) {
            showRatingSheet();
        }

        // The count is increased even when the sheet is not shown, so the every-third rule counts
        // result screens and not shown sheets.
        recordLaunchCount();
    }

    /**
     * Shows the rating sheet of the app. After a short delay, the sheet will slide open.
     */
    private void showRatingSheet() {
        BNetzAResultBinding currBinding = binding;

        ShadowButtonsBinding bindingSummaryRow = currBinding.summaryRow;

        // enable, but keep collapsed
        View shadowButton = bindingSummaryRow.getRoot();
        // The sheet is made visible in its collapsed state first. It is expanded 400 ms later by a
        // task posted on the same view, so it slides open after the screen appears.
        shadowButton.setVisibility(View.VISIBLE);

        BottomSheetBehavior ratingSheetBehavior = BottomSheetBehavior.from(shadowButton);

        // then after a bit open the sheet
        shadowButton.postDelayed(() -> expandRatingSheet(ratingSheetBehavior), 400);

        // button event handler
        ShadowButtonsBinding currShadowButton = binding.summaryRow;

        currShadowButton.rightButton.setOnClickListener((v) -> onRateAppClick(v, ratingSheetBehavior));
        currShadowButton.leftButton.setOnClickListener((v) -> onRatingLaterClick(v, ratingSheetBehavior));
    }

    private void onRateAppClick(View view, BottomSheetBehavior ratingSheetBehavior) {
        UsageAccessSettings.openStoreListing(getPackageName(), this);
        // Rating turns the sheet off for good through the preference below. "Later" only collapses
        // it, so it can appear again on a later qualifying count.
        ratingSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // after a rating was given, never show it again
        AppPreferences.setRatingEnabled(false);
    }

    private void onRatingLaterClick(View view, BottomSheetBehavior ratingSheetBehavior) {
        ratingSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private static void expandRatingSheet(BottomSheetBehavior ratingSheetBehavior) {
        ratingSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Displays the feedback as a progress indicator.
     *
     * @param entry speedtest entry
     */
    private void showFeedbackProgress(TestResult entry) {
        Resources resources = getResources();
        // This local variable hides the activity's binding field; it refers to the expanded
        // feedback table only.
        ProgressTableBinding2 binding = getFeedbackExpandedBinding();
        String feedback;
        ProgressBar feedbackIndicator;

        // This method is only reached when all references are non-zero, so rowFourth stays in its
        // layout default otherwise.
        binding.rowFourth.setVisibility(View.VISIBLE);

        // Values below 1 kbps hide the frame with INVISIBLE, which keeps its space so the other
        // columns do not shift.
        if (entry.getDownloadKbps() >= 1) {
            feedbackIndicator = binding.progressFirst;
            feedbackIndicator.setProgressDrawable(getFeedbackDrawable(entry.getDownloadKbps(), entry.getSpeedReference(), false, resources));
            // The bar is always full; only the drawable's colour carries the rating.
            feedbackIndicator.setProgress(100);

            feedback = getFeedbackText(entry.getDownloadKbps(), entry.getSpeedReference(), false);
            binding.labelSixth.setText(feedback);
        } else {
            // show nothing
            View downloadFrame = binding.layoutFirst;
            downloadFrame.setVisibility(View.INVISIBLE);
        }

        // Upload is rated against the same speed reference as download.
        if (entry.getUploadKbps() >= 1) {
            feedbackIndicator = binding.progressThird;
            feedbackIndicator.setProgressDrawable(getFeedbackDrawable(entry.getUploadKbps(), entry.getSpeedReference(), false, resources));
            feedbackIndicator.setProgress(100);

            feedback = getFeedbackText(entry.getUploadKbps(), entry.getSpeedReference(), false);
            binding.labelEighth.setText(feedback);
        } else {
            // show nothing
            View uploadFrame = binding.layoutFourth;
            uploadFrame.setVisibility(View.INVISIBLE);
        }

        if (entry.getPingMs() >= 1) {
            feedbackIndicator = binding.progressSecond;
            // The int cast truncates the ping, so 12.9 ms is rated as 12.
            feedbackIndicator.setProgressDrawable(getFeedbackDrawable((int) entry.getPingMs(), entry.getPingReference(), true, resources));
            feedbackIndicator.setProgress(100);

            feedback = getFeedbackText((int) entry.getPingMs(), entry.getPingReference(), true);
            binding.labelSeventh.setText(feedback);
        } else {
            // show nothing
            View pingFrame = binding.layoutSecond;
            pingFrame.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Show values as plain text
     *
     * @param entry    speedtest entry
     * @param complete true when all reference values are available
     */
    private void showResultValues(TestResult entry, boolean complete) {
        BNetzAResultBinding currBinding = binding;

        String timestamp = ResultTexts.formatTimestamp(entry.getTimestamp());
        // The timestamp goes into the title string. The completeness suffix is appended only when
        // all reference values are non-zero.
        String headLine = getString(StringResources.resultTitle, timestamp);

        if (complete) {
            headLine += " " + getString(StringResources.resultTitleCompleteSuffix);
        }

        // show user text
        currBinding.titleText.setText(headLine);

        // show speedtest values
        UnitFormatter formatter = new UnitFormatter();
        // The short pattern gives, for example, 25400 kbps as "25.4" with the Mbps unit.
        formatter.setFormatter(ShortSpeedFormatter.INSTANCE);

        ProgressTableBinding2 expandedBinding = getFeedbackExpandedBinding();

        if (entry.getDownloadKbps() >= 1) {
            UnitFormatter.FormattedValue download = formatter.format(entry.getDownloadKbps());

            expandedBinding.labelFirst.setText(download.getValue());
            expandedBinding.labelSecond.setText(download.getUnit());
        } else {
            // There were NO records, so download was of 0 kbps or lower
            expandedBinding.labelFirst.setText("-");
            View downloadSpeedUnit = expandedBinding.labelSecond;
            // GONE removes the unit label's space, leaving only the "-" placeholder.
            downloadSpeedUnit.setVisibility(View.GONE);
        }

        if (entry.getUploadKbps() >= 1) {
            UnitFormatter.FormattedValue upload = formatter.format(entry.getUploadKbps());

            expandedBinding.labelNinth.setText(upload.getValue());
            expandedBinding.labelTenth.setText(upload.getUnit());
        } else {
            // no upload value, so upload was of 0 kbps or lower
            expandedBinding.labelNinth.setText("-");
            View uploadSpeedUnit = expandedBinding.labelTenth;
            uploadSpeedUnit.setVisibility(View.GONE);
        }

        if (entry.getPingMs() >= 1.0) {
            // String.format uses the default locale, so 12.34 ms can show as "12.3" or "12,3".
            expandedBinding.labelFourth.setText(String.format("%.1f", entry.getPingMs()));
        } else {
            // no ping value, so ping was below 1 ms
            expandedBinding.labelFourth.setText("-");
            View pingSpeedUnit = expandedBinding.labelFifth;
            pingSpeedUnit.setVisibility(View.GONE);
        }
    }

    /**
     * Show the values and the feedback of a single record.
     */
    private void showEntryResults(TestResult entry) {
        // A zero in any of the three fields skips the feedback bars, but the summary icons are
        // still filled in.
        boolean complete = entry.getSpeedReference() != 0 && entry.getUploadReference() != 0 && entry.getPingReference() != 0;

        showResultValues(entry, complete);

        if (complete) {
            showFeedbackProgress(entry);
        }

        SpeedTestFeedback feedback = FeedbackRanker.createFeedback(entry);
        showSummaryIcons(feedback);
    }

    /**
     * Called when there was very low speed on a cellular connection.
     *
     * @param entry test record
     */
    private void showFailedResult(TestResult entry) {
        // The failed path never reaches the fixed line section or bindWifiSheet, so wifiSheetShown
        // stays false here.
        showResultValues(entry, false);

        // Empty screen displays messages and text entries
        BNetzAResultBinding currBinding = binding;
        currBinding.buttonBar.setVisibility(View.VISIBLE);

        // hide the feedback icons
        View mainContent = currBinding.firstRow.getRoot();
        // This hides the summary icon row; the values and the button bar remain.
        mainContent.setVisibility(View.GONE);
    }

    /**
     * Sets the indicators for all the feedback icons, based on the feedback
     *
     * @param feedback populated feedback
     */
    private void showSummaryIcons(SpeedTestFeedback feedback) {
        BNetzAResultBinding currBinding = binding;

        InfoPanelBinding infoPanel = currBinding.firstRow;
        ImageView surfing = infoPanel.endIcon;
        // Each icon slot is tied to one feedback category. Rearranging the slots in the layout
        // changes which category each icon shows.
        surfing.setImageResource(FeedbackRanker.getFeedbackStringRes(feedback.getVideo()));

        ImageView musicStreaming = infoPanel.leftIcon;
        musicStreaming.setImageResource(FeedbackRanker.getFeedbackStringRes(feedback.getAudio()));

        ImageView webBrowsing = infoPanel.rightIcon;
        webBrowsing.setImageResource(FeedbackRanker.getFeedbackStringRes(feedback.getBrowsing()));

        ImageView chat = infoPanel.startIcon;
        chat.setImageResource(FeedbackRanker.getFeedbackStringRes(feedback.getMessaging()));

        TextView messageText = infoPanel.messageText;
        messageText.setText(feedback.getSamplerDownloadTime());
    }

    /**
     * Checks with the WifiHintChecker if the bottom sheet can be shown or not.
     *
     * @param entry     speedtest entry
     * @param fixedLine the fixed line speeds, which setup the thresholds
     */
    private void openWifiSheet(TestResult entry, FixedLineSpeedEntry fixedLine) {
        Intent dataIntent = getIntent();
        // fixedLine is null when there is no entry for the current BSSID; the checker receives it
        // as is.
        WifiHintChecker wifiStrength = new WifiHintChecker(dataIntent, entry.getWifiScanResult(), fixedLine, entry.getDownloadKbps());

        bindWifiSheet(wifiStrength);
    }

    /**
     * Update the wifi sheet, which is visible in the bottom of the screen. When there are no notes to give,
     * the sheet won't even be displayed.
     *
     * @param checker checker instance, holding all the valid data for the bind operation
     */
    private void bindWifiSheet(WifiHintChecker checker) {
        // Reset on every bind, so a hint from an earlier bind cannot keep the sheet open.
        wifiSheetShown = false;

        BNetzAResultBinding currBinding = binding;

        // get the wifi bottom sheet
        CoverageDetailsBinding detailRow = currBinding.detailRow;
        View wifiBottomSheet = detailRow.getRoot();

        BottomSheetBehavior wifiSheetBehavior = BottomSheetBehavior.from(wifiBottomSheet);

        // collapse the sheet when the icon is tapped
        detailRow.icon.setOnClickListener((v) -> onWifiSheetHideClick(v, wifiSheetBehavior));

        // expand the sheet when it is tapped
        wifiBottomSheet.setOnClickListener((v) -> onWifiSheetToggleClick(v, wifiSheetBehavior));

        // false means a channel hint exists. getWifiChannelHint can still return null, which
        // leaves the title visible with its layout text.
        boolean hasNoRecommendation = checker.hasNoWifiChannelHint();

        if (!hasNoRecommendation) {
            detailRow.valueText.setVisibility(View.VISIBLE);
            detailRow.titleText.setVisibility(View.VISIBLE);

            int[] hints = checker.getWifiChannelHint();
            if (hints != null) {
                // The first element is read as the channel and the second as the network count, so
                // the array needs at least two entries.
                int channel = hints[0];
                int networks = hints[1];
                String hintText;

                // a second hint value of 1 uses the shorter text
                if (networks == 1) {
                    hintText = getString(StringResources.wifiChannelHintSingle, channel);
                } else {
                    hintText = getString(StringResources.wifiChannelHintMultiple, channel, networks);
                }

                detailRow.titleText.setText(hintText);
            }

            wifiSheetShown = true;
        }

        // Each failed check shows its own pair of texts and marks the sheet as shown,
        // independently of the other checks.
        if (!checker.isWifiLinkSpeedOk()) {
            detailRow.footerText.setVisibility(View.VISIBLE);
            detailRow.detailText.setVisibility(View.VISIBLE);

            wifiSheetShown = true;
        }

        if (!checker.isDownloadSpeedOk()) {
            // we have a bad download speed
            detailRow.statusText.setVisibility(View.VISIBLE);
            detailRow.labelText.setVisibility(View.VISIBLE);

            wifiSheetShown = true;
        }

        // show the action button and the sheet when there is a hint
        if (wifiSheetShown) {
            // The action button, the sheet and extraView are switched together on the same flag.
            detailRow.actionButton.setVisibility(View.VISIBLE);
            detailRow.actionButton.setOnClickListener(this::onWifiUsageClick);

            wifiBottomSheet.setVisibility(View.VISIBLE);
            currBinding.extraView.setVisibility(View.VISIBLE);
        } else {
            // nothing important to show, hide
            wifiBottomSheet.setVisibility(View.GONE);
            currBinding.extraView.setVisibility(View.GONE);
        }
    }

    private static void onWifiSheetHideClick(View view, BottomSheetBehavior wifiSheetBehavior) {
        wifiSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Tapping the sheet only expands it; collapsing is done through the icon's listener.
     */
    private static void onWifiSheetToggleClick(View view, BottomSheetBehavior wifiSheetBehavior) {
        // expand when not expanded yet
        if (wifiSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            wifiSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void onWifiUsageClick(View view) {
        // open the usage screen for wifi
        Intent intent = new Intent(this, Screen.USAGE.activityClass);

        // open the item
        intent.putExtra("usg.wifi", true);
        startActivity(intent);

        // The result screen is finished so that back does not return to it. The same applies after
        // a retest or opening the history.
        finish();
    }

    /**
     * Activates the fixed line section and adds all touch listeners, when an entry for the current BSSID is available.
     *
     * @param entry speedtest entry
     */
    private void showFixedLineSection(TestResult entry) {
        // try to find the BSSID that we use
        FixedLineSpeedEntry entryBssid = fixedLineSpeeds.findEntryByBssid(WifiScanner.currentBssid());

        // hide the fixed line section when the feature is disabled or when the current BSSID is not found
        if (BaseApp.accessor.getFeatures().isFixedLineEnabled() && entryBssid != null) {
            // The section is shown only when the feature is enabled and an entry exists for the
            // current BSSID.
            ButtonPanelBinding bindingFixedLine = fixedLineBinding;
            View fixedLineSection = bindingFixedLine.getRoot();
            fixedLineSection.setVisibility(View.VISIBLE);

            // show the fixedline section, when we have an entry
            showFixedLineEntry(entryBssid);
        }

        // This runs even when the section stays hidden, passing a possibly null entry to the wifi
        // checker.
        openWifiSheet(entry, entryBssid);
    }

    /**
     * Apply a fixed line speed entry as a result of a dialog
     *
     * @param entry          the entry from the fixed line selection dialog
     */
    public static void applyFixedLineEntry(SpeedTestResultActivity activity, FixedLineSpeedEntry entry) {
        // This only updates the label text; it does not change the section's visibility.
        activity.showFixedLineEntry(entry);
    }

    /**
     * Lets the user choose the fixed line speed entry.
     */
    public void chooseFixedLineSpeed() {
        String bssid = WifiScanner.currentBssid();

        // show a dialog to select the fixed line speed for the current BSSID
        LineSpeedDialog.create(this, bssid, fixedLineSpeeds, StringResources.fixedLineDialogTitle, new LineSpeedDialog.DialogCallback() {
            @Override
            public void onCancelled() {
            }

            // Both preferences are keyed by the BSSID the dialog returns, not by the one read
            // before the dialog opened.
            @Override
            public void onSaved(String bssID, FixedLineSpeedEntry entry, boolean directSelection) {
                // save selection as a preference
                AppPreferences.saveFixedLineEntryId(bssID, entry.getId());
                AppPreferences.saveFixedLineFlag(bssID, directSelection);

                // finally update the view with the new entry id
                applyFixedLineEntry(SpeedTestResultActivity.this, entry);
            }
        });
    }

    /**
     * Start a retest by launching the speedtest activity again.
     */
    public void startRetest() {
        Intent restartIntent = SpeedTestActivity.createRestartIntent(getApplicationContext());
        startActivity(restartIntent);

        finish();
    }

    public void openSpeedTestHistory() {
        Intent historyViewIntent = new Intent(this, Screen.SPEEDTEST_HISTORY.activityClass);
        startActivity(historyViewIntent);

        finish();
    }

    /**
     * Get the active feedback binding
     */
    protected ProgressTableBinding2 getFeedbackExpandedBinding() {
        return feedbackExpandedBinding;
    }

    /**
     * Set the active feedback binding
     *
     * @param feedbackExpandedBinding binding instance
     */
    protected void setFeedbackExpandedBinding(ProgressTableBinding2 feedbackExpandedBinding) {
        this.feedbackExpandedBinding = feedbackExpandedBinding;
    }

    /**
     * Shows the result of one entry.
     *
     * @param entry an entry to be shown
     */
    public void showResult(TestResult entry) {
        // check if the results are valid at all
        if (isLowSpeedCellular(entry)) {
            // Order matters in the else branch: showFixedLineSection sets wifiSheetShown before
            // maybeShowRatingSheet reads it below.
            showFailedResult(entry);
        } else {
            showEntryResults(entry);

            if (entry.getConnectionType() == 1) {
                // switch on the fixed line section on bottom
                showFixedLineSection(entry);
            }
        }

        if (BaseApp.accessor.getFeatures().isRatingSheetEnabled()) {
            maybeShowRatingSheet(entry);
        }

        // show the network type
        if (entry.getConnectionType() == 0) {
            // The technology comes from the provider at display time, not from the stored result,
            // so it reflects the device's current network.
            NetworkInfoProvider.NetworkInformation information = ProviderHolder.getProvider().getInformation();

            // cellular was used, show as a title entry
            BNetzAResultBinding currBinding = binding;

            TextView subtitleView = currBinding.subtitleText;

            String isp = entry.getOperator();
            String networkTechnology = information.getTechnology();
            subtitleView.setText(isp + " \u2022 " + networkTechnology);

            // Only connection type 0 fills the line result view; every other type hides it.
            currBinding.resultView.showDetailedResult(entry);
        } else {
            String connectionType = ResultTexts.describe(this, entry);

            BNetzAResultBinding currBinding = binding;
            TextView subtitleView = currBinding.subtitleText;

            subtitleView.setText(connectionType);

            // Hide the content view when it was not a cellular connection
            currBinding.resultView.setVisibility(View.GONE);
        }
    }

    @Override
    public Screen getSelectedItem() {
        return Screen.SPEEDTEST;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inflate the views
        binding = BNetzAResultBinding.inflate(getLayoutInflater());
        // Every sub-binding below is read from this one, so inflation has to come first.
        setContentView(binding.getRoot());

        // get views for primary table
        ProgressTableBinding2 bindingFeedbackExpanded = binding.secondRow;
        setFeedbackExpandedBinding(bindingFeedbackExpanded);

        // fixed line type selection
        ButtonPanelBinding bindingFixedline = binding.thirdRow;
        fixedLineBinding = bindingFixedline;

        initToolbar();
        enableHomeAsUp();
        clearLogo();

        // and set all the tap handlers, to get back and forth between app states
        bindClickListeners();

        // load the fixed line speeds
        fixedLineSpeeds = FixedLineSpeeds.Companion.load(this);

        // load the record with the timestamp
        if (getIntent() != null && getIntent().hasExtra(IntentFactory.INTENT_SPEEDTEST_RESULT_TIMESTAMP)) {
            // The -1 default is never used, because hasExtra was checked first.
            long timestamp = getIntent().getLongExtra(IntentFactory.INTENT_SPEEDTEST_RESULT_TIMESTAMP, -1);

            speedTestEntry = LocationServiceHolder.getInstance().findResultByTimestamp(timestamp);
        }

        // fixedLineSpeeds has to be loaded before showResult, which reads it for the fixed line
        // section and the rating check.
        TestResult entry = speedTestEntry;
        if (entry != null) {
            showResult(entry);
        } else {
            // If the lookup finds no result, the error is reported and the screen closes without
            // showing anything.
            Exception e = new NullPointerException("Entry was null, shutting down result activity.");
            Logger.INSTANCE.report(e);

            // exit screen
            SpeedTestResultActivity.this.finish();
        }
    }

    /**
     * Internal factory for intents
     */
    public static final class IntentFactory {
        /**
         * Timestamp of the result record as a long value
         */
        private static final String INTENT_SPEEDTEST_RESULT_TIMESTAMP = "speedtest.timestamp";

        /**
         * The private constructor leaves FACTORY as the only instance.
         */
        private IntentFactory() {
        }

        public Intent createIntent(Context context, long time) {
            Intent startIntent = new Intent(context, Screen.SPEEDTEST_RESULT.activityClass);

            // The key is private to this class, so only onCreate reads it back.
            startIntent.putExtra(INTENT_SPEEDTEST_RESULT_TIMESTAMP, time);
            return startIntent;
        }

    }
}
