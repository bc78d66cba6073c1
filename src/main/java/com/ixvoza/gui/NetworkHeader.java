/*
 * A header row that shows a message text next to an InfoDialogView icon. init inflates the binding
 * into this frame and passes on the XML attributes. The text goes to the message view; the image
 * and the dialog title and summary go to the icon, whose own click handler opens the dialog from
 * those texts.
 */
package com.ixvoza.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import logging.Logger;
import app.res.StyleableResources;
import app.ui.binding.InfoDialogTextBinding;

public class NetworkHeader extends FrameLayout {
    private InfoDialogTextBinding binding;

    public NetworkHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private String getStringOrEmpty(TypedArray ta, int index) {
        String value = ta.getString(index);
        return value == null ? "" : value;
    }

    private void init(Context context, AttributeSet attrs) {

        binding = InfoDialogTextBinding.inflate(LayoutInflater.from(context), this);//for dialog text view

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, StyleableResources.NetworkHeader, 0, 0);
        try {
            String text = getStringOrEmpty(attributes, StyleableResources.NetworkHeader_text);
            // A missing text attribute becomes an empty string. A missing title or summary stays
            // null, which InfoDialogView treats as empty.
            binding.messageText.setText(text);

            Drawable imageResource = attributes.getDrawable(StyleableResources.NetworkHeader_image);
            binding.dialogView.setImageDrawable(imageResource);

            String title = attributes.getString(StyleableResources.NetworkHeader_dialogTitle);
            binding.dialogView.setDialogTitle(title);

            String summary = attributes.getString(StyleableResources.NetworkHeader_dialogSummary);
            binding.dialogView.setDialogSummary(summary);

        } catch (Exception e) {
            Logger.logError(e, "init: ");
        } finally {
            attributes.recycle();
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        binding.dialogView.setOnClickListener(listener);
    }

    public void setText(String text) {
        binding.messageText.setText(text);
    }

}
