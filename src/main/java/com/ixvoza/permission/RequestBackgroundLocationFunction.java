/*
 * Wraps TutorialActivity.requestBackgroundLocation as a Kotlin no-argument function bound to one
 * activity, so it can be handed to a view as an action.
 */
package com.ixvoza.permission;

import kotlin.Unit;

import kotlin.jvm.internal.FunctionReferenceImpl;

final class RequestBackgroundLocationFunction extends FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
    RequestBackgroundLocationFunction(Object receiver) {
        super(0, receiver, TutorialActivity.class, "requestBackgroundLocation", "requestBackgroundLocation()V", 0);
    }

    @Override
    public Object invoke() {
        // Unit is returned to satisfy Function0.
        invokeRequest();
        return Unit.INSTANCE;
    }

    public final void invokeRequest() {
        ((TutorialActivity) receiver).requestBackgroundLocation();
    }
}
