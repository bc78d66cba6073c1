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

import j$.time.LocalDate;

import w9.m_2;

/**
 * Shows the auto-test totals and a calendar of daily results. Picking a day opens the detail sheet
 * for that day.
 */
public final class AutoTestStatisticsActivity extends ToolbarActivity {

    private StatisticsBinding viewBinding;
    private AutoTestStatisticsViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsBinding statisticsBinding = StatisticsBinding.inflate(getLayoutInflater());
        m_2.e(statisticsBinding,"inflate(...)");
        this.viewBinding = statisticsBinding;
        // Every read of viewBinding or viewModel goes through this same null guard, which reports
        // the field name through m_2.r.
        StatisticsBinding binding2 = viewBinding;
        if (binding2 == null) {
            m_2.r("viewBinding");
            binding2 = null;
        }
        setContentView(binding2.getRoot());
        View xx = findViewById(ViewIds.toolbar);
        m_2.e(xx, "findViewById(...)");
        setSupportActionBar((Toolbar) xx);
        enableHomeAsUp();
        AutoTestStatisticsViewModel yy = (AutoTestStatisticsViewModel) new ViewModelProvider(this).get(AutoTestStatisticsViewModel.class);
        this.viewModel = yy;
        AutoTestStatisticsViewModel vv = this.viewModel;
        if (vv == null) {
            m_2.r("viewModel");
            vv = null;
        }
        // Summary updates drive the labels and group visibility. Daily updates feed the calendar.
        vv.getSummaryLiveData().e(this, value -> updateStatistics(this, (Statistics) value));
        AutoTestStatisticsViewModel v2 = this.viewModel;
        if (v2 == null) {
            m_2.r("viewModel");
            v2 = null;

        }
        v2.getDailyLiveData().e(this, value -> updateCalendar(this, (DailyRatingsFeedback) value));

        StatisticsBinding binding3 = this.viewBinding;
        if (binding3 == null) {
            m_2.r("viewBinding");
            binding3 = null;
        }

        StatisticsCalendarView calendarView = binding3.calendar;
        LocalDate nowptr = LocalDate.now();
        m_2.c(nowptr);
        // The calendar range is anchored at today's date with a span of 30.
        calendarView.setRange(nowptr, 30L);

        StatisticsBinding binding4 = this.viewBinding;
        if (binding4 == null) {
            m_2.r("viewBinding");
            binding4 = null;
        }

        binding4.calendar.setDateSelectedListener(new DateSelectedListener() {
            @Override
            public void onDateSelected(LocalDate date) {
                m_2.f(date, "date");
                // The detail sheet is shown first, and only then is the view model told which day
                // was picked.
                AutoTestStatisticsActivity.this.showDetailsFragment();
                AutoTestStatisticsViewModel it = AutoTestStatisticsActivity.this.viewModel;
                if (it == null) {
                    m_2.r("viewModel");
                    it = null;
                }
                it.selectDay(date);
            }
        });
        StatisticsBinding selranix = this.viewBinding;
        if (selranix == null) {
            m_2.r("viewBinding");
            selranix = null;
        }
        View textZeroRated = selranix.textZeroRated;
        m_2.e(textZeroRated, "textZeroRated");
        // 0 and 8 are View.VISIBLE and View.GONE.
        textZeroRated.setVisibility(SelraNixPreferences.INSTANCE.isZeroRated2() ? 0 : 8);
    }

    private static final void updateStatistics(AutoTestStatisticsActivity this$0, Statistics it) {
        m_2.f(this$0, "this$0");
        StatisticsBinding binding = this$0.viewBinding;
        if (binding == null) {
            m_2.r("viewBinding");
            binding = null;
        }
        // monthLabel receives the test count and yearLabel the data volume text.
        binding.monthLabel.setText(String.valueOf(it.getTestCount()));
        StatisticsBinding binding2 = this$0.viewBinding;
        if (binding2 == null) {
            m_2.r("viewBinding");
            binding2 = null;
        }
        binding2.yearLabel.setText(it.getDataVolume());
        // Feedback views need at least one test. Data volume also requires that zero rating is
        // off. The empty state shows only at exactly 0, so a negative count would hide all three
        // groups.
        boolean hasTests = it.getTestCount() > 0;
        boolean shouldShowDataVolume = hasTests && !SelraNixPreferences.INSTANCE.isZeroRated2();

        StatisticsBinding binding3 = this$0.viewBinding;
        if (binding3 == null) {
            m_2.r("viewBinding");
            binding3 = null;
        }
        View groupFeedbackViews = binding3.groupFeedbackViews;
        m_2.e(groupFeedbackViews, "groupFeedbackViews");
        groupFeedbackViews.setVisibility(hasTests ? 0 : 8);
        StatisticsBinding binding4 = this$0.viewBinding;
        if (binding4 == null) {
            m_2.r("viewBinding");
            binding4 = null;
        }
        View groupDataVolume = binding4.groupDataVolume;
        m_2.e(groupDataVolume, "groupDataVolume");
        groupDataVolume.setVisibility(shouldShowDataVolume ? 0 : 8);
        StatisticsBinding binding5 = this$0.viewBinding;
        if (binding5 == null) {
            m_2.r("viewBinding");
            binding5 = null;
        }
        View groupEmptyState = binding5.groupEmptyState;
        m_2.e(groupEmptyState, "groupEmptyState");
        groupEmptyState.setVisibility(it.getTestCount() == 0 ? 0 : 8);
    }

    private static final void updateCalendar(AutoTestStatisticsActivity this$0, DailyRatingsFeedback it) {
        m_2.f(this$0, "this$0");
        StatisticsBinding binding = this$0.viewBinding;
        if (binding == null) {
            m_2.r("viewBinding");
            binding = null;
        }
        StatisticsCalendarView calendarView = binding.calendar;
        m_2.c(it);
        calendarView.applyFeedback(it);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AutoTestStatisticsViewModel autoTestStatisticsViewModel = this.viewModel;
        if (autoTestStatisticsViewModel == null) {
            m_2.r("viewModel");
            autoTestStatisticsViewModel = null;
        }
        // Runs on every start, so the tests reload each time the screen becomes visible again, not
        // only on creation.
        autoTestStatisticsViewModel.loadTests();
    }

    @Override
    public Screen getSelectedItem() {
        return Screen.INFO;
    }

    private void showDetailsFragment() {
        // 4097 is the value of FragmentTransaction.TRANSIT_FRAGMENT_OPEN. The back stack entry
        // lets Back close the sheet.
        FragmentTransaction p = getSupportFragmentManager().p().s(4097);
        FragmentTransaction themes = p.addToBackStack(null);
        m_2.e(themes, "addToBackStack(...)");
        AutoTestStatisticsDetailFragment fmp = AutoTestStatisticsDetailFragment.companion.newInstance();
        fmp.show(themes, "autotest_details");
    }

}
