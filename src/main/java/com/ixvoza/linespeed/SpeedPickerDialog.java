/*
 * Builds and shows a dialog whose spinner lists the given entries, preselecting the stored speed
 * id. OK stores the spinner's selection in preferences and passes it to the listener; Cancel does
 * nothing. The class holds only static methods.
 */
package com.ixvoza.linespeed;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.util.List;

import linespeed.LineSpeedAdapter;

import preferences.AppPreferences;

import app.res.LayoutIds;
import app.res.StringResources;
import app.res.ViewIds;

import app.support.DialogHelper;

public abstract class SpeedPickerDialog
{
    public interface Listener
    {
        void onSelected(@NonNull NetworkSpeedEntry selected);
    }

    /**
     * With a null listener or no spinner in the dialog, nothing is saved and nothing is reported;
     * the button index is unused.
     */
    private static void onSpeedSelected(@Nullable final Listener listener, final DialogInterface dialog, final int which)
    {
        if(dialog instanceof AlertDialog)
        {
            final AlertDialog alertDialog = (AlertDialog) dialog;
            if(alertDialog.findViewById(ViewIds.speedSpinner) != null && listener != null)
            {
                final Spinner speedSpinner = alertDialog.findViewById(ViewIds.speedSpinner);
                // Relies on the adapter set in create holding NetworkSpeedEntry items.
                final NetworkSpeedEntry selected = (NetworkSpeedEntry) speedSpinner.getSelectedItem();
                // The preference is written before the listener runs, so the listener already sees
                // the new id.
                AppPreferences.setSelectedSpeedId(selected.getId());
                listener.onSelected(selected);
            }
        }
    }

    public static AlertDialog create(final Context context, final List<NetworkSpeedEntry> networkSpeedEntries, @Nullable final Listener listener)
    {
        final AlertDialog.Builder builder = DialogHelper.newDialogBuilder(context);
        builder.setTitle(StringResources.speedPickerTitle);
        builder.setPositiveButton(StringResources.ok, (dialog, which) -> onSpeedSelected(listener, dialog, which));
        builder.setNegativeButton(StringResources.cancel, null);
        builder.setView(LayoutIds.speedPickerDialog);
        builder.setCancelable(true);

        // show() comes first because AlertDialog inflates a view given by layout id only when
        // shown; findViewById would return null before that.
        final AlertDialog dialog = builder.show();
        final Spinner speedSpinner = dialog.findViewById(ViewIds.speedSpinner);

        // The builder's context carries the dialog theme for the dropdown rows.
        final LineSpeedAdapter lineSpeedAdapter = new LineSpeedAdapter(builder.getContext(), android.R.layout.simple_spinner_dropdown_item, networkSpeedEntries);

        if(speedSpinner != null)
        {
            speedSpinner.setAdapter(lineSpeedAdapter);
            // The stored id is turned into a spinner position within the same list given to the
            // adapter.
            speedSpinner.setSelection(NetworkSpeeds.indexOfEntry(networkSpeedEntries, AppPreferences.getSelectedSpeedId()));
        }

        return dialog;
    }
}
