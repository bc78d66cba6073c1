/*
 * Exposes a Display by id from the DisplayManager, which is fetched once on first use; getDisplay
 * returns null whenever that manager reference is null.
 */
package app.compat

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import platform.api.DisplayAccess

class DisplayManagerProvider(
    private val context: Context
) : DisplayAccess {

    private val displayManager: DisplayManager? by lazy {
        context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    override fun getDisplay(displayId: Int): Display? {
        return displayManager?.getDisplay(displayId)
    }
}
