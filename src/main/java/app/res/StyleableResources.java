/*
 * Holds styleable data for custom views in the form used with obtainStyledAttributes. Each int[]
 * lists attribute ids, and each int field is a position inside one of those arrays, to be passed
 * to TypedArray getters. One letter-named group is fixed to literals. A named group copies
 * R.styleable when the class loads, so it follows R for the build. All fields are mutable statics,
 * and the arrays are shared objects, so changing an element changes it for every reader.
 */
package app.res;

import com.appseleration.speedtest.R;

public abstract class StyleableResources {

    /**
     * Index values here run from 0 to 4; the largest literal array, styleableLowerM, has five
     * entries. An index only has meaning with the array it belongs to.
     */
    public static int attrUpperA = 2;
    public static int attrUpperC = 0;
    public static int attrUpperD = 1;
    public static int attrLowerB = 0;
    public static int attrLowerC = 1;
    public static int attrLowerD = 2;
    public static int attrLowerF = 0;
    public static int attrLowerG = 1;
    public static int attrLowerI = 0;
    public static int attrLowerJ = 1;
    public static int attrLowerK = 2;
    public static int attrLowerL = 3;
    public static int attrLowerN = 0;
    public static int attrLowerO = 1;
    public static int attrLowerP = 2;
    public static int attrLowerQ = 3;
    public static int attrLowerR = 4;
    public static int attrLowerT = 0;
    public static int attrLowerU = 1;
    public static int attrLowerV = 2;
    public static int attrLowerW = 3;
    public static int attrLowerY = 0;
    public static int attrLowerZ = 1;

    /**
     * Reading a TypedArray obtained with one array using an index meant for another returns a
     * different attribute's value.
     */
    public static int[] styleableUpperB = new int[]{16842927, 2130969618};
    public static int[] styleableLowerA = new int[]{2130969579, 2130969580, 2130969581};
    public static int[] styleableLowerE = new int[]{2130969099, 2130969100};
    public static int[] styleableLowerH = new int[]{2130969153, 2130969154, 2130969155, 2130969156};
    public static int[] styleableLowerM = new int[]{2130969118, 2130969345, 2130969417, 2130969418, 2130969482};
    public static int[] styleableLowerS = new int[]{2130969431, 2130969432, 2130969433, 2130969434};
    public static int[] styleableLowerX = new int[]{2130969499, 2130969500, 2130969501};

    // Named fields read by the app; they refer to the app's R.
    public static int[] FeedbackDayView = R.styleable.FeedbackDayView;
    public static int FeedbackDayView_feedbackBad = R.styleable.FeedbackDayView_feedbackBad;
    public static int FeedbackDayView_feedbackBest = R.styleable.FeedbackDayView_feedbackBest;
    public static int FeedbackDayView_feedbackComparable = R.styleable.FeedbackDayView_feedbackComparable;
    public static int[] InfoDialogView = R.styleable.InfoDialogView;
    public static int InfoDialogView_dialogSummary = R.styleable.InfoDialogView_dialogSummary;
    public static int InfoDialogView_dialogTitle = R.styleable.InfoDialogView_dialogTitle;
    public static int[] InfoToggleView = R.styleable.InfoToggleView;
    public static int InfoToggleView_activeSummary = R.styleable.InfoToggleView_activeSummary;
    public static int InfoToggleView_activeTitle = R.styleable.InfoToggleView_activeTitle;
    public static int InfoToggleView_inactiveSummary = R.styleable.InfoToggleView_inactiveSummary;
    public static int InfoToggleView_inactiveTitle = R.styleable.InfoToggleView_inactiveTitle;
    public static int[] MaterialProgressBar = R.styleable.MaterialProgressBar;
    public static int MaterialProgressBar_backgroundColor = R.styleable.MaterialProgressBar_backgroundColor;
    public static int MaterialProgressBar_innerRadius = R.styleable.MaterialProgressBar_innerRadius;
    public static int MaterialProgressBar_max = R.styleable.MaterialProgressBar_max;
    public static int MaterialProgressBar_progress = R.styleable.MaterialProgressBar_progress;
    public static int MaterialProgressBar_strokeWidth = R.styleable.MaterialProgressBar_strokeWidth;
    public static int[] NetworkHeader = R.styleable.NetworkHeader;
    /**
     * NetworkHeader_dialogSummary and InfoDialogView_dialogSummary share an attribute name but
     * index different arrays, so they can't be swapped.
     */
    public static int NetworkHeader_dialogSummary = R.styleable.NetworkHeader_dialogSummary;
    public static int NetworkHeader_dialogTitle = R.styleable.NetworkHeader_dialogTitle;
    public static int NetworkHeader_image = R.styleable.NetworkHeader_image;
    public static int NetworkHeader_text = R.styleable.NetworkHeader_text;
    public static int[] RatAverageView = R.styleable.RatAverageView;
    public static int RatAverageView_ratColor = R.styleable.RatAverageView_ratColor;
    public static int RatAverageView_ratName = R.styleable.RatAverageView_ratName;
    public static int RatAverageView_ratValue = R.styleable.RatAverageView_ratValue;
    public static int[] ShadowView = R.styleable.ShadowView;
    /**
     * The field name drops the android part of R.styleable.ShadowView_android_gravity. It is the
     * position of the platform gravity attribute within ShadowView.
     */
    public static int ShadowView_gravity = R.styleable.ShadowView_android_gravity;
    public static int ShadowView_shadowColor = R.styleable.ShadowView_shadowColor;
}
