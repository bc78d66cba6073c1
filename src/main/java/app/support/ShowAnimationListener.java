package app.support;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the view when the animation starts, so it is visible while it animates in.
 */
public final class ShowAnimationListener implements Animation.AnimationListener {

   private final View view;

   public ShowAnimationListener(View v) {
      this.view = v;
   }

   @Override
   public void onAnimationEnd(Animation animation) {
   }

   @Override
   public void onAnimationRepeat(Animation animation) {
   }

   @Override
   public void onAnimationStart(Animation animation) {
      this.view.setVisibility(View.VISIBLE);
   }
}
