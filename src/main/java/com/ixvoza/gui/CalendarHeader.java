/*
 * A calendar header row of seven weekday labels. The constructor inflates the layout, collects the
 * seven label views in order and fills them once. Filling starts at the first day of the current
 * week, as returned by DateUtils.startOfWeek with its default second argument, and steps one day
 * per label using DateUtils' weekday formatter. The labels are worked out only at construction,
 * from the date at that moment.
 */
package com.ixvoza.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.text.StringsKt;

import app.res.LayoutIds;
import app.res.ViewIds;

import kotlin.collections.CollectionsKt;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Iterator;

import app.support.DateUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CalendarHeader extends ConstraintLayout {
    private final ArrayList dayViews;

    /**
     * Handles default arguments. Bit 2 of mask replaces attributeSet with null, and bit 4 sets
     * defStyleAttr to 0. The two-argument constructor passes mask 4.
     */
    public CalendarHeader(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    // Labels the day columns with weekday names, starting at the current week's first day
    private final void populateDays() {
        DateUtils dateUtils = DateUtils.INSTANCE;
        LocalDate localDateNow = LocalDate.now();
        Intrinsics.checkNotNullExpressionValue(localDateNow, "now(...)");
        // Mask 2 with a null argument makes startOfWeek use its default for the second parameter.
        LocalDate day = DateUtils.startOfWeek(dateUtils, localDateNow, null, 2, null);
        DateTimeFormatter weekdayFormatter = dateUtils.getWeekdayFormatter();
        Iterator it = this.dayViews.iterator();
        while (it.hasNext()) {
            TextView textView = (TextView) it.next();
            String str = day.format(weekdayFormatter);
            Intrinsics.checkNotNullExpressionValue(str, "format(...)");
            // Trailing periods are trimmed, so an abbreviation such as "Mo." shows as "Mo".
            textView.setText(StringsKt.trimEnd(str, '.'));
            // Each label advances one day, so the seven labels cover seven consecutive days.
            day = day.plusDays(1L);
            Intrinsics.checkNotNullExpressionValue(day, "plusDays(...)");
        }
    }

    public CalendarHeader(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        // Inflating with this as the root attaches the children, which the findViewById calls
        // below need.
        LayoutInflater.from(context).inflate(LayoutIds.calendarHeader, this);
        View viewFindViewById = findViewById(ViewIds.weekday1);
        Intrinsics.checkNotNullExpressionValue(viewFindViewById, "findViewById(...)");
        View viewFindViewById2 = findViewById(ViewIds.weekday2);
        Intrinsics.checkNotNullExpressionValue(viewFindViewById2, "findViewById(...)");
        View viewFindViewById3 = findViewById(ViewIds.weekday3);
        Intrinsics.checkNotNullExpressionValue(viewFindViewById3, "findViewById(...)");
        View viewFindViewById4 = findViewById(ViewIds.weekday4);
        Intrinsics.checkNotNullExpressionValue(viewFindViewById4, "findViewById(...)");
        View viewFindViewById5 = findViewById(ViewIds.weekday5);
        Intrinsics.checkNotNullExpressionValue(viewFindViewById5, "findViewById(...)");
        View viewFindViewById6 = findViewById(ViewIds.weekday6);
        Intrinsics.checkNotNullExpressionValue(viewFindViewById6, "findViewById(...)");
        View viewFindViewById7 = findViewById(ViewIds.weekday7);
        Intrinsics.checkNotNullExpressionValue(viewFindViewById7, "findViewById(...)");
        // The order weekday1 to weekday7 decides which day each column shows.
        this.dayViews = CollectionsKt.arrayListOf((TextView) viewFindViewById, (TextView) viewFindViewById2, (TextView) viewFindViewById3, (TextView) viewFindViewById4, (TextView) viewFindViewById5, (TextView) viewFindViewById6, (TextView) viewFindViewById7);
        populateDays();
    }

    public CalendarHeader(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }
}
