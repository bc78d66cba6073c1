package app.history;

import android.animation.Animator;
import android.view.View;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;

/**
 * Ends hidePanel's slide by taking the panel out of layout.
 */
public final class PanelHideListener implements Animator.AnimatorListener {
      final FrameLayout panel;
      private boolean canceled;

      PanelHideListener(final FrameLayout panel) {
         this.panel = panel;
      }

      @Override
      public void onAnimationCancel(Animator animation) {
         Intrinsics.checkNotNullParameter(animation, "animation");
         this.canceled = true;
      }

      @Override
      public void onAnimationEnd(Animator animation) {
         Intrinsics.checkNotNullParameter(animation, "animation");
         // GONE, not just moved off screen, so the hidden panel takes no space and gets no
         // touches. A slide cancelled by showPanel leaves the panel shown.
         if (!this.canceled) {
            this.panel.setVisibility(View.GONE);
         }
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
         Intrinsics.checkNotNullParameter(animation, "animation");
      }

      @Override
      public void onAnimationStart(Animator animation) {
         Intrinsics.checkNotNullParameter(animation, "animation");
      }
   }
