package ui;

/**
 * Holder of the call direction used to pick a usage counter.
 */
public final class SpeedTestView {

    private SpeedTestView() {
    }

    /**
     * MT: mobile terminated (incoming), MO: mobile originated (outgoing).
     */
    public enum Direction {
        MT,
        MO
    }
}
