/*
 * Sliding panel that shows one test result: an icon chosen from the result type and network class,
 * a title, a timestamp, and download, upload and ping values. setSpeedtest stores the result and
 * fills every field of the inflated binding at once through updateViews. A GeoTestResult uses the
 * map icon set and hides the timestamp, while other results use the general icon set and show it.
 * Each value part gets a dedicated font at 16 dip, while its unit keeps the default style.
 */
package com.ixvoza.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import app.ui.binding.DetailRowsBinding;
import com.ixvoza.speedtest.UnitFormatter;
import formatting.ResultTexts;
import app.results.GeoTestResult;
import network.NetworkTypes;
import network.NetworkTypes.NetworkType;
import app.res.DrawableRes;
import res.FontIds;
import app.res.StringResources;
import app.results.TestResult;

import java.util.Locale;

public class SpeedTestMapsInfoView extends SlidingPanelView {

    /**
     * Initialised after initView runs, so it is only usable once construction has finished;
     * formatRank is its only user.
     */
    private final UnitFormatter formatter = new UnitFormatter();

    private TestResult speedtest;
    private DetailRowsBinding binding;

    @Override
    void initView(Context context, AttributeSet attrs) {
        binding = DetailRowsBinding.inflate(LayoutInflater.from(context), this, true);
    }

    private Drawable drawableForResult(GeoTestResult result) {
        Resources res = getResources();
        // Type 0 picks an icon by network class, with the default icon for any class not listed,
        // and type 1 has one fixed icon. Any other type returns null, which leaves the icon empty.
        switch (result.getType()) {
            case 0:
                NetworkType type = result.getNetworkType();
                switch (type) {
                    case CLASS_5G: return res.getDrawable(DrawableRes.mapIcon5g);
                    case CLASS_4G: return res.getDrawable(DrawableRes.mapIcon4g);
                    case CLASS_3G: return res.getDrawable(DrawableRes.mapIcon3g);
                    case CLASS_2G: return res.getDrawable(DrawableRes.mapIcon2g);
                    default: return res.getDrawable(DrawableRes.mapIconDefault);
                }
            case 1:
                return res.getDrawable(DrawableRes.mapIconOtherType);
        }
        return null;
    }

    // used for results that are not a GeoTestResult
    private Drawable drawableForFallback(TestResult result) {
        Resources res = getResources();
        switch (result.getType()) {
            case 0:
                // Unlike the map variant, the class here is derived from the raw network type
                // through NetworkTypes.
                NetworkType type = NetworkTypes.toNetworkType(result.getRawNetworkType());
                switch (type) {
                    case CLASS_5G: return res.getDrawable(DrawableRes.icon5g);
                    case CLASS_4G: return res.getDrawable(DrawableRes.icon4g);
                    case CLASS_3G: return res.getDrawable(DrawableRes.icon3g);
                    case CLASS_2G: return res.getDrawable(DrawableRes.icon2g);
                    default: return res.getDrawable(DrawableRes.iconDefault);
                }
            case 1:
                return res.getDrawable(DrawableRes.iconOtherType);
        }
        return null;
    }

    private Drawable drawableFor(TestResult result) {
        if (result instanceof GeoTestResult) {
            return drawableForResult((GeoTestResult) result);
        }
        return drawableForFallback(result);
    }

    private static CharSequence formatMillis(Context context, double millis, Typeface typeface) {
        // A ping of exactly 0 shows the no-value text. Otherwise German locale formatting gives a
        // comma separator, so 12.34 becomes 12,3 ms.
        if (millis != 0) {
            String val = String.format(Locale.GERMAN, "%.1f", millis);
            return styleValue(typeface, val, "ms");
        } else {
            return context.getString(StringResources.noValue);
        }
    }

    private CharSequence formatRank(int value, Typeface typeface) {
        // Speeds below 1 show a dash. Other speeds are split by the formatter into a value text
        // and a unit string resource.
        if (value >= 1) {
            UnitFormatter.FormattedValue val = formatter.format(value);
            return styleValue(typeface, val.getValue(), getContext().getString(val.getUnit()));
        } else {
            return "-";
        }
    }

    private static CharSequence styleValue(Typeface typeface, String value, String unit) {
        // The spans cover only the value characters: for 12,3 ms the first four characters get the
        // font and size, while the space and unit do not.
        SpannableStringBuilder sb = new SpannableStringBuilder(value + " " + unit);
        sb.setSpan(new CustomTypefaceSpan(typeface), 0, value.length(), 34);
        sb.setSpan(new AbsoluteSizeSpan(16, true), 0, value.length(), 34);
        return sb;
    }

    private void updateViews() {
        binding.iconView.setImageDrawable(drawableFor(speedtest));
        binding.titleText.setText(ResultTexts.describe(getContext(), speedtest));
        if (this.speedtest instanceof GeoTestResult) {
          // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift between
          // kinds of result.
          binding.timeText.setVisibility(View.INVISIBLE);
        } else {
          binding.timeText.setVisibility(View.VISIBLE);
          binding.timeText.setText(ResultTexts.formatTimestamp(speedtest.getTime()));
        }

        // The font is fetched on every update and shared by all three values.
        Typeface typeface = ResourcesCompat.getFont(getContext(), FontIds.valueFont);
        binding.downloadText.setText(formatRank(speedtest.getDownloadSpeed(), typeface));
        binding.uploadText.setText(formatRank(speedtest.getUploadSpeed(), typeface));
        binding.pingText.setText(formatMillis(getContext(), speedtest.getPing(), typeface));
    }


    public SpeedTestMapsInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpeedtest(TestResult speedtest) {
        // Must be called after construction, once the binding exists; the views refresh
        // immediately.
        this.speedtest = speedtest;
        updateViews();
    }
}
