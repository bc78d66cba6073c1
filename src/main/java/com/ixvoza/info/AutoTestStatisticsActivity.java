/*
 * Statistics screen for automatic tests. onCreate binds the layout, obtains the view model and
 * subscribes to its summary and daily data. onStart then asks the view model to load tests, and
 * the results reach the screen through those two observers. The summary updates the counts and
 * toggles the feedback, data volume and empty-state groups, while the daily data goes to the
 * calendar. Picking a calendar date opens a detail dialog and passes the chosen day to the view
 * model.
 */
package com.ixvoza.info;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.content.Statistics;
import app.core.Screen;
import app.res.ViewIds;
import app.ui.binding.StatisticsBinding;
import app.selranix.SelraNixPreferences;

import com.ixvoza.gui.DateSelectedListener;
import com.ixvoza.gui.StatisticsCalendarView;
import com.ixvoza.gui.ToolbarActivity;

import java.time.LocalDate;

import kotlin.jvm.internal.Intrinsics;

public final class AutoTestStatisticsActivity extends ToolbarActivity {

    /**
     * Both fields are set in onCreate and read by every later callback, so they are null only
     * before onCreate runs.
     */
    private StatisticsBinding viewBinding;
    private AutoTestStatisticsViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsBinding statisticsBinding = StatisticsBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(statisticsBinding,"inflate(...)");
        this.viewBinding = statisticsBinding;
        // Every read of viewBinding or viewModel goes through this same null guard, which reports
        // the field name through Intrinsics.r.
        StatisticsBinding binding2 = viewBinding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
            binding2 = null;
        }
        // The content view must be set before findViewById can locate the toolbar below.
        setContentView(binding2.getRoot());
        View xx = findViewById(ViewIds.toolbar);
        Intrinsics.checkNotNullExpressionValue(xx, "findViewById(...)");
        setSupportActionBar((Toolbar) xx);
        enableHomeAsUp();
        // ViewModelProvider returns the same view model across configuration changes, so data
        // already loaded survives a rotation.
        AutoTestStatisticsViewModel yy = (AutoTestStatisticsViewModel) new ViewModelProvider(this).get(AutoTestStatisticsViewModel.class);
        this.viewModel = yy;
        AutoTestStatisticsViewModel vv = this.viewModel;
        if (vv == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            vv = null;
        }
        // Both observers are bound to this activity's lifecycle, so values arrive only while it is
        // started and delivery stops once it is destroyed.
        vv.getSummaryLiveData().observe(this, value -> updateStatistics(this, (Statistics) value));
        AutoTestStatisticsViewModel v2 = this.viewModel;
        if (v2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            v2 = null;

        }
        v2.getDailyLiveData().observe(this, value -> updateCalendar(this, (DailyRatingsFeedback) value));

        StatisticsBinding binding3 = this.viewBinding;
        if (binding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
            binding3 = null;
        }

        StatisticsCalendarView calendarView = binding3.calendar;
        LocalDate nowptr = LocalDate.now();
        Intrinsics.checkNotNull(nowptr);
        // Gives the calendar today's date, with 30 as the range argument.
        calendarView.setRange(nowptr, 30L);

        StatisticsBinding binding4 = this.viewBinding;
        if (binding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
            binding4 = null;
        }

        binding4.calendar.setDateSelectedListener(new DateSelectedListener() {
            @Override
            public void onDateSelected(LocalDate date) {
                Intrinsics.checkNotNullParameter(date, "date");
                // The detail dialog is opened first, and the day is passed to the view model only
                // afterwards.
                AutoTestStatisticsActivity.this.showDetailsFragment();
                AutoTestStatisticsViewModel it = AutoTestStatisticsActivity.this.viewModel;
                if (it == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    it = null;
                }
                it.selectDay(date);
            }
        });
        StatisticsBinding selranix = this.viewBinding;
        if (selranix == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
            selranix = null;
        }
        View textZeroRated = selranix.textZeroRated;
        Intrinsics.checkNotNullExpressionValue(textZeroRated, "textZeroRated");
        // The zero-rated note is visible only while SelraNixPreferences reports zero-rated;
        // otherwise it is GONE and takes no space.
        textZeroRated.setVisibility(SelraNixPreferences.INSTANCE.isZeroRated() ? View.VISIBLE : View.GONE);
    }

    /**
     * Puts the test count in the view named monthLabel and the data volume in yearLabel, then sets
     * three groups. Example: a count of 0 shows only the empty state. A count of 3 shows the
     * feedback views, plus the data volume unless zero-rated.
     */
    private static final void updateStatistics(AutoTestStatisticsActivity this$0, Statistics it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        StatisticsBinding binding = this$0.viewBinding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
            binding = null;
        }
        binding.monthLabel.setText(String.valueOf(it.getTestCount()));
        StatisticsBinding binding2 = this$0.viewBinding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
            binding2 = null;
        }
        binding2.yearLabel.setText(it.getDataVolume());
        boolean hasTests = it.getTestCount() > 0;
        boolean shouldShowDataVolume = hasTests && !SelraNixPreferences.INSTANCE.isZeroRated();

        StatisticsBinding binding3 = this$0.viewBinding;
        if (binding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
            binding3 = null;
        }
        View groupFeedbackViews = binding3.groupFeedbackViews;
        Intrinsics.checkNotNullExpressionValue(groupFeedbackViews, "groupFeedbackViews");
        groupFeedbackViews.setVisibility(hasTests ? View.VISIBLE : View.GONE);
        StatisticsBinding binding4 = this$0.viewBinding;
        if (binding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
            binding4 = null;
        }
        View groupDataVolume = binding4.groupDataVolume;
        Intrinsics.checkNotNullExpressionValue(groupDataVolume, "groupDataVolume");
        groupDataVolume.setVisibility(shouldShowDataVolume ? View.VISIBLE : View.GONE);
        StatisticsBinding binding5 = this$0.viewBinding;
        if (binding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
            binding5 = null;
        }
        View groupEmptyState = binding5.groupEmptyState;
        Intrinsics.checkNotNullExpressionValue(groupEmptyState, "groupEmptyState");
        groupEmptyState.setVisibility(it.getTestCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Passes the daily feedback to the calendar; a null value throws before reaching it.
     */
    private static final void updateCalendar(AutoTestStatisticsActivity this$0, DailyRatingsFeedback it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        StatisticsBinding binding = this$0.viewBinding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
            binding = null;
        }
        StatisticsCalendarView calendarView = binding.calendar;
        Intrinsics.checkNotNull(it);
        calendarView.applyFeedback(it);
    }

    /**
     * Loading runs on every start, not just the first, so returning to this screen refreshes the
     * figures.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AutoTestStatisticsViewModel autoTestStatisticsViewModel = this.viewModel;
        if (autoTestStatisticsViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            autoTestStatisticsViewModel = null;
        }
        autoTestStatisticsViewModel.loadTests();
    }

    @Override
    public Screen getSelectedItem() {
        return Screen.INFO;
    }

    /**
     * The dialog is shown through a transaction that is already on the back stack, so back
     * dismisses it. The tag "autotest_details" identifies it in the fragment manager.
     */
    private void showDetailsFragment() {
        FragmentTransaction p = getSupportFragmentManager().beginTransaction().setTransition(4097);
        FragmentTransaction themes = p.addToBackStack(null);
        Intrinsics.checkNotNullExpressionValue(themes, "addToBackStack(...)");
        AutoTestStatisticsDetailFragment fmp = AutoTestStatisticsDetailFragment.Companion.newInstance();
        fmp.show(themes, "autotest_details");
    }

}
