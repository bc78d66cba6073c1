/*
 * Looks up a Display by an int argument.
 */
package platform.api;

import android.view.Display;

public interface DisplayAccess {
    Display getDisplay(int i);
}
