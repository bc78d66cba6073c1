package com.ixvoza.questionnaireLib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Custom ViewPager implementation used by {@link AbstractQuestionnaireActivity} to host question parts of {@link Questionnaire}.
 */
public class QuestionnaireViewPager extends ViewPager {
    //region Member Fields
    //allows turning swipe events on and off
    private boolean pagingEnabled = true;
    //endregion

    //region Construction and Initialization
    public QuestionnaireViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //endregion

    //region Overridden Methods
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With paging disabled, touches are neither intercepted nor consumed, so pages change only
        // through setCurrentItem.
        return this.pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the events to the child views.
        return this.pagingEnabled && super.onTouchEvent(ev);
    }
    //endregion

    //region Public API
    /**
     * Sets whether paging (swiping) actions should effect the currently shown fragment.
     * @param enabled true if paging should be enabled, false if it should be disabled.
     */
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
    //endregion
}
