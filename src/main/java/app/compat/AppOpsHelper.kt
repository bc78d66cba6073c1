package app.compat

import android.app.AppOpsManager
import android.content.Context
import platform.api.ValueLookup

/**
 * Thin wrapper around the platform [AppOpsManager] system service, used to query the mode of
 * a given app operation (identified by its string op name, uid and package name).
 *
 * The manager is resolved lazily (on the first query, not at construction) from the [Context].
 */
class AppOpsHelper(private val context: Context) : ValueLookup {

    private val appOpsManager: AppOpsManager? by lazy {
        context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    }

    /** Returns the mode of the given app operation for the uid and package, or MODE_DEFAULT without a manager. */
    @Suppress("DEPRECATION")
    override fun lookupInt(op: String, uid: Int, packageName: String): Int {
        return appOpsManager?.checkOpNoThrow(op, uid, packageName) ?: AppOpsManager.MODE_DEFAULT
    }

}
