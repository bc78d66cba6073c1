package util;

import app.core.Screen;

/**
 * The activity the app starts into after the splash and the permission screens.
 */
public final class MainActivityClass {
    private MainActivityClass() {
    }

    public static Class get() {
        return Screen.SPEEDTEST.activityClass;
    }
}
