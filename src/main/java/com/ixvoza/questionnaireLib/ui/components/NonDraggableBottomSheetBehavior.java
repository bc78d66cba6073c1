/*
 * Makes a Material bottom sheet ignore user drags by overriding the behavior's touch and
 * nested-scroll hooks. The four boolean hooks return the same private flag, and the two void
 * nested-scroll hooks do nothing, so the base class's drag and settle logic is not reached from
 * these paths.
 */
package com.ixvoza.questionnaireLib.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class NonDraggableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
   // Returned from every touch and nested scroll callback, so the sheet never reacts to drags
   private boolean intercepting;

   public NonDraggableBottomSheetBehavior(Context context) {
      this(context, null);
   }

   @Override
   public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
      // Returning false leaves the gesture with the child views instead of letting the behavior
      // claim it for dragging.
      return this.intercepting;
   }

   @Override
   public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
      return this.intercepting;
   }

   @Override
   public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int axes) {
      // A false result tells CoordinatorLayout this behavior does not take part in the nested
      // scroll.
      return this.intercepting;
   }

   @Override
   public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
      return this.intercepting;
   }

   public NonDraggableBottomSheetBehavior(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);
   }

   /**
    * The empty body skips the base class's handling, so nothing is consumed and the sheet is not
    * moved from here.
    */
   @Override
   public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
   }

   @Override
   public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
   }
}
