/*
 * Requests runtime permissions from a weakly held activity, then relies on the inherited polling
 * job to open the result activity once the predicate, given the activity and the permission list,
 * returns true; by default that means all are granted.
 */
package app.gatekeeper

import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

/**
 * Permission Redirect system for redirecting once permissions are available.
 */
public class PermissionRedirect @JvmOverloads constructor(activity: AppCompatActivity,
                                            resultActivity: Class<*>,
                                            private val permissions: List<String>,
                                            predicate: (Context, List<String>) -> Boolean = AllGranted) :
        ActivityRedirect(activity, resultActivity, { predicate(it, permissions) }) {

    /**
     * Starts the permission request
     */
    public fun requestPermissions(requestCode: Int) {
        // An empty list sends no request and starts no polling job.
        if (permissions.isEmpty()) return
        val activity = activityRef.get()
        // If the activity has already been collected, nothing is requested.
        activity?.let {
            ActivityCompat.requestPermissions(it, permissions.toTypedArray(), requestCode)
            // Polling begins right after the request, so the redirect follows whenever the grants
            // land.
            startWhenReady()
        }
    }

    public companion object {
        // Default predicate: every permission has been granted.
        private val AllGranted: (Context, List<String>) -> Boolean = { context, permissions ->
            permissions.all {
                context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
            }
        }
    }
}
