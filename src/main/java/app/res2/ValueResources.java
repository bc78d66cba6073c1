/*
 * Holds resource ids as public static ints: fourteen literal numbers, plus five layout ids read
 * from R.layout when the class loads.
 */
package app.res2;

import com.appseleration.speedtest.R;

public abstract class ValueResources {

    /**
     * Nothing links these literal values to R, so each one refers to a resource only while R
     * assigns it that same number.
     */
    public static int valueA = 2131624101;
    public static int valueB = 2131624102;
    public static int valueC = 2131624103;
    public static int valueD = 2131624107;
    public static int valueE = 2131624108;
    public static int valueF = 2131624109;
    public static int valueG = 2131624110;
    public static int valueH = 2131624111;
    public static int valueI = 2131624112;
    public static int valueJ = 2131624113;
    public static int valueK = 2131624114;
    public static int valueL = 2131624115;
    public static int valueM = 2131624116;
    public static int valueN = 2131624117;

    // Named fields read by the app; they refer to the app's R.
    public static int questionHeader = R.layout.qnn_question_header;
    public static int seekBarRatingQuestion = R.layout.qnn_seek_bar_rating_question;
    public static int singleSelectAnswer = R.layout.qnn_single_select_answer;
    public static int singleSelectQuestion = R.layout.qnn_single_select_question;
    public static int textQuestion = R.layout.qnn_text_question;
}
