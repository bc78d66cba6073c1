package com.ixvoza.app.common.view;

import h9.Unit;

import app.callbacks.Function0;

import w9.Lambda;

/**
 * A shared no-op used when no left action is given. It returns Unit.
 */
final class EmptyAction extends Lambda implements Function0 {
    public static final EmptyAction INSTANCE = new EmptyAction();

    public final void doNothing() {
    }

    @Override
    public Object d() {
        doNothing();
        return Unit.a;
    }

    EmptyAction() {
        super(0);
    }
}
