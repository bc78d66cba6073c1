/*
 * Reports whether the calling thread runs the main looper.
 */
package app.util;

import android.os.Looper;

public abstract class ThreadUtils {
    public static final boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
