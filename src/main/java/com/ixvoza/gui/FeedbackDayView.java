/*
 * Shows one calendar day as its day-of-month number and exposes that day's feedback rating to
 * drawables as a custom drawable state, so a selector background can style bad, comparable and
 * best days differently. The rating is set first from XML boolean attributes and later by
 * setFeedbackForDay. Both paths call refreshDrawableState, which makes the framework call
 * onCreateDrawableState and merge in the matching state.
 */
package com.ixvoza.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.time.LocalDate;

import app.res.AttrIds;
import app.res.StyleableResources;
import com.ixvoza.speedtest.FeedbackRanker.FeedbackRating;

public final class FeedbackDayView extends AppCompatTextView {
    /**
     * Each array holds one state attribute, and onCreateDrawableState merges exactly one of them
     * into the view's state set.
     */
    private final int[] badStates = {AttrIds.stateFeedbackBad};
    private final int[] neutralStates = {AttrIds.stateFeedbackComparable};
    private final int[] bestStates = {AttrIds.stateFeedbackBest};
    private LocalDate date = LocalDate.now();
    private FeedbackRating ranking = FeedbackRating.NO_RANKING_POSSIBLE;

    public FeedbackDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableResources.FeedbackDayView, 0, 0);
        boolean isBad = attributes.getBoolean(StyleableResources.FeedbackDayView_feedbackBad, false);
        boolean isComparable = attributes.getBoolean(StyleableResources.FeedbackDayView_feedbackComparable, false);
        boolean isBest = attributes.getBoolean(StyleableResources.FeedbackDayView_feedbackBest, false);
        FeedbackRating it;
        // The attributes are checked in a fixed order, so when several are true the first one
        // wins: feedbackBad and feedbackBest both set gives FEEDBACK_BAD.
        if (isBad) {
            it = FeedbackRating.FEEDBACK_BAD;
        } else if (isComparable) {
            it = FeedbackRating.FEEDBACK_COMPARABLE;
        } else if (isBest) {
            it = FeedbackRating.FEEDBACK_BEST;
        } else {
            it = FeedbackRating.NO_RANKING_POSSIBLE;
        }
        this.ranking = it;
        attributes.recycle();
        // Rebuilds the drawable state now that ranking is known, so the rating chosen in XML takes
        // effect.
        refreshDrawableState();
    }

    public final LocalDate getDate$app_vodafoneGmsUnsigned() {
        return this.date;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] states;
        // Null and unranked add no custom state. Any other rating asks for one extra slot, so
        // mergeDrawableStates has room for its single attribute.
        if (this.ranking == null || this.ranking == FeedbackRating.NO_RANKING_POSSIBLE) {
            states = super.onCreateDrawableState(extraSpace);
        } else {
            // one extra slot for the feedback state
            states = super.onCreateDrawableState(extraSpace + 1);
            int[] mergeDrawableStates = null;
            if (this.ranking == null) {
                mergeDrawableStates = this.neutralStates;
            } else {
                switch (this.ranking) {
                    case FEEDBACK_BAD:
                        mergeDrawableStates = this.badStates;
                        break;
                    case FEEDBACK_BEST:
                        mergeDrawableStates = this.bestStates;
                        break;
                    // FEEDBACK_COMPARABLE, and any other rating not listed above, lands here and
                    // gets the comparable state.
                    default:
                        mergeDrawableStates = this.neutralStates;
                        break;
                }
            }
            states = View.mergeDrawableStates(states, mergeDrawableStates);
        }
        return states;
    }

    public final boolean isRanked() {
        return this.ranking != FeedbackRating.NO_RANKING_POSSIBLE;
    }

    public final void setDate$app_vodafoneGmsUnsigned(LocalDate value) {
        this.date = value;
        // Only the day of month is shown; for example, a date on the 7th reads "7". A null value
        // throws when getDayOfMonth is called.
        setText(String.valueOf(value.getDayOfMonth()));
    }

    public final void setFeedbackForDay(FeedbackRating value) {
        this.ranking = value;
        // Only ranked days accept clicks and focus. refreshDrawableState then rebuilds the state
        // so the new rating shows.
        setClickable(isRanked());
        setFocusable(isRanked());
        refreshDrawableState();
    }
}
