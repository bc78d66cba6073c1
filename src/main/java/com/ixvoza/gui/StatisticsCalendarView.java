/*
 * Calendar of a fixed run of days ending on a given date, built as a vertical list of week rows. A
 * month header appears before the first row and wherever the month changes. setRange replaces the
 * configuration and rebuilds the rows inside the inflated content container. Until then the
 * container holds no rows, because the constructor only inflates and sets a default of today and
 * 30 days. Day taps from every row go through one shared callback, and applyFeedback marks each
 * visible day with its rating from a per-date map.
 */
package com.ixvoza.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewGroupKt;

import com.ixvoza.info.DailyRatingsFeedback;
import com.ixvoza.speedtest.FeedbackRanker;

import app.support.DateRange;
import app.support.DateRangeIterator;
import app.support.DateRanges;
import app.support.DateUtils;

import java.time.LocalDate;
import java.time.Month;
import java.time.YearMonth;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.ClosedRange;
import kotlin.ranges.RangesKt;

import app.res.LayoutIds;
import app.res.ViewIds;

public final class StatisticsCalendarView extends LinearLayout {

  private CalendarConfiguration dateRange;

  private DateSelectedListener dateSelectedListener;

  /**
   * Looks up the listener on each tap, so setting it after the rows exist still works; with none
   * set, taps are dropped.
   */
  private final DateSelectedListener dayClickListener = new DateSelectedListener() {
    @Override
    public void onDateSelected(LocalDate date) {
      DateSelectedListener dateSelectedListener2 = StatisticsCalendarView.this.getDateSelectedListener();
      if (dateSelectedListener2 != null) {
        dateSelectedListener2.onDateSelected(date);
      }
    }
  };

  /**
   * now is the last day shown and numberOfDays counts it, so 7 shows now and the six days before
   * it.
   */
  public final void setRange(LocalDate now, long numberOfDays) {
    this.dateRange = new CalendarConfiguration(now, numberOfDays);
    populateCalendar();
  }

  private final DateRange clampRange(DateRange dateRange) {
    // Both ends are pulled into the configured interval, so days outside it are never passed on as
    // visible.
    return DateRanges.dateRangeOf(
        (LocalDate) RangesKt.coerceIn(dateRange.getStart(), this.dateRange.getInterval()),
        (LocalDate) RangesKt.coerceIn(dateRange.getEndInclusive(), this.dateRange.getInterval()));
  }

  private final LocalDate clampToRange(LocalDate day) {
    // Days before the start map to the start, and days after the end map to the end.
    return (LocalDate) RangesKt.coerceIn(day, this.dateRange.getInterval());
  }

  private final View createHeaderView(LocalDate date) {

    Context context = getContext();
    View header = new LayoutFrameView(context, null, 2, null);

    View headline = header.findViewById(ViewIds.monthTitle);
    ((TextView) headline).setText(date.format(DateUtils.INSTANCE.getMonthFormatter()));
    return header;
  }

  private final View createWeekView(LocalDate startDate, ClosedRange visibleDateRange) {
    Context context = getContext();
    WeekDaysView weekView = new WeekDaysView(context, null, 0, 6, null);
    weekView.setSelectionListener$app_vodafoneGmsUnsigned(this.dayClickListener);
    weekView.updateDays(startDate, visibleDateRange);
    return weekView;
  }

  private final void populateCalendar() {
    LinearLayout week = (LinearLayout) findViewById(ViewIds.calendarContent);
    // Old rows and headers are dropped first, so repeated setRange calls do not stack calendars.
    week.removeAllViews();

    DateUtils dateUtils = DateUtils.INSTANCE;
    // The loop range is widened to whole weeks, from the start of the first day's week to the end
    // of the last day's week. This way each step of 7 lands on a week start.
    DateRange interval = DateRanges.dateRangeOf(DateUtils.startOfWeek(dateUtils, dateRange.getStartDate(), null, 2, null), DateUtils.endOfWeek(dateUtils, dateRange.getEndDate(), null, 2, null));

    week.addView(createHeaderView(dateRange.getStartDate()));
    // Seeded from the start date so the first week does not get a second header for the month
    // already titled.
    Month lastRenderedTitle = clampToRange(dateRange.getStartDate()).getMonth();

    DateRangeIterator weekIterator = interval.withStep(7L).iterator();
    while (weekIterator.hasNext()) {
      LocalDate weekStartDate = weekIterator.next();
      LocalDate weekEnd = DateUtils.endOfWeek(dateUtils, weekStartDate, null, 2, null);
      // Months are compared on clamped dates, so a week that sticks out of the range is judged
      // only by its in-range days.
      if (clampToRange(weekStartDate).getMonth() != clampToRange(weekEnd).getMonth()) {
          // week spans two months: split it and put a header in between
          YearMonth startMonth = YearMonth.from(weekStartDate);
          YearMonth endMonth = YearMonth.from(weekEnd);
          // The first row runs from the clamped week start to the month's last day, and the header
          // names the next month. The second row runs from that month's first day to the clamped
          // week end. Both rows get the same week start.
          LocalDate daysUpToStartMonthEnd = clampToRange(weekStartDate);
          LocalDate endOfMonth = startMonth.atEndOfMonth();
          week.addView(createWeekView(weekStartDate, DateRanges.dateRangeOf(daysUpToStartMonthEnd, endOfMonth)));
          week.addView(createHeaderView(weekEnd));
          LocalDate atDay = endMonth.atDay(1);
          week.addView(createWeekView(weekStartDate, DateRanges.dateRangeOf(atDay, clampToRange(weekEnd))));
      } else if (lastRenderedTitle != clampToRange(weekStartDate).getMonth()) {
          // A week entirely inside a new month gets its header before the row.
          week.addView(createHeaderView(weekEnd));
          week.addView(createWeekView(weekStartDate, clampRange(DateRanges.dateRangeOf(weekStartDate, weekEnd))));
      } else {
          week.addView(createWeekView(weekStartDate, clampRange(DateRanges.dateRangeOf(weekStartDate, weekEnd))));
      }
      // Set from the unclamped week end, which the next week's clamped start is compared against.
      lastRenderedTitle = weekEnd.getMonth();
    }

    week.invalidate();
    week.requestLayout();
  }



  public final void applyFeedback(DailyRatingsFeedback dailyRatingsFeedback) {
    View findViewById = findViewById(ViewIds.calendarContent);
    // Only week rows are touched; header views are skipped.
    for (Iterator iterator = ViewGroupKt.getChildren((ViewGroup) findViewById).iterator(); iterator.hasNext();) {
      View view = (View) iterator.next();
      if (view instanceof WeekDaysView) {
        for (FeedbackDayView day : (List<FeedbackDayView>) ((WeekDaysView) view).getVisibleDays()) {
          // Days missing from the rating map get NO_RANKING_POSSIBLE. Rows rebuilt by a later
          // setRange start without feedback, so this must be called again after it.
          day.setFeedbackForDay((FeedbackRanker.FeedbackRating) dailyRatingsFeedback.getDailyRatings().getOrDefault(
              day.getDate$app_vodafoneGmsUnsigned(), FeedbackRanker.FeedbackRating.NO_RANKING_POSSIBLE));
        }
      }
    }
  }

  public final DateSelectedListener getDateSelectedListener() {
    return this.dateSelectedListener;
  }

  public final void setDateSelectedListener(DateSelectedListener dateSelectedListener2) {
    this.dateSelectedListener = dateSelectedListener2;
  }

  private static final class CalendarConfiguration {
    private final DateRange interval;
    private final LocalDate endDate;
    private final LocalDate startDate;
    private final long numberOfDays;

    /**
     * Example: 30 days ending on the 30th of a month start on the 1st, and the interval includes
     * both ends.
     */
    public CalendarConfiguration(LocalDate endDate, long numberOfDays) {
      this.endDate = endDate;
      this.numberOfDays = numberOfDays;
      LocalDate startDate = endDate.minusDays(numberOfDays - 1);
      this.startDate = startDate;
      this.interval = DateRanges.dateRangeOf(startDate, endDate);
    }

    public CalendarConfiguration(LocalDate localDate, long numberOfDays, int mask, DefaultConstructorMarker defaultConstructorMarker) {
      // Bit 1 replaces the date with today and bit 2 replaces the count with 30; mask 3 gives both
      // defaults.
      this((mask & 1) != 0 ? LocalDate.now() : localDate, (mask & 2) != 0 ? 30 : numberOfDays);
    }

    public LocalDate getEndDate() {
      return this.endDate;
    }

    public LocalDate getStartDate() {
      return this.startDate;
    }

    public DateRange getInterval() {
      return this.interval;
    }

    /**
     * Only endDate and numberOfDays are compared, as in hashCode, since the start date and
     * interval are derived from them.
     */
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof CalendarConfiguration)) {
        return false;
      }
      CalendarConfiguration other = (CalendarConfiguration) obj;
      if (!Intrinsics.areEqual(this.endDate, other.endDate)) {
        return false;
      }
      return this.numberOfDays == other.numberOfDays;
    }

    public int hashCode() {
      return (this.endDate.hashCode() * 31) + Long.hashCode(this.numberOfDays);
    }

    public String toString() {
      return "Configuration(endDate=" + this.endDate + ", numberOfDays=" + this.numberOfDays + ")";
    }
  }

  public StatisticsCalendarView(Context context, AttributeSet attrs) {
    // Mask 4 makes defStyleAttr default to 0.
    this(context, attrs, 0, 4, null);
  }

  public StatisticsCalendarView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
    // Bit 2 drops attrs and bit 4 zeroes defStyleAttr.
    this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
  }

  public StatisticsCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Default configuration of today and 30 days; no rows are built until setRange.
    this.dateRange = new CalendarConfiguration(null, 0, 3, null);
    // Inflates the calendar layout into this view itself, which provides the content container
    // used by populateCalendar and applyFeedback.
    LayoutInflater.from(context).inflate(LayoutIds.statisticsCalendar, (ViewGroup) this);
    setOrientation(1);
  }
}
