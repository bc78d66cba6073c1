/*
 * Links each screen constant to the Activity class stored in its activityClass field; the
 * constants keep their declaration order for ordinal and values().
 */
package app.core;

import com.ixvoza.info.ImprintActivity;
import com.ixvoza.info.InfoActivity;
import com.ixvoza.info.OpenSourceLicensesActivity;
import com.ixvoza.info.TermsOfUseActivity;
import com.ixvoza.permission.DataUsagePermissionsActivity;
import com.ixvoza.permission.NoPermissionsActivity;
import com.ixvoza.permission.TutorialActivity;
import com.ixvoza.questionnaire.QuestionnaireActivity;
import com.ixvoza.speedtest.SpeedTestActivity;
import com.ixvoza.speedtest.SpeedTestResultActivity;
import com.ixvoza.speedtest.history.SpeedTestHistoryActivity;
import com.ixvoza.usage.UsageActivity;

public enum Screen {
    SPEEDTEST(SpeedTestActivity.class),
    SPEEDTEST_RESULT(SpeedTestResultActivity.class),
    SPEEDTEST_HISTORY(SpeedTestHistoryActivity.class),
    USAGE(UsageActivity.class),
    INFO(InfoActivity.class),
    HOW_TO(TermsOfUseActivity.class),
    IMPRINT(ImprintActivity.class),
    OPEN_SOURCE_LICENSES(OpenSourceLicensesActivity.class),
    QUESTIONNAIRE(QuestionnaireActivity.class),
    DATA_USAGE_PERMISSION(DataUsagePermissionsActivity.class),
    TUTORIAL(TutorialActivity.class),
    NO_PERMISSIONS(NoPermissionsActivity.class);

    /**
     * Public and not final, so any code can reassign it. Every later reader of that constant then
     * sees the new class for the rest of the process.
     */
    public Class activityClass;


    Screen(Class activityClass){
        this.activityClass = activityClass;
    }
}
