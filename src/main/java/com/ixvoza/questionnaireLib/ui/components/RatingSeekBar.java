package com.ixvoza.questionnaireLib.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Maps an integer rating range onto seek bar progress scaled by step.
 */
public class RatingSeekBar extends AppCompatSeekBar {
    private int minValue = 0;
    private int maxValue = 10;
    private int step = 10;

    public RatingSeekBar(Context context) {
        super(context);
    }

    public RatingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public synchronized int getCurrentValue() {
        // With minValue 1 and step 10, progress 30 gives 30 / 10 + 1 = 4.
        return super.getProgress() / this.step + this.minValue;
    }

    public synchronized void setCurrentValue(int progress) {
        super.setProgress((progress - this.minValue) * this.step);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Unlike setCurrentValue, this takes a count above minValue and does not subtract it.
        super.setProgress(progress * this.step);
    }

    public void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        // Fall back to unit steps when the scaled maximum would not fit in an int
        if ((double)maxValue * (double)this.step >= 2.147483647E9D) {
            this.step = 1;
        }

        // For a range of 1 to 5 with step 10 the max is 40; when minValue is 0, only
        // maxValue sets the span.
        if (minValue != 0) {
            super.setMax((maxValue - minValue) * this.step);
        } else {
            super.setMax(maxValue * this.step);
        }

    }
}
