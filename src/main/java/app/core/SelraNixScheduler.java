/*
 * Keeps one periodic background job, named ZERO_RATING_WORK and running SelraNixCheckWorker, in
 * step with the current SelraNixSettings mode. scheduleWork enqueues the job every seven days when
 * the mode is AUTO and cancels it otherwise. Calling it after each mode change therefore leaves
 * WorkManager matching the setting.
 */
package app.core;

import android.content.Context;

import app.selranix.SelraNixSettings;
import com.ixvoza.selranix.SelraNixCheckWorker;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class SelraNixScheduler {
    private final WorkManager workManager;

    public SelraNixScheduler(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // WorkManager.getInstance returns the process-wide instance, so schedulers built from
        // different Contexts share one queue.
        WorkManager workManager = WorkManager.getInstance(context);
        Intrinsics.checkNotNullExpressionValue(workManager, "getInstance(...)");
        this.workManager = workManager;
    }

    public final void cancelWork() {
        // The name must match the one enqueued in scheduleWork; cancelling a name that has no work
        // does nothing.
        this.workManager.cancelUniqueWork("ZERO_RATING_WORK");
    }

    public final void scheduleWork() {
        // Any mode other than AUTO skips the enqueue and falls through to cancelWork below.
        if (SelraNixSettings.INSTANCE.getMode() == SelraNixSettings.SelraNixMode.AUTO) {
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresBatteryNotLow(true).build();
            Intrinsics.checkNotNullExpressionValue(constraints, "build(...)");
            WorkRequest workRequest = ((PeriodicWorkRequest.Builder) new PeriodicWorkRequest.Builder(SelraNixCheckWorker.class, 7L, TimeUnit.DAYS).setConstraints(constraints)).build();
            Intrinsics.checkNotNullExpressionValue(workRequest, "build(...)");
            // REPLACE swaps out existing work with this name, so each call restarts the seven-day
            // period. The work runs only while a network is connected and the battery is not low.
            this.workManager.enqueueUniquePeriodicWork("ZERO_RATING_WORK", ExistingPeriodicWorkPolicy.REPLACE, (PeriodicWorkRequest) workRequest);
            return;
        }
        cancelWork();
    }
}
