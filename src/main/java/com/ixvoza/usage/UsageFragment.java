/*
 * Base fragment for usage screens, sharing number and date formats and switching between a
 * usage-access warning and a top-ten apps section. showPermissionWarning inflates the warning and
 * wires its button to open the permission activity with request code 12774, which onActivityResult
 * recognizes. showTopTenApps filters the values and records the filtered map as the one on
 * display. It then builds the entry rows on a new thread and posts each row to the UI thread,
 * which drops rows from any call made since.
 */
package com.ixvoza.usage;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.appseleration.speedtest.R;
import com.ixvoza.gui.RatChartView;
import com.ixvoza.permission.DataUsagePermissionsActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public abstract class UsageFragment extends Fragment {

  /**
   * Simple name of the runtime subclass, not of UsageFragment.
   */
  protected final String tag = getClass().getSimpleName();

  @BindView RatChartView ratShareChart;

  /**
   * "###" has no grouping and no decimals, so 42.6 formats as "43"; the percent format turns
   * 0.1234 into "12.3%".
   */
  protected DecimalFormat integerFormat = new DecimalFormat("###");
  protected DecimalFormat percentFormat = new DecimalFormat("##0.0%");
  protected SimpleDateFormat dayFormat = new SimpleDateFormat("EE", Locale.getDefault());

  /**
   * Reference to the latest filtered map; background rows are added only while their map is still
   * this exact object.
   */
  private Map<String, Double> shownTopTenValues;

  /**
   * Keeps non-null, non-NaN values of at least 1, in the input's iteration order: {a=0.5, b=NaN,
   * c=3.0} gives {c=3.0}.
   */
  private LinkedHashMap<String, Double> filterSignificant(Map<String, Double> appValues) {
    LinkedHashMap<String, Double> significant = new LinkedHashMap<>();
    for (Map.Entry<String, Double> entry : appValues.entrySet()) {
      Double value = entry.getValue();
      if (value != null && !value.isNaN() && value >= 1D) {
        significant.put(entry.getKey(), value);
      }
    }
    return significant;
  }

  protected String formatWeekday(long epochMillis) {
    // Removes dots some locales put in abbreviated day names, such as "Mo." becoming "Mo".
    return dayFormat.format(epochMillis).replace(".", "");
  }

  private void openUsageAccessSettings(View v) {
    // 12774: request code of the usage access request
    startActivityForResult(DataUsagePermissionsActivity.newIntent(
            requireContext()),
      12774
    );
  }

  protected void showUsageSection() {
    View root = getView();
    if (root == null) {
      return;
    }

    // The warning may never have been inflated, so both lookups tolerate null.
    View warning = root.findViewById(R.id.appusage_permission_warning);
    if (warning != null) {
      warning.setVisibility(View.GONE);
    }

    View section = root.findViewById(R.id.toptenapps_section);
    if (section != null) {
      section.setVisibility(View.VISIBLE);
    }
  }

  protected void showPermissionWarning() {
    View root = getView();
    if (root == null) {
      return;
    }

    // A ViewStub leaves the hierarchy once inflated, so later calls find null and skip inflating
    // again.
    ViewStub warning = root.findViewById(R.id.stub_appusage_permission_warning);
    if (warning != null) {
      warning.inflate();
    }

    View topTen = root.findViewById(R.id.toptenapps_section);
    if (topTen != null) {
      topTen.setVisibility(View.GONE);
    }

    // The button comes from the warning layout, so it is found only once the stub has been
    // inflated, by this call or an earlier one.
    View settingsButton = root.findViewById(R.id.button_open_settings);
    settingsButton.setOnClickListener(v -> openUsageAccessSettings(v));
  }

  protected void showTopTenApps(Map<String, Double> appValues, int introRes) {
    View root = getView();
    if (root == null) {
      return;
    }

    ViewStub topTenStub = root.findViewById(R.id.stub_toptenapps_section);
    // The stub exists only on the first call, so the intro text is set only then.
    if (topTenStub != null) {
      topTenStub.inflate();
      TextView intro = root.findViewById(R.id.toptenapps_intro);
      intro.setText(introRes);
    }

    LinearLayout topTenAppsContainer = root.findViewById(R.id.toptenapps_list);

    if (topTenAppsContainer == null) {
      return;
    }

    // Drops rows from the previous call before rebuilding.
    topTenAppsContainer.removeAllViews();

    LinkedHashMap<String, Double> topTenValues = filterSignificant(appValues);
    // Recorded before the thread starts, so rows still pending from older calls fail the identity
    // check.
    shownTopTenValues = topTenValues;
    if (topTenValues.size() == 0) {
      LayoutInflater.from(getActivity()).inflate(R.layout.elem_monitor_topten_empty, topTenAppsContainer, true);
      return;
    }

    new Thread(() -> addTopTenEntries(topTenValues, topTenAppsContainer)).start();
  }

  private void addTopTenEntries(Map valuesToShow, LinearLayout topTenAppsContainer) {
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }
    for (Object o : valuesToShow.entrySet()) {
      Map.Entry entry = (Map.Entry) o;
      String app = (String) entry.getKey();
      double value = (double) entry.getValue();
      // With attachToRoot false, the row gets the container's layout parameters but is not
      // attached; it is added later on the UI thread.
      View view = LayoutInflater.from(activity).inflate(R.layout.elem_monitor_topten_entry, topTenAppsContainer, false);
      TextView appNameView = view.findViewById(R.id.appName);
      appNameView.setText(app);
      TextView valueView = view.findViewById(R.id.value);
      // A value of 42.6 shows as "43%" and sets the bar's progress to 43.
      valueView.setText(integerFormat.format(value) + "%");
      ProgressBar appBar = view.findViewById(R.id.appBar);
      appBar.setProgress((int) Math.round(value));
      activity.runOnUiThread(() -> {
        // Reference comparison: a newer showTopTenApps call has replaced shownTopTenValues, so
        // this row is discarded.
        if (valuesToShow == shownTopTenValues) {
          addChildView(topTenAppsContainer, view);
        }
      });
    }
  }

  private static void addChildView(LinearLayout container, View view) {
    container.addView(view);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Same request code as in openUsageAccessSettings; the result code is mapped through
    // RequestResult.fromResultCode.
    if (requestCode == 12774) {
      ta.a_2.d("Usage Access Request completed (%s)", DataUsagePermissionsActivity.RequestResult.fromResultCode(resultCode));
    }
  }
}
