package com.ixvoza.linespeed

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import app.support.DialogHelper
import linespeed.LineSpeedAdapter
import preferences.AppPreferences
import com.appseleration.speedtest.R

/**
 * A factory class for dialogs used to select line speed information during SpeedTest classification.
 *
 * @see create
 */
object LineSpeedDialog {
    /**
     * Interface to be implemented by receivers of the callback invoked once dialog completion/cancellation
     * is done.
     */
    interface DialogCallback {
        /**
         * Called when user clicks Save button.
         *
         * @param bssID the bssID of the Wifi access point network
         * @param lineSpeedEntry the [FixedLineSpeedEntry] chosen by user
         * @param connectionInfoSelected `true` if the checkbox was left unchecked,
         * otherwise `false`
         */
        fun onSaved(bssID: String, lineSpeedEntry: FixedLineSpeedEntry, connectionInfoSelected: Boolean)

        /**
         * Called when user clicks the negative button.
         */
        fun onCancelled()
    }

    /**
     * Creates and shows a dialog for selecting fixed line speed info with given [callback] to be
     * invoked on the positive and negative buttons.
     *
     * @param context currently active [Context]
     * @param bssID bssID of the WiFi access point network associated with this connection which the
     * selection refers to.
     * @param fixedLineSpeeds the [FixedLineSpeeds] object that holds the entries for user to choose from
     * @param negativeButtonResId label resource ID of the negative button
     * @param callback interface implemented by receivers of dialog completion/cancellation callback.
     */
    @JvmStatic
    fun create(context: Context,
               bssID: String,
               fixedLineSpeeds: FixedLineSpeeds,
               negativeButtonResId: Int,
               callback: DialogCallback): AlertDialog {

        val builder = DialogHelper.newDialogBuilder(context)
        builder.setTitle(R.string.linespeed_dlg)
        builder.setView(R.layout.linespeed_dialog)
        // Back and outside taps do not dismiss the dialog, so it closes only through the Save or
        // negative button.
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.save) { di, w -> onPositiveClicked(callback, bssID, di, w) }
        builder.setNegativeButton(negativeButtonResId) { di, w -> onNegativeClicked(callback, di, w) }

        // The dialog is shown before any findViewById call, because the layout given to setView is
        // inflated only when the dialog is shown.
        val dialog = builder.show()
        // Returns -1/-1 when this BSSID has no stored entry id or the id is not in any category.
        val position = fixedLineSpeeds.findPosition(id = AppPreferences.idForBssid(bssID))

        // Starts at the stored category, or -1 if there is none. The listener compares against it,
        // so selecting the stored category from code below does not rebuild the entry adapter or
        // reset the entry selection. With -1, the spinner's first automatic selection of position
        // 0 fills the entries.
        var selectedCategory = position.categoryPos
        (dialog.findViewById<Spinner>(R.id.categorySpinner))?.apply {
            adapter = ArrayAdapter(
                    builder.context,
                    android.R.layout.simple_spinner_dropdown_item,
                    fixedLineSpeeds.categories
            )

            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (position != selectedCategory) {
                        selectCategory(fixedLineSpeeds, dialog, index = position)
                        selectedCategory = position
                    }
                }
            }
        }

        // Order matters. Filling the entries before selecting the category lets the entry
        // selection be set. Because selectedCategory already equals categoryPos, the later
        // onItemSelected call does not replace the adapter and lose that selection.
        if (position.isValid()) {
            // fill the entries of the category first, then select the category and the entry
            selectCategory(fixedLineSpeeds, dialog, index = position.categoryPos)
            (dialog.findViewById<Spinner>(R.id.categorySpinner))?.setSelection(position.categoryPos)
            dialog.findViewById<Spinner>(R.id.entrySpinner)?.setSelection(position.entryPos)
        }

        (dialog.findViewById<CheckBox>(R.id.checkBoxUnchecked))?.run {
            // Checked unless the BSSID is ignored. onSaved receives the inverse as
            // connectionInfoSelected.
            isChecked = !AppPreferences.isBssidIgnored(bssID)
        }

        return dialog
    }

    private fun onPositiveClicked(callback: DialogCallback, bssID: String, dlg: DialogInterface, id: Int) {
        if (dlg is AlertDialog) {
            // Requires a selected entry. Without one, Save counts as cancelled.
            val entry = dlg.findViewById<Spinner>(R.id.entrySpinner)
                    ?.selectedItem as? FixedLineSpeedEntry
            if (entry == null) {
                callback.onCancelled()
                return
            }

            val cbx = dlg.findViewById<CheckBox>(R.id.checkBoxUnchecked)!!
            callback.onSaved(bssID, entry, connectionInfoSelected = !cbx.isChecked)
        }
    }

    private fun onNegativeClicked(callback: DialogCallback, dlg: DialogInterface, id: Int) {
        callback.onCancelled()
    }

    /**
     * Fills the entry spinner with the entries of the selected fixed line speed category.
     *
     * @param index index of the selected [FixedLineSpeeds.Category]
     * @param dialog holds the Dialog view
     */
    private fun selectCategory(speeds: FixedLineSpeeds, dialog: AlertDialog, index: Int) {
        // index must be within categories. With a single entry the spinner is hidden but keeps its
        // adapter, so selectedItem still yields that entry on Save.
        val hasMultipleEntries = speeds.categories[index].entries.size > 1
        dialog.findViewById<Spinner>(R.id.entrySpinner)?.apply {
            adapter = LineSpeedAdapter(
                    dialog.context,
                    android.R.layout.simple_spinner_dropdown_item,
                    speeds.categories[index].entries)

            // hide line speed entry spinner if we have only one entry
            visibility = if (hasMultipleEntries) View.VISIBLE else View.GONE
        }

        // hide the label if we have only one entry
        dialog.findViewById<View>(R.id.lblLineSpeed)?.apply {
            visibility = if (hasMultipleEntries) View.VISIBLE else View.GONE
        }
    }

}
