package com.ixvoza.permission;

import h9.w_2;

import w9.k_2;

/**
 * Callback for the bottom alert. It calls requestBackgroundLocation on its receiver.
 */
final class RequestBackgroundLocationFunction extends k_2 implements v9.a_2 {
    RequestBackgroundLocationFunction(Object receiver) {
        // The receiver must be a TutorialActivity, since invokeRequest casts to it.
        super(0, receiver, TutorialActivity.class, "requestBackgroundLocation", "requestBackgroundLocation()V", 0);
    }

    @Override
    public Object d() {
        invokeRequest();
        return w_2.a;
    }

    public final void invokeRequest() {
        ((TutorialActivity) f).requestBackgroundLocation();
    }
}
