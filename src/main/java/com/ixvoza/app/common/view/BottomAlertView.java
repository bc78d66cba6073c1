/*
 * A bottom alert panel. It inflates its own layout, reads the title, message, button labels, text
 * colour and background from XML attributes, and starts hidden. show() plays an enter animation
 * and makes the panel visible. Clicks are routed through two independent, optional callbacks: the
 * right button fires the dismiss callback and then the Right action, while the left button,
 * present only when it has a label, fires only the Left action. showWithActions wraps two
 * Function0 lambdas in a SideActionListener. The view consumes every touch, so touches don't pass
 * through to views behind it.
 */
package com.ixvoza.app.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import k7.AnimIds;
import app.res.ColorIds;
import app.res.LayoutIds;
import k7.StyleableIds;
import app.res.ViewIds;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BottomAlertView extends FrameLayout {
    /**
     * Both callbacks may be null; a click with no callback registered does nothing.
     */
    private DismissCallback dismissCallback;
    private ActionCallback actionCallback;

    public interface ActionCallback {

        enum Side {
            Left,
            Right
        }

        void onAction(Side side);
    }

    public interface DismissCallback {
        void onDismiss();
    }

    /**
     * Handles default arguments. Bit 2 of mask replaces attributeSet with null, and bit 4 forces
     * defStyleAttr to -1. The two-argument constructor passes mask 4, so its 0 becomes -1.
     */
    public BottomAlertView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? -1 : defStyleAttr);
    }

    /**
     * Bit 2 of mask replaces actionLeft with the shared no-op. actionRight is always taken as
     * given.
     */
    public static void showWithActionsDefault(BottomAlertView bottomAlertView, Function0 actionRight, Function0 actionLeft, int mask, Object marker) {
        if ((mask & 2) != 0) {
            actionLeft = EmptyAction.INSTANCE;
        }
        bottomAlertView.showWithActions(actionRight, actionLeft);
    }

    /**
     * The left button only notifies the action callback; the dismiss callback is not called.
     */
    private static final void onLeftClick(BottomAlertView bottomAlertView, View view) {
        Intrinsics.checkNotNullParameter(bottomAlertView, "this$0");
        ActionCallback actionCallback = bottomAlertView.actionCallback;
        if (actionCallback != null) {
            actionCallback.onAction(ActionCallback.Side.Left);
        }
    }

    /**
     * The dismiss callback runs before the Right action. Neither button hides the view itself;
     * that needs an explicit hide().
     */
    private static final void onRightClick(BottomAlertView bottomAlertView, View view) {
        Intrinsics.checkNotNullParameter(bottomAlertView, "this$0");
        DismissCallback dismissCallback = bottomAlertView.dismissCallback;
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
        ActionCallback actionCallback = bottomAlertView.actionCallback;
        if (actionCallback != null) {
            actionCallback.onAction(ActionCallback.Side.Right);
        }
    }

    /**
     * Hiding plays no animation and does not call the dismiss callback.
     */
    public final void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Accepts null to clear the dismiss callback. The ActionCallback overload rejects null.
     */
    public final void setCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public final void setCallback(ActionCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.actionCallback = callback;
    }

    public final void setMessage(int resId) {
        ((TextView) findViewById(ViewIds.alertMessage)).setText(resId);
    }

    public final void setTitle(int resId) {
        ((TextView) findViewById(ViewIds.alertTitle)).setText(resId);
    }

    public final void show() {
        // The early return keeps the enter animation from replaying while the panel is already
        // showing.
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        startAnimation(AnimationUtils.loadAnimation(getContext(), AnimIds.alertShow));
        setVisibility(View.VISIBLE);
    }

    /**
     * Replaces any earlier action callback and leaves the dismiss callback unchanged.
     */
    public final void showWithActionCallback(ActionCallback actionCallback) {
        Intrinsics.checkNotNullParameter(actionCallback, "callback");
        setCallback(actionCallback);
        show();
    }

    public final void showWithDismissCallback(DismissCallback dismissCallback) {
        Intrinsics.checkNotNullParameter(dismissCallback, "callback");
        setCallback(dismissCallback);
        show();
    }

    public BottomAlertView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public final void setMessage(CharSequence charSequence) {
        Intrinsics.checkNotNullParameter(charSequence, "text");
        ((TextView) findViewById(ViewIds.alertMessage)).setText(charSequence);
    }

    public final void setTitle(String str) {
        Intrinsics.checkNotNullParameter(str, "string");
        ((TextView) findViewById(ViewIds.alertTitle)).setText(str);
    }

    public final void showWithActions(Function0 actionRight, Function0 actionLeft) {
        Intrinsics.checkNotNullParameter(actionRight, "actionRight");
        Intrinsics.checkNotNullParameter(actionLeft, "actionLeft");
        // The argument order flips here: SideActionListener takes the left action first, then the
        // right.
        showWithActionCallback(new SideActionListener(actionLeft, actionRight));
    }

    public BottomAlertView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        // Inflating with attachToRoot true adds the children to this FrameLayout, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(LayoutIds.bottomAlertView, this, true);
        TextView textView = (TextView) findViewById(ViewIds.alertTitle);
        TextView textView2 = (TextView) findViewById(ViewIds.alertMessage);
        Button button = (Button) findViewById(ViewIds.alertActionRight);
        Button button2 = (Button) findViewById(ViewIds.alertActionLeft);
        int[] styleable = StyleableIds.AcmBottomAlertView;
        Intrinsics.checkNotNullExpressionValue(styleable, "AcmBottomAlertView");
        // The defStyleAttr given to the constructor is not passed on, so it has no effect on these
        // attribute reads.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, styleable, 0, 0);
        String string = obtainStyledAttributes.getString(StyleableIds.AcmBottomAlertView_title);
        String string2 = obtainStyledAttributes.getString(StyleableIds.AcmBottomAlertView_message);
        String string3 = obtainStyledAttributes.getString(StyleableIds.AcmBottomAlertView_actionRight);
        String string4 = obtainStyledAttributes.getString(StyleableIds.AcmBottomAlertView_actionLeft);
        // When no textColor attribute is given, the alertText colour resource resolved against the
        // context theme is used.
        int color = obtainStyledAttributes.getColor(StyleableIds.AcmBottomAlertView_textColor, ResourcesCompat.getColor(context.getResources(), ColorIds.alertText, context.getTheme()));
        // The title is shown only when the attribute exists. The message is always set, even to
        // null.
        if (string != null) {
            textView.setText(string);
            Intrinsics.checkNotNullExpressionValue(textView, "alertTitle");
            textView.setVisibility(View.VISIBLE);
        } else {
            Intrinsics.checkNotNullExpressionValue(textView, "alertTitle");
            textView.setVisibility(View.GONE);
        }
        textView2.setText(string2);
        button.setText(string3);
        // The right button always gets a listener. The left one gets a listener and becomes
        // visible only when a label was supplied.
        button.setOnClickListener(view -> onRightClick(this, view));
        if (string4 != null) {
            button2.setText(string4);
            button2.setOnClickListener(view -> onLeftClick(this, view));
            Intrinsics.checkNotNullExpressionValue(button2, "alertActionLeft");
            button2.setVisibility(View.VISIBLE);
        } else {
            Intrinsics.checkNotNullExpressionValue(button2, "alertActionLeft");
            button2.setVisibility(View.GONE);
        }
        button2.setTextColor(color);
        button.setTextColor(color);
        textView.setTextColor(color);
        textView2.setTextColor(color);
        Drawable drawable = obtainStyledAttributes.getDrawable(StyleableIds.AcmBottomAlertView_background);
        // Only the absent case is handled here: the alertBackground resource is applied as the
        // default.
        if (drawable == null) {
            setBackgroundResource(ColorIds.alertBackground);
        }
        // The TypedArray is recycled only after every attribute has been read.
        obtainStyledAttributes.recycle();
        // Starting GONE makes sure the first show() passes its visibility check and plays the
        // animation.
        hide();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "event");
        // Returning true for every event makes the panel absorb all touches that reach it.
        return true;
    }
}
