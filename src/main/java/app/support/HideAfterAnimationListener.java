/*
 * Animation listener that makes its view invisible once an animation ends and ignores start and
 * repeat events.
 */
package app.support;

import android.view.View;
import android.view.animation.Animation;

public final class HideAfterAnimationListener implements Animation.AnimationListener {

   private final View view;

   public HideAfterAnimationListener(View v) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(v, "v");
      this.view = v;
   }

   @Override
   public void onAnimationEnd(Animation animation) {
      // INVISIBLE keeps the view's layout space, unlike GONE, so surrounding views do not shift.
      this.view.setVisibility(View.INVISIBLE);
   }

   @Override
   public void onAnimationRepeat(Animation animation) {
   }

   @Override
   public void onAnimationStart(Animation animation) {
   }
}
