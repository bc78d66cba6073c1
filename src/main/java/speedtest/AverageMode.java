/*
 * Maps integer codes to averaging modes: each constant keeps its own code, and the static fromCode
 * hands the lookup to one shared Companion instance.
 */
package speedtest;

/**
 * Selects how the measured values are averaged. Code 0 selects the simple average; unknown codes
 * fall back to {@link #SKIP_BEST10_WORST40}.
 */
public enum AverageMode {
    AVERAGE(0),
    SKIP_BEST10_WORST40(1),
    SKIP_BEST10_WORST30(2);

    public static final AverageMode.Companion Companion = new AverageMode.Companion();

    private final int code;

    AverageMode(int code) {
        this.code = code;
    }

    public static final AverageMode fromCode(int code) {
        return Companion.fromCode(code);
    }

    public final int getCode() {
        return code;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Only exactly 0 yields AVERAGE and only exactly 2 yields SKIP_BEST10_WORST30; for example
         * 7 or -1 returns the same mode as 1.
         */
        public final AverageMode fromCode(int code) {
            AverageMode averageMode;
            if (code == 0) {
                averageMode = AverageMode.AVERAGE;
            } else if (code == 1) {
                averageMode = AverageMode.SKIP_BEST10_WORST40;
            } else if (code != 2) {
                averageMode = AverageMode.SKIP_BEST10_WORST40;
            } else {
                averageMode = AverageMode.SKIP_BEST10_WORST30;
            }
            return averageMode;
        }
    }
}
