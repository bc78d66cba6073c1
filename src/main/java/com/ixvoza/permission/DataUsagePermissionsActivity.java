/*
 * Explains why usage access is needed and sends the user to the system usage-access settings. The
 * allow button opens those settings; when the user comes back, onResume sees the access and
 * reports success, while the skip button reports skipped. How a result is handled depends on the
 * launch: a caller using createIntent gets the Result value back through setResult, otherwise the
 * app's main screen is started and the task cleared. A looping icon animation is started in
 * onCreate and its callback is detached in onDestroy.
 */
package com.ixvoza.permission;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.core.app.ActivityCompat;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.ixvoza.gui.BaseAppCompatDialog;

import app.compat.ServiceRegistry;
import app.content.TermsOfUse;
import app.core.Screen;
import app.ui.binding.InfoDialogBinding;
import app.gatekeeper.UsageAccessRequest;
import app.res.DrawableRes;
import util.AppFlags;
import util.MainActivityClass;

import java.util.NoSuchElementException;

public final class DataUsagePermissionsActivity extends BaseAppCompatDialog {

    public static final Companion Companion = new Companion();

    /**
     * Set from the presence of the extra only; its boolean value is not read.
     */
    private boolean launchedOnDemand;

    private AnimatedVectorDrawableCompat animation;

    private InfoDialogBinding binding;
    private final UsageAccessRequest permissionRouter = new UsageAccessRequest(this, DataUsagePermissionsActivity.class, null, 4, null);
    // Restarts the animation half a second after it has finished
    private final Animatable2Compat.AnimationCallback animationCallback = new Animatable2Compat.AnimationCallback() {
        @Override
        public void onAnimationEnd(Drawable drawable) {
            super.onAnimationEnd(drawable);
            View view = binding.iconView;
            // The 500 ms post puts a pause between loops, and the field is read when the post runs
            // rather than captured.
            view.postDelayed(() -> {
                AnimatedVectorDrawableCompat animatedDrawable = animation;
                if (animatedDrawable != null) {
                    animatedDrawable.start();
                }
            }, 500L);
        }
    };

    public enum Result {
        SKIPPED,
        SUCCESS;

        public static final ResultCompanion ResultCompanionInstance = new ResultCompanion();

        public static final Result fromValue(int value) {
            return ResultCompanionInstance.fromValue(value);
        }

        /**
         * Result codes are the ordinals: SKIPPED is 0 and SUCCESS is 1, matching
         * Activity.RESULT_CANCELED and RESULT_FIRST_USER.
         */
        public final int getValue() {
            return ordinal();
        }

        public static final class ResultCompanion {
            private ResultCompanion() {
            }

            /**
             * Linear scan over the two constants; fromValue(1) returns SUCCESS, while any value
             * other than 0 or 1, such as RESULT_OK (-1), throws NoSuchElementException.
             */
            public final Result fromValue(int value) {
                for (Result result : DataUsagePermissionsActivity.Result.values()) {
                    if (result.getValue() == value) {
                        return result;
                    }
                }
                throw new NoSuchElementException("Array contains no element matching the predicate.");
            }
        }
    }

    private final void finishWithResult(Result result) {
        setResult(result.getValue());
        finish();
    }

    private final void openNextScreen() {
        startActivity(new Intent(this, MainActivityClass.get()));
        // Clears every activity in this task's affinity so back does not return to the permission
        // flow.
        ActivityCompat.finishAffinity(this);
    }

    private static final void onSkipClicked(DataUsagePermissionsActivity activity, View view) {
        activity.handleResult(Result.SKIPPED);
    }

    private static final void onAllowClicked(DataUsagePermissionsActivity activity, View view) {
        // Nothing is reported here; the outcome is read in onResume once the user returns from
        // settings.
        activity.permissionRouter.openUsageSettings();
    }

    // Returns to the caller when opened on demand, otherwise continues to the main screen
    private final void handleResult(Result result) {
        if (this.launchedOnDemand) {
            finishWithResult(result);
        } else {
            openNextScreen();
        }
    }

    public static final Intent createIntent(Context context) {
        return Companion.createIntent(context);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        if (ServiceRegistry.Companion.isSdkAtLeast(35)) {
            SystemBarStyle.Companion systemBarStyles = SystemBarStyle.Companion;
            EdgeToEdge.enable(this, systemBarStyles.auto(0, 0), systemBarStyles.auto(0, 0));
        }
        super.onCreate(bundle);
        Intent intent = getIntent();
        // A null intent counts as a normal launch.
        this.launchedOnDemand = intent != null ? intent.hasExtra("EXTRA_LAUNCHED_ON_DEMAND") : false;
        this.binding = InfoDialogBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        this.binding.secondaryButton.setOnClickListener(view -> onSkipClicked(this, view));
        this.binding.primaryButton.setOnClickListener(view -> onAllowClicked(this, view));
        this.binding.infoDialog.setDialogSummary(TermsOfUse.loadAppTermsOfUse(this));
        // create can return null when the resource cannot be loaded, in which case the icon is
        // left empty and no callback is registered.
        AnimatedVectorDrawableCompat animatedDrawable = AnimatedVectorDrawableCompat.create(this, DrawableRes.data_usage_animation);
        this.animation = animatedDrawable;
        if (animatedDrawable != null) {
            animatedDrawable.registerAnimationCallback(this.animationCallback);
            this.binding.iconView.setImageDrawable(animatedDrawable);
            animatedDrawable.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnimatedVectorDrawableCompat animatedDrawable = this.animation;
        if (animatedDrawable != null) {
            animatedDrawable.unregisterAnimationCallback(this.animationCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first resume, so access that is already granted finishes or routes on
        // immediately.
        if (AppFlags.hasUsageAccess()) {
            handleResult(Result.SUCCESS);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final Intent createIntent(Context context) {
            Intent intent = new Intent(context, Screen.DATA_USAGE_PERMISSION.activityClass);
            // This is the extra checked in onCreate; intents built elsewhere without it lead to
            // the main-screen route.
            intent.putExtra("EXTRA_LAUNCHED_ON_DEMAND", true);
            return intent;
        }
    }
}
