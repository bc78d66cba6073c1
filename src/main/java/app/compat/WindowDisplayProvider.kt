/*
 * Exposes the default Display from the WindowManager, which is fetched once on first use;
 * getDefaultDisplay returns null whenever that manager reference is null.
 */
package app.compat

import android.content.Context
import android.view.Display
import android.view.WindowManager
import platform.api.DefaultDisplayAccess

class WindowDisplayProvider(
    private val context: Context
) : DefaultDisplayAccess {

    private val windowManager: WindowManager? by lazy {
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    override fun getDefaultDisplay(): Display? {
        return windowManager?.defaultDisplay
    }
}
