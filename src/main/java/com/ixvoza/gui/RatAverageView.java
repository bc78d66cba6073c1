/*
 * A row that shows a name and a value on a coloured background, built from the inflated
 * StatsRowBinding. The constructor reads the colour, name and value from XML attributes, and the
 * setters change the same three views afterwards. setNumericValue formats a number as a percentage
 * into the value slot.
 */
package com.ixvoza.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import logging.Logger;
import app.res.ColorIds;
import app.res.StyleableResources;
import app.ui.binding.StatsRowBinding;

import java.util.Locale;

/**
 * layout view that inflates the rat info view and gives
 * easy access to the rat name and value.
 */
public class RatAverageView extends FrameLayout {

    private StatsRowBinding binding;

    public RatAverageView(Context context) {
        this(context, null);
    }

    public RatAverageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableResources.RatAverageView, 0, 0);
        try {
            // Without a ratColor attribute, the background uses the neutral colour.
            int color = a.getColor(StyleableResources.RatAverageView_ratColor, ContextCompat.getColor(context, ColorIds.neutral));
            CharSequence name = a.getString(StyleableResources.RatAverageView_ratName);
            CharSequence value = a.getString(StyleableResources.RatAverageView_ratValue);
            binding.container.setBackgroundColor(color);
            binding.title.setText(name);
            binding.subtitle.setText(value);
        } catch (Exception e) {
            // Read or bind failures are logged and leave the layout's defaults in place; the typed
            // array is recycled in every case.
            Logger.logError(e, "getAttributes: ");
        } finally {
            a.recycle();
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        binding = StatsRowBinding.inflate(LayoutInflater.from(context), this);
        applyAttributes(context, attrs);
    }

    public void setNumericValue(double value) {
        // NaN shows "-". Other values are rounded to a whole percent, so 42.6 gives "43%".
        // Locale.ROOT keeps the output independent of the device locale.
        String text = Double.isNaN(value) ? "-" :
                String.format(Locale.ROOT, "%.0f%%", value);
        binding.subtitle.setText(text);
    }

    public void setRatColor(int color) {
        binding.container.setBackgroundColor(color);
    }

    public void setRatName(CharSequence name) {
        binding.title.setText(name);
    }

    public void setRatValue(CharSequence value) {
        binding.subtitle.setText(value);
    }
}
