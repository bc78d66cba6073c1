/*
 * Holds view id numbers as public static ints. One block is written as literal numbers; the other
 * is copied from the app's R.id when the class initializes. None of the fields are final, so a
 * write from any code changes the value that every later reader sees.
 */
package app.res2;

import com.appseleration.speedtest.R;

public abstract class IdResources {

    /**
     * Nothing here ties these literal numbers to R. Each one matches a view only while R gives
     * that view the same number.
     */
    public static int resIdA = 2131427447;
    public static int resIdB = 2131427464;
    public static int resIdC = 2131427465;
    public static int resIdD = 2131427520;
    public static int resIdE = 2131427534;
    public static int resIdF = 2131427611;
    public static int resIdG = 2131427706;
    public static int resIdH = 2131427721;
    public static int resIdI = 2131427789;
    public static int resIdJ = 2131427845;
    public static int resIdK = 2131427870;
    public static int resIdL = 2131427879;
    public static int resIdM = 2131427880;
    public static int resIdN = 2131427881;
    public static int resIdO = 2131427883;
    public static int resIdP = 2131427884;
    public static int resIdQ = 2131427885;
    public static int resIdR = 2131427886;
    public static int resIdS = 2131427898;
    public static int resIdT = 2131427899;
    public static int resIdU = 2131427901;

    public static int resIdV = 2131427902;
    public static int resIdW = 2131427909;
    public static int resIdX = 2131427946;
    public static int resIdY = 2131427947;
    public static int resIdZ = 2131427948;

    /**
     * The Alt fields continue the same literal list after resIdZ and follow the same rule.
     */
    public static int resIdAltA = 2131427950;
    public static int resIdAltB = 2131427951;
    public static int resIdAltC = 2131427952;
    public static int resIdAltD = 2131427953;
    public static int resIdAltE = 2131427972;
    public static int resIdAltF = 2131428046;
    public static int resIdAltG = 2131428108;
    public static int resIdAltH = 2131428111;

    // Named fields read by the app; they refer to the app's R.
    public static int abortCheckbox = R.id.abort_checkbox;
    public static int answerCheckbox = R.id.answer_checkbox;
    public static int answerEditText = R.id.answer_edit_text;
    public static int answerList = R.id.answer_list;
    public static int answerRadioButton = R.id.answer_radio_button;
    public static int answerText = R.id.answer_text;
    public static int labelMax = R.id.label_max;
    public static int labelMin = R.id.label_min;
    public static int nextButton = R.id.next_button;
    public static int previousButton = R.id.previous_button;
    public static int progressBar = R.id.progress_bar;
    public static int questionStub = R.id.question_stub;
    public static int questionnairePager = R.id.questionnaire_pager;
    public static int ratingBar = R.id.rating_bar;
    public static int ratingButtons = R.id.rating_buttons;
    public static int ratingHint = R.id.rating_hint;
    public static int ratingSeekBar = R.id.rating_seek_bar;
    public static int ratingStub = R.id.rating_stub;
    public static int ratingText = R.id.rating_text;
    public static int ratingValue = R.id.rating_value;
}
