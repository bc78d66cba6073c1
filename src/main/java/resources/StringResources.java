package resources;

import com.appseleration.speedtest.R;

/**
 * Texts of the questionnaire.
 */
public final class StringResources {

    private StringResources() {
    }

    public static final int back = R.string.qnn_back;
    public static final int cancel = R.string.qnn_cancel;
    public static final int finish = R.string.qnn_finish;
    public static final int next = R.string.qnn_next;
}
