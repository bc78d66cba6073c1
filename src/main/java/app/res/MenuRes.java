package app.res;

import com.appseleration.speedtest.R;

/**
 * Menu resources of the app.
 */
public final class MenuRes {

    private MenuRes() {
    }

    public static final int menuResultsOverlay = R.menu.menu_results_overlay;
    public static final int usageMenu = R.menu.usage_menu;
}
