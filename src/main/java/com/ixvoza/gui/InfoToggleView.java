/*
 * A row with a title, a summary and a switch, whose texts switch between an active pair and an
 * inactive pair read from XML attributes. initView inflates the layout into this frame, finds the
 * child views, reads the attributes and wires the listeners, in that order because the lookups and
 * listeners need the inflated children. Changes from the switch itself or from a tap on the
 * container are only reported through CheckedChangeListener. The stored checked flag and the texts
 * change only when setActive is called.
 */
package com.ixvoza.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import logging.Logger;
import app.res.LayoutIds;
import app.res.StyleableResources;
import app.res.ViewIds;

public class InfoToggleView extends FrameLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private SwitchCompat toggle;
    private TextView titleView;
    private TextView summaryView;

    /**
     * Missing attributes become empty strings through getStringOrEmpty, so setText never receives
     * null from them.
     */
    private String activeTitle = "";
    private String inactiveTitle = "";
    private String activeSummary = "";
    private String inactiveSummary = "";
    private boolean checked = false;

    private CheckedChangeListener listener;

    public InfoToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, StyleableResources.InfoToggleView, 0, 0);

        try {
            activeTitle = getStringOrEmpty(ta, StyleableResources.InfoToggleView_activeTitle);
            inactiveTitle = getStringOrEmpty(ta, StyleableResources.InfoToggleView_inactiveTitle);
            activeSummary = getStringOrEmpty(ta, StyleableResources.InfoToggleView_activeSummary);
            inactiveSummary = getStringOrEmpty(ta, StyleableResources.InfoToggleView_inactiveSummary);
        } catch (Exception e) {
            Logger.logError(e, "applyAttributes: ");
        } finally {
            ta.recycle();
        }
    }

    private String getStringOrEmpty(TypedArray ta, int id) {
        String raw = ta.getString(id);
        return raw == null ? "" : raw;
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(LayoutIds.infoToggleView, this);
        getViews();
        applyAttributes(context, attrs);
        bindListeners();
    }

    private void bindListeners() {
        toggle.setOnCheckedChangeListener(this);
        findViewById(ViewIds.infoToggleContainer).setOnClickListener(this);
    }

    private void getViews() {
        toggle = findViewById(ViewIds.infoToggleSwitch);
        titleView = findViewById(ViewIds.infoToggleTitle);
        summaryView = findViewById(ViewIds.infoToggleSummary);
    }

    public void toggleChecked() {
        // Flips relative to the checked flag last set by setActive, not relative to the switch's
        // current position. Two taps with no setActive call in between therefore set the same
        // value.
        toggle.setChecked(!checked);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener != null) {
            listener.onToggled(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        toggleChecked();
    }

    public void setActive(boolean active) {
        checked = active;
        // The listener is detached around setChecked, so a programmatic update is not reported to
        // CheckedChangeListener as if the user had toggled it.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener(this);

        // Texts are applied only here. Until the first setActive call, the views keep the text
        // from the inflated layout.
        if (checked) {
            titleView.setText(activeTitle);
            summaryView.setText(activeSummary);
        } else {
            titleView.setText(inactiveTitle);
            summaryView.setText(inactiveSummary);
        }
    }

    public void setCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface CheckedChangeListener {
        void onToggled(boolean isChecked);
    }
}
