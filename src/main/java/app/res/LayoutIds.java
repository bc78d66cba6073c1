package app.res;

import com.appseleration.speedtest.R;

/**
 * Layout resources of the app, by the name the screens use.
 */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int J = R.layout.list_screen;
    public static final int K = R.layout.speed_test_map;
    public static final int L = R.layout.network_dashboard;
    public static final int activityImprint = R.layout.activity_imprint;
    public static final int activityOpenSourceLicenses = R.layout.activity_open_source_licenses;
    public static final int activity_questionnaire = R.layout.activity_questionnaire;
    public static final int appListEmpty = R.layout.app_list_empty;
    public static final int appUsageRow = R.layout.app_usage_row;
    public static final int bottomAlertView = R.layout.bottom_alert_view;
    public static final int calendarHeader = R.layout.calendar_header;
    public static final int checkBoxList = R.layout.check_box_list;
    public static final int detailRows = R.layout.detail_rows;
    public static final int dialogContent = R.layout.dialog_content;
    public static final int fragment_autotest_statistics_detail = R.layout.fragment_autotest_statistics_detail;
    public static final int fragment_info_dialog = R.layout.fragment_info_dialog;
    public static final int fragment_open_source_content = R.layout.fragment_open_source_content;
    public static final int fragment_open_source_list = R.layout.fragment_open_source_list;
    public static final int frameToolbar = R.layout.frame_toolbar;
    public static final int h = R.layout.detailed_result;
    public static final int i = R.layout.bnetza_result;
    public static final int image = R.layout.image;
    public static final int infoDialog = R.layout.info_dialog;
    public static final int infoDialogText = R.layout.info_dialog_text;
    public static final int infoSettings = R.layout.info_settings;
    public static final int infoToggleView = R.layout.info_toggle_view;
    public static final int k = R.layout.section;
    public static final int l = R.layout.bottom_alert;
    public static final int layoutFrame = R.layout.layout_frame;
    public static final int mainPager = R.layout.main_pager;
    public static final int networkChartsScreen = R.layout.network_charts_screen;
    public static final int open_source_list_item = R.layout.open_source_list_item;
    public static final int progressPanel = R.layout.progress_panel;
    public static final int resultItem = R.layout.result_item;
    public static final int speedPickerDialog = R.layout.speed_picker_dialog;
    public static final int speedRating = R.layout.speed_rating;
    public static final int splashScreen = R.layout.splash_screen;
    public static final int statistics = R.layout.statistics;
    public static final int statisticsCalendar = R.layout.statistics_calendar;
    public static final int statsRow = R.layout.stats_row;
    public static final int toolbar = R.layout.toolbar;
    public static final int toolbarButtons = R.layout.toolbar_buttons;
    public static final int twoButtons = R.layout.two_buttons;
    public static final int weekDays = R.layout.week_days;
}
