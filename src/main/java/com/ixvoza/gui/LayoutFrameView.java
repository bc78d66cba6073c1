package com.ixvoza.gui;

import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.res.LayoutIds;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Frame layout that inflates its own content layout into itself.
 */
public final class LayoutFrameView extends FrameLayout {

    public LayoutFrameView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with this frame as root and attached, so its views become this
        // frame's children.
        inflater.inflate(LayoutIds.layoutFrame, this);
    }

    // bit 2 of defaultsMask selects the default (null) attrs
    public /* synthetic */ LayoutFrameView(android.content.Context context, android.util.AttributeSet attrs, int defaultsMask, DefaultConstructorMarker marker) {
        // Only bit 2 is read; other bits of the mask have no effect.
        this(context, (defaultsMask & 2) != 0 ? (AttributeSet) null : attrs);
    }
}
