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
import app.shape.ShapeDrawable;
import themeoverlay.ThemeOverlayHelper;
import attrs.FeatureFlags;
import ui.theme.ThemeColors;

/**
 * Alert dialog builder that draws the window with an inset ShapeDrawable background. Each
 * overridden setter only narrows the return type, so chained calls keep this class.
 */
public class RoundedDialogBuilder extends AlertDialog.Builder {

  private static final int defaultAttr = AttrRes.dialogStyle;
  private static final int defaultStyle = StyleRes.dialogDefault;
  private static final int themeOverlayAttr = AttrRes.dialogThemeOverlay;
  private Drawable background;
  private final Rect insets;

  public RoundedDialogBuilder(Context context, int themeResId) {
    // The superclass gets the overlay-wrapped context. A themeResId of 0 falls back to the overlay
    // resolved from the theme attribute.
    super(wrapContext(context), resolveTheme(context, themeResId));
    Context baseContext = b();
    Resources.Theme theme = baseContext.getTheme();

    // Read once here and reused in a() for both the inset background and the touch listener, so
    // the two always agree.
    insets = DialogInsets.getDialogInsets(baseContext, defaultAttr, defaultStyle);
    final int backgroundColor = ThemeColors.getColorByName(baseContext,
        AttrRes.dialogBackgroundColor, getClass().getCanonicalName());

    ShapeDrawable dialogBackground = new ShapeDrawable(baseContext, null, defaultAttr,
        defaultStyle);
    dialogBackground.initializeOverlay(baseContext);
    dialogBackground.setFillColor(ColorStateList.valueOf(backgroundColor));
    // The platform dialogCornerRadius attribute exists only from API 28. Below that the shape
    // keeps the radius from its style.
    if (Build.VERSION.SDK_INT >= 28) {
      final TypedValue value = new TypedValue();
      theme.resolveAttribute(android.R.attr.dialogCornerRadius, value, true);
      float dialogCornerRadius = value.getDimension(
          b().getResources().getDisplayMetrics());
      // Only an explicit, non-negative dimension overrides the corners. An unset or non-dimension
      // value leaves the styled radius.
      if (value.type == TypedValue.TYPE_DIMENSION && dialogCornerRadius >= 0) {
        dialogBackground.setCornerRadius(dialogCornerRadius);
      }
    }
    background = dialogBackground;
  }

  private static Context wrapContext(Context context) {
    int themeOverlay = resolveThemeOverlay(context);
    Context wrapped = ThemeOverlayHelper
        .wrap(context, null, defaultAttr, defaultStyle);
    // 0 means no overlay attribute was resolved, so no extra wrapper is added.
    if (themeOverlay == 0) {
      return wrapped;
    }
    return new ContextThemeWrapper(wrapped, themeOverlay);
  }

  private static int resolveThemeOverlay(Context context) {
    TypedValue value = FeatureFlags
        .resolveAttribute(context, themeOverlayAttr);
    // A missing attribute yields 0, which wrapContext and resolveTheme treat as "no overlay".
    return value == null ? 0 : value.data;
  }

  private static int resolveTheme(Context context, int themeResId) {
    return themeResId == 0 ? resolveThemeOverlay(context) : themeResId;
  }

  @Override
  public RoundedDialogBuilder e(View view) {
    return (RoundedDialogBuilder) super.e(view);
  }

  @Override
  public RoundedDialogBuilder f(Drawable iconAttrId) {
    return (RoundedDialogBuilder) super.f(iconAttrId);
  }

  @Override
  public RoundedDialogBuilder g(int iconAttrId) {
    return (RoundedDialogBuilder) super.g(iconAttrId);
  }

  @Override
  public RoundedDialogBuilder h(CharSequence title) {
    return (RoundedDialogBuilder) super.h(title);
  }

  @Override
  public RoundedDialogBuilder i(
      int textId,
      DialogInterface.OnClickListener listener) {
    return (RoundedDialogBuilder) super.i(textId, listener);
  }

  @Override
  public RoundedDialogBuilder j(
      CharSequence text,
      DialogInterface.OnClickListener listener) {
    return (RoundedDialogBuilder) super.j(text, listener);
  }

  @Override
  public RoundedDialogBuilder k(
      int textId,
      DialogInterface.OnClickListener listener) {
    return (RoundedDialogBuilder) super.k(textId, listener);
  }

  @Override
  public RoundedDialogBuilder l(
      CharSequence text,
      DialogInterface.OnClickListener listener) {
    return (RoundedDialogBuilder) super.l(text, listener);
  }

  @Override
  public RoundedDialogBuilder m(DialogInterface.OnKeyListener onKeyListener) {
    return (RoundedDialogBuilder) super.m(onKeyListener);
  }

  @Override
  public RoundedDialogBuilder n(int textId, DialogInterface.OnClickListener listener) {
    return (RoundedDialogBuilder) super.n(textId, listener);
  }

  @Override
  public RoundedDialogBuilder o(CharSequence text, DialogInterface.OnClickListener listener) {
    return (RoundedDialogBuilder) super.o(text, listener);
  }

  @Override
  public RoundedDialogBuilder p(
      ListAdapter adapter,
      int checkedItem,
      DialogInterface.OnClickListener listener) {
    return (RoundedDialogBuilder) super.p(adapter, checkedItem, listener);
  }

  @Override
  public RoundedDialogBuilder q(int layoutResId) {
    return (RoundedDialogBuilder) super.q(layoutResId);
  }

  @Override
  public RoundedDialogBuilder r(CharSequence message) {
    return (RoundedDialogBuilder) super.r(message);
  }

  @Override
  public RoundedDialogBuilder s(int messageId) {
    return (RoundedDialogBuilder) super.s(messageId);
  }

  @Override
  public AlertDialog a() {
    final AlertDialog dialog = super.a();

    Window window = dialog.getWindow();
    View decorView = window.getDecorView();

    // The elevation is copied from the decor view, so the shape's shadow matches the window.
    if (background instanceof ShapeDrawable) {
      ShapeDrawable shapeDrawable = (ShapeDrawable) background;
      shapeDrawable.setElevation(ViewCompat.x(decorView));
    }

    // The window background becomes the inset shape, so the margins come from insets rather than
    // from the dialog layout.
    window.setBackgroundDrawable(DialogInsets.insetDrawable(background, insets));
    // Gets the same insets as the background, so both agree on where the drawn area ends.
    decorView.setOnTouchListener(new DismissTouchListener(dialog, insets));

    return dialog;
  }

  @Override
  public RoundedDialogBuilder c(
      ListAdapter adapter,
      DialogInterface.OnClickListener listener) {
    return (RoundedDialogBuilder) super.c(adapter, listener);
  }

  @Override
  public RoundedDialogBuilder d(boolean cancelable) {
    return (RoundedDialogBuilder) super.d(cancelable);
  }
}
