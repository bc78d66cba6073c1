/*
 * Builds and shows the dialog that asks whether to abort a questionnaire. getStyledBuilder creates
 * an AlertDialog.Builder themed with BoolResources.boolValue. showAbortQuestionnaireDialog uses
 * that builder, inflates a custom view with side padding, sets the title, message and two buttons,
 * then shows the dialog. The caller's two listeners decide what aborting or continuing does.
 */
package com.ixvoza.questionnaireLib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import app.res2.BoolResources;
import app.res2.DimenResources;
import app.res2.ValueResources;

public class Dialog {

    /**
     * The second constructor argument is the theme resource id, so every dialog built here shares
     * one style.
     */
    public static AlertDialog.Builder getStyledBuilder(Context context) {
        return new AlertDialog.Builder(context, BoolResources.boolValue);
    }

    @SuppressLint("RestrictedApi")
    public static AppCompatDialog showAbortQuestionnaireDialog(Context context, DialogInterface.OnClickListener onAbortClickListener,
            DialogInterface.OnClickListener onDontAbortClickListener) {
        AlertDialog.Builder dialog = getStyledBuilder(context);
        View view = LayoutInflater.from(context).inflate(ValueResources.valueD, null, false);
        // Converts 18 dp to pixels for the current screen, and the cast truncates: at density 2.0
        // this gives 36 px, at 1.5 it gives 27 px.
        int horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());
        dialog.setView(view, horizontalPadding, 0, horizontalPadding, 0);
        dialog.setTitle(DimenResources.dimenG).setMessage(DimenResources.dimenF).setPositiveButton(DimenResources.dimenB, onAbortClickListener).setNegativeButton(
                DimenResources.dimenE, onDontAbortClickListener);
        // show() creates the AlertDialog, displays it and returns it, so the caller can keep it
        // and dismiss it later.
        return dialog.show();
    }
}
