package app.res;

import com.appseleration.speedtest.R;

/**
 * Array resources of the app.
 */
public final class ArrayIds {

    private ArrayIds() {
    }

    public static final int networkCoverageColors = R.array.network_coverage_colors;
}
