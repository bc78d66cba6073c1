/*
 * Base fragment that shows named usage values as rows, each with a text and a progress bar. It
 * also switches the fragment's view between a loading indicator, a content area and an inflated
 * permission prompt. showAppList filters the map, stores it in shownRows and hands row building to
 * a background thread. populateRows posts each finished row back to the UI thread and drops it
 * when a newer list has replaced shownRows. The prompt's button starts the access request, and
 * onActivityResult logs the result under the same request code.
 */
package app.datausage.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import logging.Logger;
import app.res.LayoutIds;
import app.res.ViewIds;

import com.ixvoza.permission.DataUsagePermissionsActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

// Basisklasse für das Anzeigen von Nutzungsdaten in einem Fragment
public abstract class BaseUsageFragment extends Fragment {
    protected final String screenName = this.getClass().getSimpleName(); // Der einfache Klassenname
    protected DecimalFormat wholeNumberFormat = new DecimalFormat("###"); // Format für ganze Zahlen
    /**
     * Multiplies by 100 before printing, so callers pass fractions: 0.456 becomes "45.6%".
     */
    protected DecimalFormat percentFormat = new DecimalFormat("##0.0%"); // Format für Prozentwerte
    protected SimpleDateFormat dayFormat = new SimpleDateFormat("EE", Locale.getDefault()); // Format für Wochentage
    /**
     * Compared by identity in populateRows, so only the map set by the latest showAppList call can
     * still add rows.
     */
    private Map shownRows; // Die zuletzt angeforderten Zeilendaten

    // Behält nur Einträge mit einem gültigen Wert von mindestens 1
    private LinkedHashMap filterValidEntries(Map map) {
        LinkedHashMap filtered = new LinkedHashMap();

        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            Double value = (Double) entry.getValue();
            if (value != null && !value.isNaN() && value >= 1.0) {
                filtered.put((String) entry.getKey(), value);
            }
        }

        return filtered;
    }

    // Methode, um den Zugriff auf die Nutzungsdaten anzufordern
    private void requestUsageAccess(View it) {
        // Uses the same request code that onActivityResult checks for.
        this.startActivityForResult(DataUsagePermissionsActivity.createIntent(this.requireContext()), 12774);
    }

    // Methode, um eine Zeile zu einer View hinzuzufügen
    private static void addRowView(LinearLayout layout, View view) {
        layout.addView(view);
    }

    /**
     * Runs on the worker thread started by showAppList, so views are inflated and filled here but
     * attached only through runOnUiThread. Stops as soon as the fragment has no activity. A value
     * of 12.6 shows "13%" and sets the progress bar to 13.
     */
    private void populateRows(Map map, LinearLayout container) {
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            String key = (String) entry.getKey();
            Double value = (Double) entry.getValue();
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                return;
            }
            View view = LayoutInflater.from(activity).inflate(LayoutIds.appUsageRow, container, false);

            TextView sourceView = view.findViewById(ViewIds.appName);
            sourceView.setText(key);

            TextView valueView = view.findViewById(ViewIds.appPercentage);
            valueView.setText(wholeNumberFormat.format(value) + "%");

            ProgressBar bar = view.findViewById(ViewIds.appProgress);
            bar.setProgress((int) Math.round(value));

            activity.runOnUiThread(() -> {
                // Skips the row if showAppList has since replaced shownRows, so rows from an older
                // list never mix into a newer one.
                if (shownRows == map) {
                    addRowView(container, view);
                }
            });
        }
    }

    // Methode, um den Tag aus dem Zeitstempel zu formatieren
    protected String formatDay(long timestamp) {
        // Gives the abbreviated weekday in the default locale with any dots removed, since some
        // locales end the abbreviation with one.
        return dayFormat.format(timestamp).replace(".", "");
    }

    // Blendet die Ladeanzeige aus und zeigt den Inhalt an
    protected void showNoDataState() {
        // Does nothing before the view exists; either target view may be missing from the layout.
        View root = this.getView();
        if (root != null) {
            View progressView = root.findViewById(ViewIds.topAppsProgress);
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }

            View contentView = root.findViewById(ViewIds.topAppsContent);
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }
        }
    }

    // Zeigt eine Berechtigungsabfrage an
    protected void showPermissionPrompt() {
        View root = this.getView();
        if (root != null) {
            ViewStub stub = root.findViewById(ViewIds.permissionStub);
            if (stub != null) {
                // A ViewStub inflates only once and then leaves the hierarchy, so on later calls
                // findViewById returns null and this step is skipped.
                stub.inflate();
            }

            View contentView = root.findViewById(ViewIds.topAppsContent);
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }

            // Expects the inflated prompt to contain this button; the listener is set again on
            // each call.
            root.findViewById(ViewIds.grantAccessButton).setOnClickListener(it -> this.requestUsageAccess(it));
        }
    }

    // Zeigt eine Liste der Apps an
    protected void showAppList(Map usageData, int title) {
        View root = this.getView();
        if (root != null) {
            ViewStub stub = root.findViewById(ViewIds.appListStub);
            if (stub != null) {
                // The title is set only on the first inflation, so later calls keep the first
                // title.
                stub.inflate();
                TextView titleView = root.findViewById(ViewIds.appListTitle);
                titleView.setText(title);
            }

            LinearLayout container = root.findViewById(ViewIds.appListContainer);
            if (container != null) {
                // Cleared before filtering, so the old rows disappear even when the new list is
                // empty.
                container.removeAllViews();

                Map filteredData = this.filterValidEntries(usageData);
                // Stored before the worker starts, so its rows pass the identity check in
                // populateRows.
                shownRows = filteredData;
                if (filteredData.size() == 0) {
                    LayoutInflater.from(this.getActivity()).inflate(LayoutIds.appListEmpty, container, true);
                } else {
                    (new Thread(() -> {
                        populateRows(filteredData, container);
                    })).start();
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the outcome, converting the result code with fromValue for the message.
        if (requestCode == 12774)
            Logger.d("Usage Access Request completed (%s)", DataUsagePermissionsActivity.Result.fromValue(resultCode));
    }
}
