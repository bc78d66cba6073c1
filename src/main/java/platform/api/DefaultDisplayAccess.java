/*
 * Gives access to the default Display.
 */
package platform.api;

import android.view.Display;

public interface DefaultDisplayAccess {
    Display getDefaultDisplay();
}
