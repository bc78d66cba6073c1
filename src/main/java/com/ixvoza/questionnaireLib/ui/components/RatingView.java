/*
 * Combines a HorizontalRatingBar with a text label and forwards rating changes to an optional
 * listener. The constructors inflate the layout, wire the bar to this view and load a slide-out
 * and a slide-in animation. animateNewQuestion chains them: the old content slides out, then the
 * rating is cleared, the new text is set and the view slides back in.
 */
package com.ixvoza.questionnaireLib.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import resources.AnimResources;
import app.res2.IdResources;
import resources.LayoutResources;

public final class RatingView extends LinearLayout implements HorizontalRatingBar.OnRatingChangedListener {
   private HorizontalRatingBar ratingBar;
   private TextView ratingText;
   private RatingView.RatingChangedListener ratingChangedListener;
   private final Animation slideOutAnimation;
   private final Animation slideInAnimation;

   public RatingView(Context context) {
      // Each shorter constructor forwards -1 as the default style attribute to the three-argument
      // one.
      this(context, null, -1);
   }

   private final void initViews(Context context) {
      View view = LayoutInflater.from(context).inflate(LayoutResources.ratingViewLayout, this, true);
      this.ratingBar = (HorizontalRatingBar)view.findViewById(IdResources.ratingBar);
      this.ratingText = (TextView)view.findViewById(IdResources.ratingText);
      // Registers this view so bar changes go through onRatingChanged below and reach the outer
      // listener.
      this.ratingBar.setOnRatingChangedListener(this);
   }

   public final void animateNewQuestion(CharSequence text) {
      // Replaces any earlier listener on the shared animation, so only the latest call's text is
      // applied when the slide-out ends.
      this.slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationEnd(Animation animation) {
            // Clearing the rating and swapping the text happen while the view is off screen,
            // between the two animations.
            RatingView.this.resetRating();
            RatingView.this.setRatingText(text);
            // Keeps the view at the slide-in's end position once it finishes.
            RatingView.this.slideInAnimation.setFillAfter(true);
            RatingView.this.startAnimation(RatingView.this.slideInAnimation);
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }

         @Override
         public void onAnimationStart(Animation animation) {
         }
      });
      this.startAnimation(this.slideOutAnimation);
   }

   @Override
   public void onRatingChanged(int rating) {
      // Copying to a local and checking for null lets ratings be dropped when no listener is set.
      RatingView.RatingChangedListener listener = this.ratingChangedListener;
      if (listener != null) {
         listener.onRatingChanged(rating);
      }

   }

   public final void resetRating() {
      this.ratingBar.setRating(0);
   }

   public final void setRatingChangedListener(RatingView.RatingChangedListener listener) {
      this.ratingChangedListener = listener;
   }

   public final void setRatingText(CharSequence text) {
      this.ratingText.setText(text);
   }

   public RatingView(Context context, AttributeSet attrs) {
      this(context, attrs, -1);
   }

   public RatingView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      // The views are inflated before the animations load; initViews uses neither animation field.
      this.initViews(context);
      this.slideOutAnimation = AnimationUtils.loadAnimation(context, AnimResources.qnn_slide_out_left);
      this.slideInAnimation = AnimationUtils.loadAnimation(context, AnimResources.qnn_slide_in_right);
   }

   public interface RatingChangedListener {
      void onRatingChanged(int rating);
   }
}
