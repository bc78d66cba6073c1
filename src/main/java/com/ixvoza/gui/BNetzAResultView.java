/*
 * Shows measured download and upload speeds against a chosen tariff entry. initViews inflates the
 * layout, loads the available tariff speeds, and sets up two rating bars, an expand toggle and a
 * button that opens a picker. showDetailedResult stores the measured speeds, restores the saved
 * entry (or a default for the result's network class) and renders. Picking another entry saves its
 * id and renders again. Both the expanded state and the chosen entry persist in AppPreferences.
 * showSpeeds reads the measured fields, so the numbers stay zero until showDetailedResult has run.
 */
package com.ixvoza.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvoza.linespeed.NetworkSpeedEntry;
import com.ixvoza.linespeed.NetworkSpeeds;
import com.ixvoza.linespeed.SpeedPickerDialog;

import app.res.DrawableRes;
import app.res.StringResources;

import app.ui.binding.SpeedRatingBinding;

import java.text.NumberFormat;

import app.results.TestResult;

import preferences.AppPreferences;

import logging.Logger;

import o8.SpeedUnits;

import network.NetworkTypes;

public class BNetzAResultView extends LinearLayout {
    private SpeedRatingBinding binding;
    /**
     * Speeds are in kbps and are set only by showDetailedResult.
     */
    private int measuredDownload;
    private int measuredUpload;
    private NetworkSpeeds speeds;

    public BNetzAResultView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    // Keeps "/" and "Upload " from being split across lines
    private static String addWordJoiners(String str) {
        // Puts U+2060 word joiners around each slash and turns the space after "Upload" into a
        // no-break space. For example, "A/B Upload C" can only wrap at the space before "Upload".
        return str.replace("/", "\u2060/\u2060").replace("Upload ", "Upload\u00a0");
    }

    /**
     * Network classes other than 2G to 5G, including unrecognised ones, map to UNKNOWN.
     */
    private static NetworkSpeeds.NetworkType toSpeedType(TestResult testResult) {
        NetworkTypes.NetworkType networkType = NetworkTypes.getNetworkClass(testResult.getRawNetworkType());
        NetworkSpeeds.NetworkType speedType = NetworkSpeeds.NetworkType.UNKNOWN;
        switch (networkType) {
            case CLASS_2G:
                return NetworkSpeeds.NetworkType.MOBILE_2G;
            case CLASS_3G:
                return NetworkSpeeds.NetworkType.MOBILE_3G;
            case CLASS_4G:
                return NetworkSpeeds.NetworkType.MOBILE_4G;
            case CLASS_5G:
                return NetworkSpeeds.NetworkType.MOBILE_5G;
            default:
                return speedType;
        }
    }

    private void initViews(Context context) {
        // 1 is LinearLayout.VERTICAL.
        setOrientation(1);
        SpeedRatingBinding speedRatingBinding = SpeedRatingBinding.inflate(LayoutInflater.from(context), this);
        this.binding = speedRatingBinding;
        this.speeds = NetworkSpeeds.load(context);
        this.binding.downloadRating.setMode(BNetzASpeedRatingView.Mode.DOWNLOAD);
        this.binding.uploadRating.setMode(BNetzASpeedRatingView.Mode.UPLOAD);
        this.binding.icon.setOnClickListener(this::toggleDetails);
        this.binding.button.setOnClickListener(this::openHistory);
    }

    void openHistory(View view) {
        // The dialog's selection callback runs showEntry.
        SpeedPickerDialog.create(getContext(), this.speeds.getEntries(), entry -> showEntry(entry));
    }

    private void showEntry(NetworkSpeedEntry networkSpeedEntry) {
        // The id is saved before rendering, so the choice survives even if rendering fails.
        AppPreferences.setSelectedSpeedEntryId(networkSpeedEntry.getId());
        // showSpeeds overwrites this subtitle straight after, using the word-joined text.
        this.binding.subtitle.setText(networkSpeedEntry.getTitle());
        showSpeeds(networkSpeedEntry);
    }

    private void showSpeeds(NetworkSpeedEntry networkSpeedEntry) {
        String string;
        String string2;
        int downloadSpeed_kbps = networkSpeedEntry.getDownloadSpeed_kbps();
        int uploadSpeed_kbps = networkSpeedEntry.getUploadSpeed_kbps();
        // The rating bars get the tariff maxima even when they are zero or negative.
        this.binding.downloadRating.setTariffMaximum(downloadSpeed_kbps);
        this.binding.uploadRating.setTariffMaximum(uploadSpeed_kbps);
        Context context = getContext();
        // Percentages appear only when both tariff speeds are positive, which also rules out
        // dividing by zero. For example, measured 25000 kbps against a 50000 kbps tariff gives
        // 0.5, which the percent format shows as 50%.
        if (downloadSpeed_kbps > 0 && uploadSpeed_kbps > 0) {
            NumberFormat percentInstance = NumberFormat.getPercentInstance();
            string = context.getString(StringResources.downloadSpeedWithPercent, Double.valueOf(SpeedUnits.toMbps(this.measuredDownload)), percentInstance.format((double) this.measuredDownload / downloadSpeed_kbps));
            string2 = context.getString(StringResources.uploadSpeedWithPercent, Double.valueOf(SpeedUnits.toMbps(this.measuredUpload)), percentInstance.format((double) this.measuredUpload / uploadSpeed_kbps));
        } else {
            string = context.getString(StringResources.downloadSpeed, Double.valueOf(SpeedUnits.toMbps(this.measuredDownload)));
            string2 = context.getString(StringResources.uploadSpeed, Double.valueOf(SpeedUnits.toMbps(this.measuredUpload)));
        }
        this.binding.title.setText(string);
        this.binding.value.setText(string2);
        this.binding.subtitle.setText(addWordJoiners(networkSpeedEntry.getTitle()));
    }

    void toggleDetails(View view) {
        boolean wasVisible = this.binding.container.getVisibility() == View.VISIBLE;
        // The new state is saved so the next showDetailedResult opens the details the same way.
        AppPreferences.setResultDetailsExpanded(!wasVisible);
        this.binding.container.setVisibility(wasVisible ? View.GONE : View.VISIBLE);
        ((ImageView) view).setImageResource(wasVisible ? DrawableRes.expandIcon : DrawableRes.collapseIcon);
    }

    public void showDetailedResult(TestResult testResult) {
        boolean expanded = AppPreferences.isResultDetailsExpanded();
        this.binding.container.setVisibility(expanded ? View.VISIBLE : View.GONE);
        this.measuredDownload = testResult.getDownloadKbps();
        this.measuredUpload = testResult.getUploadKbps();
        this.binding.downloadRating.setMeasuredValue(this.measuredDownload);
        this.binding.uploadRating.setMeasuredValue(this.measuredUpload);
        int savedEntryId = AppPreferences.getSelectedSpeedEntryId();
        // A negative id means no entry has been saved yet.
        boolean noSavedEntry = savedEntryId < 0;
        NetworkSpeeds.NetworkType speedType = toSpeedType(testResult);
        NetworkSpeedEntry entryByIdOrDefault = this.speeds.getEntryByIdOrDefault(savedEntryId, speedType);
        // When neither the saved id nor a default for the network type gives an entry, the whole
        // view is hidden.
        if (entryByIdOrDefault == null) {
            Logger.d("showDetailedResult: could not restore NetworkSpeedEntry - hiding view");
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            // Only for a first 4G result is the default entry saved as the selection. For other
            // types it is not saved, so a later result can still pick its own type's default.
            if (noSavedEntry && speedType == NetworkSpeeds.NetworkType.MOBILE_4G) {
                AppPreferences.setSelectedSpeedEntryId(entryByIdOrDefault.getId());
            }
            showSpeeds(entryByIdOrDefault);
        }
    }
}
