package resources;

import com.appseleration.speedtest.R;

/**
 * Styles of the questionnaire.
 */
public final class StyleResources {

    private StyleResources() {
    }

    public static final int dialogTheme = R.style.QuestionnaireDialogTheme;
}
