/*
 * Binds a statistics layout: a RelativeLayout root with a calendar, a scroll view, date and figure
 * labels, an empty-state image, a title, a barrier, three groups, a header filter panel and an
 * included toolbar. inflate inflates the layout and passes its root to bind. bind finds eighteen
 * children in a fixed order, wraps the header and toolbar in their own bindings, and calls the
 * private constructor only when all are present. Several constructor parameters are stored under
 * different field names, so the ID used to find a view does not always match the field that
 * exposes it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.util.ViewFinder;

import com.ixvoza.gui.StatisticsCalendarView;

public final class StatisticsBinding {
  private final RelativeLayout rootView;

  /**
   * The barrier and the groups are ConstraintLayout helpers. They are looked up by ID like any
   * other child and must exist in the layout.
   */
  public final Barrier barrier;

  public final StatisticsCalendarView calendar;

  public final TextView yearLabel;

  /**
   * Filled from the view found by the dateGroup ID.
   */
  public final Group groupDataVolume;

  public final TextView totalLabel;

  public final TextView averageLabel;

  public final TextView maxLabel;

  public final TextView minLabel;

  /**
   * Filled from the view found by the summaryLabel ID.
   */
  public final TextView textZeroRated;

  public final ScrollView scrollView;

  public final TextView monthLabel;

  /**
   * Found under the tableHeader ID, the same ID the other bindings here use for their header
   * panel.
   */
  public final TableHeaderBinding filter;

  public final ImageView emptyImage;

  public final TextView titleText;

  /**
   * Filled from the listGroup lookup, while groupEmptyState below comes from emptyGroup.
   */
  public final Group groupFeedbackViews;

  public final Group groupEmptyState;

  public final TextView dayLabel;

  public final ToolbarBinding includedToolbar;

  /**
   * The parameter order matches neither the fields nor the lookups. Nine parameters are TextViews
   * and three are Groups, so the call in bind must follow this order exactly, or views are swapped
   * without any error.
   */
  private StatisticsBinding(RelativeLayout rootView, Barrier barrier,
      StatisticsCalendarView calendar, TextView yearLabel, Group dateGroup,
      TextView totalLabel, TextView averageLabel, TextView maxLabel,
      TextView minLabel, TextView summaryLabel, ScrollView scrollView,
      TextView monthLabel, TableHeaderBinding filter,
      ImageView emptyImage, TextView titleText, Group emptyGroup,
      Group listGroup, TextView dayLabel,
      ToolbarBinding includedToolbar) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.calendar = calendar;
    this.yearLabel = yearLabel;
    this.groupDataVolume = dateGroup;
    this.totalLabel = totalLabel;
    this.averageLabel = averageLabel;
    this.maxLabel = maxLabel;
    this.minLabel = minLabel;
    this.textZeroRated = summaryLabel;
    this.scrollView = scrollView;
    this.monthLabel = monthLabel;
    this.filter = filter;
    this.emptyImage = emptyImage;
    this.titleText = titleText;
    // listGroup feeds groupFeedbackViews and emptyGroup feeds groupEmptyState. The constructor
    // receives emptyGroup before listGroup, so keep both ends in step when editing.
    this.groupFeedbackViews = listGroup;
    this.groupEmptyState = emptyGroup;
    this.dayLabel = dayLabel;
    this.includedToolbar = includedToolbar;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static StatisticsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static StatisticsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching happens on the next lines, which need a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds.statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StatisticsBinding bind(View rootView) {
    // Looks up each required child view in turn; the first missing ID is reported.
    int id;
    missingId: {
      id = ViewIds.barrier;
      Barrier barrier = (Barrier) ViewFinder.findChildById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = ViewIds.calendar;
      StatisticsCalendarView calendar = (StatisticsCalendarView) ViewFinder.findChildById(rootView, id);
      if (calendar == null) {
        break missingId;
      }

      // The filter panel is found under tableHeader and then wrapped in a TableHeaderBinding.
      id = ViewIds.tableHeader;
      View filter;
      filter = ViewFinder.findChildById(rootView, id);
      if (filter == null) {
        break missingId;
      }
      TableHeaderBinding binding_filter = TableHeaderBinding.bind(filter);

      id = ViewIds.dateGroup;
      Group dateGroup = (Group) ViewFinder.findChildById(rootView, id);
      if (dateGroup == null) {
        break missingId;
      }

      // The groups are looked up in the order date, list, empty, so a missing listGroup is
      // reported before a missing emptyGroup.
      id = ViewIds.listGroup;
      Group listGroup = (Group) ViewFinder.findChildById(rootView, id);
      if (listGroup == null) {
        break missingId;
      }

      id = ViewIds.emptyGroup;
      Group emptyGroup = (Group) ViewFinder.findChildById(rootView, id);
      if (emptyGroup == null) {
        break missingId;
      }

      id = ViewIds.statisticsTitle;
      TextView titleText = (TextView) ViewFinder.findChildById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.emptyImage;
      ImageView emptyImage = (ImageView) ViewFinder.findChildById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = ViewIds.scrollView;
      ScrollView scrollView = (ScrollView) ViewFinder.findChildById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ViewIds.dayLabel;
      TextView dayLabel = (TextView) ViewFinder.findChildById(rootView, id);
      if (dayLabel == null) {
        break missingId;
      }

      id = ViewIds.monthLabel;
      TextView monthLabel = (TextView) ViewFinder.findChildById(rootView, id);
      if (monthLabel == null) {
        break missingId;
      }

      id = ViewIds.yearLabel;
      TextView yearLabel = (TextView) ViewFinder.findChildById(rootView, id);
      if (yearLabel == null) {
        break missingId;
      }

      id = ViewIds.totalLabel;
      TextView totalLabel = (TextView) ViewFinder.findChildById(rootView, id);
      if (totalLabel == null) {
        break missingId;
      }

      id = ViewIds.averageLabel;
      TextView averageLabel = (TextView) ViewFinder.findChildById(rootView, id);
      if (averageLabel == null) {
        break missingId;
      }

      id = ViewIds.maxLabel;
      TextView maxLabel = (TextView) ViewFinder.findChildById(rootView, id);
      if (maxLabel == null) {
        break missingId;
      }

      id = ViewIds.minLabel;
      TextView minLabel = (TextView) ViewFinder.findChildById(rootView, id);
      if (minLabel == null) {
        break missingId;
      }

      id = ViewIds.summaryLabel;
      TextView summaryLabel = (TextView) ViewFinder.findChildById(rootView, id);
      if (summaryLabel == null) {
        break missingId;
      }

      // This is the last lookup, so a missing toolbar is reported only when every other child
      // exists. ToolbarBinding.bind then also requires a Toolbar with the toolbar ID inside it.
      id = ViewIds.includedToolbar;
      View includedToolbar;
      includedToolbar = ViewFinder.findChildById(rootView, id);
      if (includedToolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_includedToolbar = ToolbarBinding.bind(includedToolbar);

      // Arguments follow the constructor's order: yearLabel comes right after calendar, and
      // emptyGroup comes before listGroup. The root cast throws ClassCastException if the view is
      // not a RelativeLayout.
      return new StatisticsBinding((RelativeLayout) rootView, barrier, calendar, yearLabel, dateGroup, totalLabel, averageLabel, maxLabel, minLabel, summaryLabel, scrollView, monthLabel, binding_filter, emptyImage, titleText, emptyGroup, listGroup, dayLabel, binding_includedToolbar);
    }
    // At this point id holds the ID of the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
