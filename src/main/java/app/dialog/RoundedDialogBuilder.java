/*
 * Builds AlertDialogs whose window background is a rounded Material shape drawn inside
 * theme-defined insets. The static helpers run before the superclass constructor to wrap the
 * context with a theme overlay and to pick the dialog theme. The constructor then reads the insets
 * and prepares the shape background from that wrapped context. create() finishes the work on the
 * built dialog by matching the shape's elevation to the window and installing the inset background
 * and a touch listener that use the same insets. The setter overrides only narrow their return
 * type.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.ViewCompat;

import app.resources.AttrRes;
import app.resources.StyleRes;
import com.google.android.material.dialog.InsetDialogOnTouchListener;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.shape.MaterialShapeDrawable;
import themeoverlay.ThemeOverlayHelper;
import ui.theme.ThemeColors;

public class RoundedDialogBuilder extends AlertDialog.Builder {

  private static final int defaultAttr = AttrRes.dialogStyle;
  private static final int defaultStyle = StyleRes.dialogDefault;
  private static final int themeOverlayAttr = AttrRes.dialogThemeOverlay;
  /**
   * Assigned only in the constructor and read only in create().
   */
  private Drawable background;
  private final Rect insets;

  public RoundedDialogBuilder(Context context, int themeResId) {
    super(wrapContext(context), resolveTheme(context, themeResId));
    // getContext() returns the wrapped, overlay-themed context passed to super, so colors and
    // style attributes below resolve against the overlay rather than the caller's original theme.
    Context baseContext = getContext();
    Resources.Theme theme = baseContext.getTheme();

    // Read once here and reused in create() for both the inset background and the touch listener, so
    // the two always agree.
    insets = DialogInsets.getDialogInsets(baseContext, defaultAttr, defaultStyle);
    final int backgroundColor = ThemeColors.getColorByName(baseContext,
        AttrRes.dialogBackgroundColor, getClass().getCanonicalName());

    MaterialShapeDrawable dialogBackground = new MaterialShapeDrawable(baseContext, null, defaultAttr,
        defaultStyle);
    dialogBackground.initializeElevationOverlay(baseContext);
    dialogBackground.setFillColor(ColorStateList.valueOf(backgroundColor));
    // dialogCornerRadius is a platform attribute from API 28. Below that level, or when it does
    // not resolve to a non-negative dimension, the corner size stays whatever the shape style
    // supplies.
    if (Build.VERSION.SDK_INT >= 28) {
      final TypedValue value = new TypedValue();
      theme.resolveAttribute(android.R.attr.dialogCornerRadius, value, true);
      float dialogCornerRadius = value.getDimension(
          getContext().getResources().getDisplayMetrics());
      if (value.type == TypedValue.TYPE_DIMENSION && dialogCornerRadius >= 0) {
        dialogBackground.setCornerSize(dialogCornerRadius);
      }
    }
    background = dialogBackground;
  }

  /**
   * Runs before super(), so it can use only its argument and statics. The overlay is looked up on
   * the caller's context, and a value of 0 (attribute not set) means the helper-wrapped context is
   * returned as is.
   */
  private static Context wrapContext(Context context) {
    int themeOverlay = resolveThemeOverlay(context);
    Context wrapped = ThemeOverlayHelper
        .wrap(context, null, defaultAttr, defaultStyle);
    if (themeOverlay == 0) {
      return wrapped;
    }
    return new ContextThemeWrapper(wrapped, themeOverlay);
  }

  private static int resolveThemeOverlay(Context context) {
    TypedValue value = MaterialAttributes
        .resolve(context, themeOverlayAttr);
    return value == null ? 0 : value.data;
  }

  /**
   * A zero themeResId falls back to the same overlay the context was wrapped with. If that is also
   * 0, then 0 is passed on to AlertDialog.Builder.
   */
  private static int resolveTheme(Context context, int themeResId) {
    return themeResId == 0 ? resolveThemeOverlay(context) : themeResId;
  }

  /**
   * Each override calls the superclass setter and casts the result, so chained calls keep the
   * RoundedDialogBuilder type. The cast holds because AlertDialog.Builder setters return the
   * builder itself.
   */
  @Override
  public RoundedDialogBuilder setCustomTitle(View view) {
    return (RoundedDialogBuilder) super.setCustomTitle(view);
  }

  @Override
  public RoundedDialogBuilder setIcon(Drawable icon) {
    return (RoundedDialogBuilder) super.setIcon(icon);
  }

  @Override
  public RoundedDialogBuilder setIcon(int iconId) {
    return (RoundedDialogBuilder) super.setIcon(iconId);
  }

  @Override
  public RoundedDialogBuilder setMessage(CharSequence message) {
    return (RoundedDialogBuilder) super.setMessage(message);
  }

  @Override
  public RoundedDialogBuilder setNegativeButton(
      int textId,
      DialogInterface.OnClickListener listener) {
    return (RoundedDialogBuilder) super.setNegativeButton(textId, listener);
  }

  @Override
  public RoundedDialogBuilder setNegativeButton(
      CharSequence text,
      DialogInterface.OnClickListener listener) {
    return (RoundedDialogBuilder) super.setNegativeButton(text, listener);
  }

  @Override
  public RoundedDialogBuilder setNeutralButton(
      int textId,
      DialogInterface.OnClickListener listener) {
    return (RoundedDialogBuilder) super.setNeutralButton(textId, listener);
  }

  @Override
  public RoundedDialogBuilder setNeutralButton(
      CharSequence text,
      DialogInterface.OnClickListener listener) {
    return (RoundedDialogBuilder) super.setNeutralButton(text, listener);
  }

  @Override
  public RoundedDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
    return (RoundedDialogBuilder) super.setOnKeyListener(onKeyListener);
  }

  @Override
  public RoundedDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
    return (RoundedDialogBuilder) super.setPositiveButton(textId, listener);
  }

  @Override
  public RoundedDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
    return (RoundedDialogBuilder) super.setPositiveButton(text, listener);
  }

  @Override
  public RoundedDialogBuilder setSingleChoiceItems(
      ListAdapter adapter,
      int checkedItem,
      DialogInterface.OnClickListener listener) {
    return (RoundedDialogBuilder) super.setSingleChoiceItems(adapter, checkedItem, listener);
  }

  @Override
  public RoundedDialogBuilder setView(int layoutResId) {
    return (RoundedDialogBuilder) super.setView(layoutResId);
  }

  @Override
  public RoundedDialogBuilder setTitle(CharSequence title) {
    return (RoundedDialogBuilder) super.setTitle(title);
  }

  @Override
  public RoundedDialogBuilder setTitle(int titleId) {
    return (RoundedDialogBuilder) super.setTitle(titleId);
  }

  @Override
  public AlertDialog create() {
    // The window and its decor view are only reachable once the dialog exists, which is why the
    // background and listener are applied here rather than in the constructor.
    final AlertDialog dialog = super.create();

    Window window = dialog.getWindow();
    View decorView = window.getDecorView();

    // Copying the decor view's elevation lets the shape's elevation overlay match the window's
    // actual elevation.
    if (background instanceof MaterialShapeDrawable) {
      MaterialShapeDrawable shapeDrawable = (MaterialShapeDrawable) background;
      shapeDrawable.setElevation(ViewCompat.getElevation(decorView));
    }

    window.setBackgroundDrawable(DialogInsets.insetDrawable(background, insets));
    // The listener gets the same Rect as the background, so touches are judged against the same
    // inset area that is drawn.
    decorView.setOnTouchListener(new InsetDialogOnTouchListener(dialog, insets));

    return dialog;
  }

  @Override
  public RoundedDialogBuilder setAdapter(
      ListAdapter adapter,
      DialogInterface.OnClickListener listener) {
    return (RoundedDialogBuilder) super.setAdapter(adapter, listener);
  }

  @Override
  public RoundedDialogBuilder setCancelable(boolean cancelable) {
    return (RoundedDialogBuilder) super.setCancelable(cancelable);
  }
}
