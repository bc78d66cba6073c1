/*
 * Implements NetworkProvider holding a TelecomManager, looked up from the given context on first
 * access.
 */
package app.compat

import android.content.Context
import android.telecom.TelecomManager
import platform.api.NetworkProvider

internal class TelecomManagerProvider(
    private val context: Context
) : NetworkProvider {
    private val telecomManagerLazy = lazy {
        context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
    }
}
