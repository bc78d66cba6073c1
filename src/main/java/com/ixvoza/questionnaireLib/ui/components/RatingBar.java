/*
 * Shows a row of rating buttons inflated from a layout and reports the chosen button's number to a
 * listener. Each click marks the clicked button as selected, resets the previously selected one
 * and parses the button's label as the rating. setSelectedItem marks a button by its position
 * among the row's children without notifying the listener.
 */
package com.ixvoza.questionnaireLib.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvoza.questionnaireLib.ui.components.HorizontalRatingBar.OnRatingChangedListener;

import resources.DrawableResources;
import app.res2.IdResources;
import resources.LayoutResources;

public class RatingBar extends LinearLayout {
    private OnRatingChangedListener ratingListener;
    /**
     * Child position to highlight; -1 means no selection has been requested.
     */
    private int selectedIndex = -1;
    private Button selectedButton;

    private void selectButton(Button button) {
        // Resetting the old button first keeps at most one button drawn as selected.
        View view = this.selectedButton;
        if (view != null) {
            view.setBackgroundResource(DrawableResources.ratingButtonDefault);
        }

        this.selectedButton = button;
        button.setBackgroundResource(DrawableResources.ratingButtonSelected);
    }

    private void setupButtons() {
        // Attaches the layout's views directly under this LinearLayout, so findViewById on this
        // view can reach the button row.
        inflate(this.getContext(), LayoutResources.ratingBarLayout, this);
        View view = this.findViewById(IdResources.ratingButtons);

        for(int i = 0; i < ((ViewGroup)view).getChildCount(); ++i) {
            // Every child of the row must be a Button, or this cast throws.
            Button button = (Button)((ViewGroup)view).getChildAt(i);
            button.setOnClickListener(this::onRatingClick);
        }

    }

    public RatingBar(Context context) {
        super(context);
        setupButtons();
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupButtons();
    }

    private void restoreSelection() {
        View view = this.findViewById(IdResources.ratingButtons);

        try {
            // With the default -1 or an out-of-range index getChildAt returns null; selectButton
            // then resets the previous button, stores null and throws on the null button, which is
            // caught here.
            Button selected = (Button)((ViewGroup)view).getChildAt(this.selectedIndex);
            this.selectButton(selected);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    public void onRatingClick(View view) {
        this.selectButton((Button)view);
        // The button text must be an integer such as "7"; the listener must be set before the
        // first click, since it is not null-checked.
        this.ratingListener.onRatingChanged(Integer.valueOf(this.selectedButton.getText().toString()));
    }

    public void setOnRatingChangedListener(OnRatingChangedListener listener) {
        this.ratingListener = listener;
    }

    public void setSelectedItem(int index) {
        this.selectedIndex = index;
        this.restoreSelection();
    }
}
