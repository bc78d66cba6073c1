package resources;

import com.appseleration.speedtest.R;

/**
 * Layouts of the questionnaire.
 */
public final class LayoutResources {

    private LayoutResources() {
    }

    public static final int answerListHeader = R.layout.qnn_answer_list_header;
    public static final int baseQuestion = R.layout.qnn_base_question;
    public static final int multiSelectAnswer = R.layout.qnn_multi_select_answer;
    public static final int multiSelectQuestion = R.layout.qnn_multi_select_question;
    public static final int questionnaire = R.layout.qnn_questionnaire;
    public static final int ratingBarLayout = R.layout.qnn_rating_bar_layout;
    public static final int ratingQuestion = R.layout.qnn_rating_question;
    public static final int ratingViewLayout = R.layout.qnn_rating_view_layout;
}
