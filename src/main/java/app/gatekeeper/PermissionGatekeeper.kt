package app.gatekeeper

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import kotlin.random.Random
import kotlin.random.nextInt

@Suppress("MemberVisibilityCanBePrivate")
/**
 * Utility for managing runtime permissions
 */
public class PermissionGatekeeper @JvmOverloads constructor(private val activity: Activity,
                                  private val requiredPermissions: List<String> = listOf(),
                                  private val optionalPermissions: List<String> = listOf()) {

    /**
     * An interface to handle the various results from a permission request.
     */
    public interface ResultListener {
        /**
         * Called when all permissions are granted. Either previously granted or recently approved.
         */
        fun onGranted()

        /**
         * Called when a rationale is required to display information to the user.
         * Generally you should provide the [Outcome.Rationale.userPrompt] in response to user action dismissing this request.
         */
        fun onRationale(result: Outcome.Rationale)

        /**
         * Called if runtime permissions can not be accepted.
         * Provided [Outcome.Blocked.appSettings] can be used to redirect the user to allow permissions manually.
         */
        fun onDenied(result: Outcome.Blocked)
    }

    /**
     * Informs the result of checking for ability to accept permissions
     */
    public sealed class Outcome {
        /**
         * Represents a situation where runtime permissions can be prompted.
         * The caller should honour Android design requirements for presenting these results.
         */
        public class Rationale constructor(
                public val userPrompt: PromptCallback,
                public val permissionsForRationale: List<String>) : Outcome()

        /**
         * Represents a situation where runtime permissions can not be prompted
         * and have to be granted from the app settings.
         */
        public class Blocked constructor(
                public val appSettings: SettingsCallback,
                public val blockedPermissions: List<String>) : Outcome()
    }

    /**
     * An interface to request the prompt for runtime permissions
     */
    public interface PromptCallback {
        /**
         * Prompt runtime permission for any required permissions (and optional permissions)
         */
        fun prompt()
    }

    /**
     * An interface to redirect the user to App Settings
     */
    public interface SettingsCallback {
        /**
         *  Launches the appliction settings screen for this App
         */
        fun openSettings()
    }

    private var listener: ResultListener? = null
    /**
     * Set while a system request is outstanding. requestPermissions refuses to send another until
     * onRequestPermissionsResult clears it.
     */
    private var awaitingResult: Boolean = false

    /**
     * Drawn per instance from 0..10000 inclusive. A result carrying any other code is never
     * reported as granted.
     */
    private val requestCode = Random.nextInt(0..10000)

    /**
     * Opens this app's details page in system settings, where permissions that can no longer be
     * prompted for can still be granted by the user.
     */
    private val settingsRedirect = object: SettingsCallback {
        override fun openSettings() {
            val builder = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", activity.packageName, null)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(builder)
        }
    }

    public val allGranted: Boolean
        get() {
            // The early return is needed because reduce throws on an empty list. No required
            // permissions counts as granted.
            if (requiredPermissions.isEmpty()) return true
            // True only when every required permission is granted. Optional permissions never
            // affect this.
            return requiredPermissions
                    .map { isGranted(it) }
                    .reduce { all, isGranted -> all && isGranted }
        }

    private val promptCallback: PromptCallback = object : PromptCallback {
        override fun prompt() {
            requestMissingPermissions()
        }
    }

    // True when any required permission needs a rationale before it is requested.
    private val needsRationale: Boolean
        get() = requiredPermissionsNeedingRationale.any()

    /**
     * Sets the listener that receives the outcome of permission checks.
     */
    public fun setCallbacks(onGranted: () -> Unit,
                            onExplain: (Outcome.Rationale) -> Unit,
                            onError: (Outcome.Blocked) -> Unit) {
        listener = object : ResultListener {
            override fun onGranted() {
                onGranted.invoke()
            }

            override fun onRationale(result: Outcome.Rationale) {
                onExplain(result)
            }

            override fun onDenied(result: Outcome.Blocked) {
                onError(result)
            }
        }
    }

    /**
     * Forward this to process the system result and report the outcome.
     */
    public fun onRequestPermissionsResult(grantResults: IntArray, requestCode: Int) {
        // We now have a valid response no need to flag anything.
        awaitingResult = false
        if (grantResults.isEmpty()) {
            listener?.onDenied(Outcome.Blocked(settingsRedirect, missingPermissions))
            return
        }
        // awaitingResult is already cleared, so a listener reacting here can prompt again. A
        // foreign request code or any missing required permission gives a rationale when one is
        // due, otherwise a block listing every missing required and optional permission.
        if (requestCode != this.requestCode || !allGranted) {
            // We need to invoke a rationale to present to user.
            if (needsRationale) {
                listener?.onRationale(Outcome.Rationale(promptCallback, requiredPermissionsNeedingRationale))
            } else {
                listener?.onDenied(Outcome.Blocked(settingsRedirect, missingPermissions))
            }
        } else {
            // Successfully granted permissions.
            listener?.onGranted()
        }
    }

    /**
     * Prompts the user to grant all the required and optional permissions
     */
    public fun requestMissingPermissions() {
        // Optional permissions are asked for in the same system dialog, but a denial of them still
        // counts as granted.
        requestPermissions(requiredPermissions + optionalPermissions)
    }

    /**
     * Checks if all the required permissions are in place.
     * ResultListener callbacks are invoked as needed to prompt the user.
     */
    public fun checkAndRequest() {
        // Order matters: already granted wins, then a due rationale, and only otherwise is the
        // system dialog shown directly.
        if (allGranted) {
            listener?.onGranted() // Permissions already granted - all good.
        } else {
            if (needsRationale) {
                // Prompt with rationale to the user.
                listener?.onRationale(Outcome.Rationale(promptCallback, requiredPermissionsNeedingRationale))
            } else {
                requestMissingPermissions()
            }
        }
    }

    /**
     * Sets the ResultsListener and checks permissions - calling those functions as required.
     */
    public fun start(onGranted: () -> Unit,
                     onExplain: (Outcome.Rationale) -> Unit,
                     onError: (Outcome.Blocked) -> Unit) {
        // Callbacks are set before checking, since checkAndRequest may report at once. Without a
        // listener, outcomes are dropped.
        setCallbacks(onGranted, onExplain, onError)
        checkAndRequest()
    }

    /**
     * Gets the required permissions for which a rationale should be shown
     */
    private val requiredPermissionsNeedingRationale: List<String>
        get() {
            // Recomputed on every read, because the rationale answer changes after the user denies
            // a permission.
            val permissions = mutableListOf<String>()
            for (permission in requiredPermissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    permissions.add(permission)
                }
            }
            return permissions
        }

    private fun requestPermissions(permissions: List<String>) {
        // A second call while a result is pending is logged and dropped, not queued.
        if (awaitingResult) {
            Log.w("Gatekeeper", "promptUserToGrantPermissions: called repeatedly without receiving result of previous request")
            return
        }
        // An empty list sends no request and leaves awaitingResult unset.
        if (!permissions.isEmpty()) {
            // requires User to grant All permissions or explicitly deny at least one.
            ActivityCompat.requestPermissions(activity, allowedPermissions(permissions).toTypedArray(), requestCode)
            awaitingResult = true
        }
    }

    /**
     * Recomputed on every read. It includes optional permissions, so the blocked outcome lists
     * everything still ungranted.
     */
    private val missingPermissions: List<String>
        get() = (requiredPermissions + optionalPermissions).filter { !isGranted(it) }

    private fun isGranted(permission: String): Boolean =
            ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Background location was added in Q, so it is always removed below Q. From R with a target of
     * R or higher, it is removed when foreground location is in the same request. Example: [FINE,
     * BACKGROUND] becomes [FINE].
     */
    private fun allowedPermissions(permissions: List<String>): List<String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && ActivityExtKt.targetSdk(activity) >= Build.VERSION_CODES.R) {
                if (permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
                        || permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Background location is left out of a request that asks for location.
                    return permissions.filter { !it.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION) }
                }
            }
            permissions
        } else {
            permissions.filter { !it.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION) }
        }
    }
}
