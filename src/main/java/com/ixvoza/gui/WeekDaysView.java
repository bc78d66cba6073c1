/*
 * Shows one week as seven day views, inflated from a layout and kept in dayViews in layout order.
 * updateDays assigns consecutive dates starting at a given day and hides those outside a range. A
 * click on a ranked day reports its date to the selection listener.
 */
package com.ixvoza.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.ranges.ClosedRange;
import app.res.LayoutIds;
import app.res.ViewIds;
import kotlin.collections.CollectionsKt;
import java.time.LocalDate;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class WeekDaysView extends ConstraintLayout {

    /**
     * Seven FeedbackDayView entries, one per weekday slot; updateDays and getVisibleDays rely on
     * this order.
     */
    private ArrayList dayViews;
    private DateSelectedListener selectionListener;

    private void onDayClicked(View view) {
        if (view instanceof FeedbackDayView) {
            FeedbackDayView dayView = (FeedbackDayView)view;
            // Clicks on unranked days are ignored, as are all clicks while no listener is set.
            if (dayView.isRanked()) {
                DateSelectedListener selListener =
                        this.selectionListener;
                if (selListener != null) {
                    selListener.onDateSelected(dayView.getDate$app_vodafoneGmsUnsigned());
                }
            }
        }
    }

    /**
     * Each view gets the next day in turn: with weekStart on the 3rd, the seven views get the 3rd
     * through the 9th. A day outside visibleDates becomes INVISIBLE rather than GONE, so it keeps
     * its slot and the other days don't shift.
     */
    public final void updateDays(LocalDate weekStart, ClosedRange visibleDates) {
        Iterator iterator = this.dayViews.iterator();

        FeedbackDayView dayView;
        // The loop ends when the views run out, so the number of views sets how many dates are
        // assigned.
        for(LocalDate start = weekStart; iterator.hasNext(); start = start.plusDays(1L)) {
            dayView = (FeedbackDayView)iterator.next();
            dayView.setDate$app_vodafoneGmsUnsigned(start);
            dayView.setVisibility(!visibleDates.contains(start) ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * Returns the visible day views themselves, not their dates, in slot order.
     */
    public final List getVisibleDays() {
        Iterable days = (Iterable)this.dayViews;
        ArrayList visibleDays = new ArrayList();
        Iterator iterator = days.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            FeedbackDayView dayView = (FeedbackDayView)element;
            if (dayView.getVisibility() == VISIBLE) {
                visibleDays.add(element);
            }
        }

        return visibleDays;
    }

    public WeekDaysView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutIds.weekDays, this);
        // The lookups are cast without checks, so the layout must contain all seven ids as
        // FeedbackDayView views.
        this.dayViews = CollectionsKt.arrayListOf(new FeedbackDayView[]{(FeedbackDayView)this.findViewById(ViewIds.weekDay1), (FeedbackDayView)this.findViewById(ViewIds.weekDay2), (FeedbackDayView)this.findViewById(ViewIds.weekDay3), (FeedbackDayView)this.findViewById(ViewIds.weekDay4), (FeedbackDayView)this.findViewById(ViewIds.weekDay5), (FeedbackDayView)this.findViewById(ViewIds.weekDay6), (FeedbackDayView)this.findViewById(ViewIds.weekDay7)});
        Iterator iterator = this.dayViews.iterator();

        // Every day view routes its clicks through onDayClicked.
        while(iterator.hasNext()) {
            ((FeedbackDayView)iterator.next()).setOnClickListener(view -> onDayClicked(view));
        }

    }

    public final DateSelectedListener getSelectionListener$app_vodafoneGmsUnsigned() {
        return this.selectionListener;
    }

    public final void setSelectionListener$app_vodafoneGmsUnsigned(DateSelectedListener listener) {
        this.selectionListener = listener;
    }

    // bits 2 and 4 of defaultsMask select the default attrs and style
    public WeekDaysView(Context context, AttributeSet attrs, int defStyleAttr, int defaultsMask, DefaultConstructorMarker marker) {
        this(context, (defaultsMask & 2) != 0 ? null : attrs, (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
    }
}
