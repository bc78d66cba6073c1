/*
 * Reads a dialog's four window insets from a theme style, falling back to dimension resources for
 * any attribute the style leaves unset, and mirrors left and right for right-to-left layouts. The
 * resulting Rect is then used to wrap a dialog background in an InsetDrawable, so the drawn
 * surface sits inside those margins.
 */
package app.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;

import app.resources.DrawableRes;
import app.resources.StyleableIds;

import com.google.android.material.internal.ThemeEnforcement;

public abstract class DialogInsets {

  /**
   * Calculates the dialog insets.<br> Note: The TypedArray will be recycled before the method
   * returns.
   */
  public static Rect getDialogInsets(Context context, int defStyle, int defStyleRes) {
    TypedArray typedArray = ThemeEnforcement.obtainStyledAttributes(context, null,
        StyleableIds.dialogInsets, defStyle, defStyleRes);

    int insetLeft = typedArray.getDimensionPixelSize(StyleableIds.insetLeft,
        context.getResources().getDimensionPixelSize(DrawableRes.insetLeft));
    int insetTop = typedArray.getDimensionPixelSize(StyleableIds.insetTop,
        context.getResources().getDimensionPixelSize(DrawableRes.insetTop));
    int insetRight = typedArray.getDimensionPixelSize(StyleableIds.insetRight,
        context.getResources().getDimensionPixelSize(DrawableRes.insetRight));
    int insetBottom = typedArray.getDimensionPixelSize(StyleableIds.insetBottom,
        context.getResources().getDimensionPixelSize(DrawableRes.insetBottom));
    typedArray.recycle();


    // In right-to-left layouts the two horizontal insets trade places: left 16 and right 24 become
    // left 24 and right 16. Top and bottom stay unchanged, and only the resolved ints are needed,
    // so the array is already recycled.
    if (context.getResources().getConfiguration().getLayoutDirection()
        == View.LAYOUT_DIRECTION_RTL) {
      final int temp = insetLeft;
      insetLeft = insetRight;
      insetRight = temp;
    }

    return new Rect(insetLeft, insetTop, insetRight, insetBottom);
  }

  public static InsetDrawable insetDrawable(Drawable background, Rect insets) {
    return new InsetDrawable(background, insets.left, insets.top, insets.right, insets.bottom);
  }
}
