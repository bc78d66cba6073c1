package app.gatekeeper

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * ActivityRedirect class that simply redirects the caller based on an activity check
 */
public abstract class ActivityRedirect constructor(activity: AppCompatActivity,
                                                 private val targetActivity: Class<*>,
                                                 public val predicate: (AppCompatActivity) -> Boolean) {

    /**
     * Held weakly so a pending redirect does not keep a finished activity alive. If it has been
     * cleared, startWhenReady starts nothing.
     */
    public val activityRef: WeakReference<AppCompatActivity> = WeakReference<AppCompatActivity>(activity)

    /**
     * Starts a job that checks the predicate every 400 MS and redirects to the target activity once ready.
     */
    protected fun startWhenReady() {
        val activity = activityRef.get() ?: return
        activity.lifecycleScope.launch {
            // Runs in the activity's lifecycle scope, so polling stops when the activity is
            // destroyed.
            while (!predicate(activity)) {
                delay(400)
            }
            activity.startActivity(Intent(activity, targetActivity).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            })
        }
    }

    public companion object
}
