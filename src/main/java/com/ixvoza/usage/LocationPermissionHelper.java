/*
 * Wraps a PermissionGatekeeper that asks for background location on Android Q (API 29) and later,
 * and for no permissions on earlier versions. shouldPrompt returns false once a rationale has been
 * delivered. Otherwise it allows a prompt only when permissions are missing and a persisted
 * counter is a multiple of three, and it advances that counter on each such check.
 * requestPermissions starts the gatekeeper with three handlers that turn its outcomes into
 * PermissionCallback calls. The delivered flag limits the rationale to one showing per helper
 * instance. Grant results must be forwarded through onRequestPermissionsResult.
 */
package com.ixvoza.usage;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import app.gatekeeper.PermissionGatekeeper;
import preferences.AppPreferences;
import app.support.AndroidVersion;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class LocationPermissionHelper
{
    private final PermissionGatekeeper permissions;

    /**
     * Set to true after the first rationale outcome, and never reset afterwards.
     */
    private boolean delivered;

    public interface PermissionCallback
    {
        void onShowRationale(PermissionGatekeeper.PromptCallback callback);

        void onAlreadyPrompted();

        void onDenied(PermissionGatekeeper.SettingsCallback callback);
    }

    public LocationPermissionHelper(final Activity activity)
    {
        super();
        Intrinsics.checkNotNullParameter(activity, "activity");
        List needed;
        // The condition maps to 1 or 0, so the default branch cannot be reached.
        switch ((AndroidVersion.getSdkVersion() >= Build.VERSION_CODES.Q ? 1 : 0))
        {
            case 1:
                needed = CollectionsKt.listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                break;
            case 0:
                needed = CollectionsKt.emptyList();
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        this.permissions = new PermissionGatekeeper(activity, needed);
    }

    public final void onRequestPermissionsResult(int[] grantResults, int requestCode)
    {
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        this.permissions.onRequestPermissionsResult(grantResults, requestCode);
    }

    public final void requestPermissions(final PermissionCallback callback)
    {
        Intrinsics.checkNotNullParameter(callback, "callback");

        // Handles a Rationale outcome. The first time it passes the outcome's user prompt to
        // onShowRationale, and on later calls it reports onAlreadyPrompted. Both paths set
        // delivered, so shouldPrompt returns false from then on.
        final class ResultCallback extends Lambda implements Function1 {
            public final void handleResult(PermissionGatekeeper.Outcome.Rationale result) {
                Intrinsics.checkNotNullParameter(result, "result");
                if (!LocationPermissionHelper.getDelivered(LocationPermissionHelper.this)) {
                    callback.onShowRationale(result.getUserPrompt());
                } else {
                    callback.onAlreadyPrompted();
                }
                LocationPermissionHelper.setDelivered(LocationPermissionHelper.this, true);
            }

            @Override
            public Object invoke(Object o) {
                handleResult((PermissionGatekeeper.Outcome.Rationale) o);
                return Unit.INSTANCE;
            }

            ResultCallback() {
                super(1);
            }
        }

        ResultForwarder forwarder = new ResultForwarder(callback);
        // The denied action, the rationale handler and the blocked-outcome forwarder are passed in
        // that order.
        this.permissions.start(new DeniedCallbackAction(callback), new ResultCallback(), forwarder);
    }

    public final boolean shouldPrompt()
    {
        if (this.delivered) {
            return false;
        } else {
            boolean allGranted = this.permissions.getAllGranted();
            // only every third check may prompt
            boolean isCountOk = AppPreferences.getPromptCount() % 3 == 0;
            // The counter advances even when all permissions are granted. Example: counts 0, 1, 2,
            // 3 allow a prompt at 0 and 3 only. Once delivered is set, the method returns early
            // and the counter stops advancing.
            AppPreferences.incrementPromptCount();
            return !allGranted && isCountOk;
        }
    }


    /**
     * Records in preferences that the prompt was shown, then reports onAlreadyPrompted.
     */
    static final class DeniedCallbackAction extends Lambda implements Function0 {
        final PermissionCallback callback;

        public final void runCallback() {
            AppPreferences.markPromptShown();
            callback.onAlreadyPrompted();
        }

        @Override
        public Object invoke() {
            runCallback();
            return Unit.INSTANCE;
        }

        DeniedCallbackAction(PermissionCallback callback) {
            super(0);
            this.callback = callback;
        }
    }

    /**
     * Passes the Blocked outcome's app-settings callback to onDenied.
     */
    static final class ResultForwarder extends Lambda implements Function1 {
        final PermissionCallback callback;

        public final void forwardDenial(PermissionGatekeeper.Outcome.Blocked result) {
            Intrinsics.checkNotNullParameter(result, "result");
            callback.onDenied(result.getAppSettings());
        }

        @Override
        public Object invoke(Object o) {
            forwardDenial((PermissionGatekeeper.Outcome.Blocked) o);
            return Unit.INSTANCE;
        }

        ResultForwarder(PermissionCallback callback) {
            super(1);
            this.callback = callback;
        }
    }

    /**
     * Static accessors through which the local ResultCallback reads and writes the private flag.
     */
    public static final boolean getDelivered(LocationPermissionHelper helper) {
        return helper.delivered;
    }

    public static final void setDelivered(LocationPermissionHelper helper, boolean value) {
        helper.delivered = value;
    }
}
