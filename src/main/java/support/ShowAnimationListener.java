package support;

import android.view.View;
import android.view.animation.Animation;

/**
 * Makes the view visible when the animation starts, so it can be animated in.
 */
public final class ShowAnimationListener implements Animation.AnimationListener {

   private final View view;

   public ShowAnimationListener(View v) {
      this.view = v;
   }

   @Override
   public void onAnimationStart(Animation animation) {
      this.view.setVisibility(View.VISIBLE);
   }

   @Override
   public void onAnimationEnd(Animation animation) {
   }

   @Override
   public void onAnimationRepeat(Animation animation) {
   }
}
