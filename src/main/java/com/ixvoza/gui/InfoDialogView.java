/*
 * An image view that opens a text dialog with a title and a summary when it is tapped. The two
 * texts come from XML attributes at construction and can be replaced later through the setters.
 * The view registers itself as its own click listener, so onClick uses whatever texts are current
 * at the moment of the tap.
 */
package com.ixvoza.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import logging.Logger;
import app.res.StyleableResources;
import app.support.DialogHelper;

public class InfoDialogView extends ImageView implements View.OnClickListener {

    private CharSequence title;
    private CharSequence summary;

    public InfoDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, StyleableResources.InfoDialogView, 0, 0
        );

        // A read failure is logged and leaves the texts null; recycle runs in every case.
        try {
            title = a.getString(StyleableResources.InfoDialogView_dialogTitle);
            summary = a.getString(StyleableResources.InfoDialogView_dialogSummary);
        } catch (Exception e) {
            Logger.logError(e, "init: ");
        } finally {
            a.recycle();
        }

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Nothing opens when both texts are null or empty. One non-empty text is enough to show
        // the dialog.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(summary)) return;
        DialogHelper.showTextDialog(getContext(), title, summary);
    }

    public void setDialogSummary(CharSequence summary) {
        this.summary = summary;
    }

    public void setDialogTitle(CharSequence title) {
        this.title = title;
    }
}
