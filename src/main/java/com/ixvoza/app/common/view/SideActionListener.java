/*
 * Adapts two zero-argument functions to the alert's ActionCallback: the left function runs for
 * Side.Left, the right for Side.Right.
 */
package com.ixvoza.app.common.view;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class SideActionListener implements BottomAlertView.ActionCallback {
    final Function0 leftAction;
    final Function0 rightAction;

    SideActionListener(Function0 leftAction, Function0 rightAction) {
        this.leftAction = leftAction;
        this.rightAction = rightAction;
    }

    @Override
    public void onAction(BottomAlertView.ActionCallback.Side side) {
        Intrinsics.checkNotNullParameter(side, "action");
        // Dispatch is by ordinal, so it depends on the enum order Left, Right. Reordering the enum
        // would swap the actions.
        int ordinal = side.ordinal();
        if (ordinal == 0) {
            this.leftAction.invoke();
        } else {
            if (ordinal != 1) {
                return;
            }
            this.rightAction.invoke();
        }
    }
}
