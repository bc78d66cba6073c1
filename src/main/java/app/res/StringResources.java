/*
 * Holds Android string resource ids as public static int fields in two groups. The letter-named
 * fields are fixed to integer literals. The named fields are copied from the app's R.string when
 * the class is initialised, so they follow R for the build they were compiled with. None of the
 * fields is final, so any code can reassign them, and readers get the last value stored.
 */
package app.res;

import com.appseleration.speedtest.R;

public abstract class StringResources {

    /**
     * Uppercase letter Resources
     */
    public static int resUpperA = 2131951893;
    public static int resUpperB = 2131951894;
    public static int resUpperC = 2131951895;
    public static int resUpperD = 2131951901;
    public static int resUpperE = 2131951907;
    public static int resUpperF = 2131951908;
    public static int resUpperG = 2131951909;
    public static int resUpperH = 2131951922;
    public static int resUpperI = 2131951923;
    public static int resUpperJ = 2131951926;
    public static int resUpperK = 2131951929;
    public static int resUpperL = 2131951930;
    public static int resUpperM = 2131951931;
    public static int resUpperN = 2131951932;
    public static int resUpperO = 2131951935;
    public static int resUpperP = 2131951936;
    public static int resUpperQ = 2131951939;
    public static int resUpperR = 2131951943;
    public static int resUpperS = 2131951945;
    public static int resUpperT = 2131951946;
    public static int resUpperU = 2131951949;
    public static int resUpperV = 2131951950;
    public static int resUpperW = 2131951951;
    public static int resUpperX = 2131951952;
    public static int resUpperY = 2131951953;
    public static int resUpperZ = 2131951954;
    /**
     * Fields with a digit suffix, such as resUpperA0 and resUpperA1, are separate fields with
     * their own values, not aliases of resUpperA.
     */
    public static int resUpperA0 = 2131952008;
    public static int resUpperA1 = 2131952107;
    public static int resUpperB0 = 2131952010;
    public static int resUpperB1 = 2131952108;
    public static int resUpperC0 = 2131952011;
    public static int resUpperC1 = 2131952109;
    public static int resUpperD0 = 2131952012;
    public static int resUpperD1 = 2131952110;
    public static int resUpperE0 = 2131952013;
    public static int resUpperE1 = 2131952111;
    public static int resUpperF0 = 2131952014;
    public static int resUpperF1 = 2131952114;
    public static int resUpperG0 = 2131952015;
    public static int resUpperG1 = 2131952116;
    public static int resUpperH0 = 2131952016;
    public static int resUpperI0 = 2131952017;
    public static int resUpperJ0 = 2131952018;
    public static int resUpperK0 = 2131952019;
    public static int resUpperL0 = 2131952020;
    public static int resUpperM0 = 2131952021;
    public static int resUpperN0 = 2131952022;
    public static int resUpperO0 = 2131952023;
    public static int resUpperP0 = 2131952024;
    public static int resUpperQ0 = 2131952025;
    public static int resUpperR0 = 2131952027;
    public static int resUpperS0 = 2131952028;
    public static int resUpperT0 = 2131952029;
    public static int resUpperU0 = 2131952030;
    public static int resUpperV0 = 2131952035;
    public static int resUpperW0 = 2131952036;
    public static int resUpperX0 = 2131952041;
    public static int resUpperY0 = 2131952042;
    public static int resUpperZ0 = 2131952055;

    /**
     * Lowercase letter Resources
     */
    public static int resLowerA = 2131951796;
    public static int resLowerB = 2131951797;
    public static int resLowerC = 2131951822;
    public static int resLowerD = 2131951825;
    public static int resLowerE = 2131951826;
    public static int resLowerF = 2131951828;
    public static int resLowerG = 2131951829;
    public static int resLowerH = 2131951830;
    public static int resLowerI = 2131951831;
    public static int resLowerJ = 2131951845;
    public static int resLowerK = 2131951846;
    public static int resLowerL = 2131951856;
    public static int resLowerM = 2131951858;
    public static int resLowerN = 2131951859;
    public static int resLowerO = 2131951861;
    public static int resLowerP = 2131951862;
    public static int resLowerQ = 2131951863;
    public static int resLowerR = 2131951864;
    public static int resLowerS = 2131951865;
    public static int resLowerT = 2131951866;
    public static int resLowerU = 2131951867;
    public static int resLowerV = 2131951869;
    public static int resLowerW = 2131951871;
    public static int resLowerX = 2131951875;
    public static int resLowerY = 2131951877;
    public static int resLowerZ = 2131951880;
    /**
     * As in the uppercase group, the 0 and 1 variants hold values different from each other and
     * from the unsuffixed field.
     */
    public static int resLowerA0 = 2131951955;
    public static int resLowerA1 = 2131952066;
    public static int resLowerB0 = 2131951956;
    public static int resLowerB1 = 2131952068;
    public static int resLowerC0 = 2131951957;
    public static int resLowerC1 = 2131952070;
    public static int resLowerD0 = 2131951958;
    public static int resLowerD1 = 2131952081;
    public static int resLowerE0 = 2131951959;
    public static int resLowerE1 = 2131952082;
    public static int resLowerF0 = 2131951960;
    public static int resLowerF1 = 2131952083;
    public static int resLowerG0 = 2131951962;
    public static int resLowerG1 = 2131952086;
    public static int resLowerH0 = 2131951963;
    public static int resLowerH1 = 2131952087;
    public static int resLowerI0 = 2131951967;
    public static int resLowerI1 = 2131952088;
    public static int resLowerJ0 = 2131951968;
    public static int resLowerJ1 = 2131952089;
    public static int resLowerK0 = 2131951972;
    public static int resLowerK1 = 2131952091;
    public static int resLowerL0 = 2131951975;
    public static int resLowerL1 = 2131952092;
    public static int resLowerM0 = 2131951976;
    public static int resLowerM1 = 2131952093;
    public static int resLowerN0 = 2131951977;
    public static int resLowerN1 = 2131952094;
    public static int resLowerO0 = 2131951988;
    public static int resLowerO1 = 2131952095;
    public static int resLowerP0 = 2131951989;
    public static int resLowerP1 = 2131952096;
    public static int resLowerQ0 = 2131951990;
    public static int resLowerQ1 = 2131952097;
    public static int resLowerR0 = 2131951991;
    public static int resLowerR1 = 2131952098;
    public static int resLowerS0 = 2131951993;
    public static int resLowerS1 = 2131952099;
    public static int resLowerT0 = 2131951998;
    public static int resLowerT1 = 2131952100;
    public static int resLowerU0 = 2131951999;
    public static int resLowerU1 = 2131952101;
    public static int resLowerV0 = 2131952000;
    public static int resLowerV1 = 2131952102;
    public static int resLowerW0 = 2131952001;
    public static int resLowerW1 = 2131952103;
    public static int resLowerX0 = 2131952002;
    public static int resLowerX1 = 2131952104;
    public static int resLowerY0 = 2131952004;
    public static int resLowerY1 = 2131952105;
    public static int resLowerZ0 = 2131952005;
    public static int resLowerZ1 = 2131952106;

    // Named fields read by the app; they refer to the app's R.
    public static int actionTitleEmpty = R.string.action_title_empty;
    public static int airplaneMode = R.string.airplane_mode;
    public static int alertDismiss = R.string.alert_dismiss;
    public static int alertTitle = R.string.alert_title;
    public static int band5GhzUnsupported = R.string.band5_ghz_unsupported;
    public static int bandNoData = R.string.band_no_data;
    public static int bg_location_hint = R.string.bg_location_hint;
    public static int bg_location_hint_with_label = R.string.bg_location_hint_with_label;
    public static int callDurationTitle = R.string.call_duration_title;
    public static int cancel = R.string.cancel;
    public static int cancelledErrorMessage = R.string.cancelled_error_message;
    public static int channelInfoMissing = R.string.channel_info_missing;
    public static int channelSpeedFormat = R.string.channel_speed_format;
    public static int channelWidthSpeedFormat = R.string.channel_width_speed_format;
    public static int close = R.string.close;
    public static int confirm = R.string.confirm;
    public static int dataTab = R.string.data_tab;
    public static int dataUsageLabel = R.string.data_usage_label;
    public static int dataUsageTitle = R.string.data_usage_title;
    public static int decline = R.string.decline;
    public static int dialogButton = R.string.dialog_button;
    public static int dialogCancel = R.string.dialog_cancel;
    public static int dialogClose = R.string.dialog_close;
    public static int dialogNo = R.string.dialog_no;
    public static int dialogOk = R.string.dialog_ok;
    public static int dialogYes = R.string.dialog_yes;
    public static int dialog_summary = R.string.dialog_summary;
    public static int downloadSpeed = R.string.download_speed;
    public static int downloadSpeedWithPercent = R.string.download_speed_with_percent;
    public static int errorTitle = R.string.error_title;
    public static int feedbackTextBad = R.string.feedback_text_bad;
    public static int feedbackTextBest = R.string.feedback_text_best;
    public static int feedbackTextNeutral = R.string.feedback_text_neutral;
    public static int fixedLineDialogTitle = R.string.fixed_line_dialog_title;
    public static int helpFifthTerm = R.string.help_fifth_term;
    public static int helpFifthTermText = R.string.help_fifth_term_text;
    public static int helpFirstTerm = R.string.help_first_term;
    public static int helpFirstTermText = R.string.help_first_term_text;
    public static int helpFourthTerm = R.string.help_fourth_term;
    public static int helpFourthTermText = R.string.help_fourth_term_text;
    public static int helpIntro = R.string.help_intro;
    public static int helpIntroDetails = R.string.help_intro_details;
    public static int helpLink = R.string.help_link;
    public static int helpOutro = R.string.help_outro;
    public static int helpSecondTerm = R.string.help_second_term;
    public static int helpSecondTermText = R.string.help_second_term_text;
    public static int helpThirdTerm = R.string.help_third_term;
    public static int helpThirdTermText = R.string.help_third_term_text;
    public static int helpTitle = R.string.help_title;
    public static int inRoamingMessage = R.string.in_roaming_message;
    public static int infoDialogMessage = R.string.info_dialog_message;
    /**
     * infoDialogTitle and info_dialog_title both copy R.string.info_dialog_title. They start
     * equal, but each can be reassigned on its own.
     */
    public static int infoDialogTitle = R.string.info_dialog_title;
    public static int infoTitle = R.string.info_title;
    /**
     * Same source value as infoDialogTitle.
     */
    public static int info_dialog_title = R.string.info_dialog_title;
    public static int interferenceLabel = R.string.interference_label;
    public static int labelLte = R.string.label_lte;
    public static int labelLteCa = R.string.label_lte_ca;
    public static int labelNr = R.string.label_nr;
    public static int labelNrNotRestricted = R.string.label_nr_not_restricted;
    public static int labelNrNsa = R.string.label_nr_nsa;
    public static int labelUnknownApp = R.string.label_unknown_app;
    public static int latitudeFormat = R.string.latitude_format;
    public static int leaveTestMessage = R.string.leave_test_message;
    public static int leaveTestTitle = R.string.leave_test_title;
    public static int lineSpeedDialogText = R.string.line_speed_dialog_text;
    public static int lineSpeedHint = R.string.line_speed_hint;
    public static int lineSpeedMessage = R.string.line_speed_message;
    public static int lineSpeedTitle = R.string.line_speed_title;
    public static int locationModeOff = R.string.location_mode_off;
    public static int longitudeFormat = R.string.longitude_format;
    public static int network_type_mobile = R.string.network_type_mobile;
    public static int network_type_wifi = R.string.network_type_wifi;
    public static int noSignal = R.string.no_signal;
    public static int noValue = R.string.no_value;
    public static int notStartedErrorMessage = R.string.not_started_error_message;
    public static int noticeMessage = R.string.notice_message;
    public static int noticeTitle = R.string.notice_title;
    public static int notificationChannel = R.string.notification_channel;
    public static int nrConnected = R.string.nr_connected;
    public static int nrDisconnected = R.string.nr_disconnected;
    public static int ok = R.string.ok;
    public static int openSettings = R.string.open_settings;
    public static int permission_rationale = R.string.permission_rationale;
    public static int pingUnavailable = R.string.ping_unavailable;
    public static int powerSavingMode = R.string.power_saving_mode;
    public static int protectedAppsMessage = R.string.protected_apps_message;
    public static int questionnaireNotification = R.string.questionnaire_notification;
    public static int rat2gName = R.string.rat2g_name;
    public static int rat3gName = R.string.rat3g_name;
    public static int rat4gName = R.string.rat4g_name;
    public static int rat5gName = R.string.rat5g_name;
    public static int ratInfoText = R.string.rat_info_text;
    public static int ratInfoTitle = R.string.rat_info_title;
    public static int ratNameOther = R.string.rat_name_other;
    public static int ratNameWifi = R.string.rat_name_wifi;
    public static int resetConfirm = R.string.reset_confirm;
    public static int resetMessage = R.string.reset_message;
    public static int resetTitle = R.string.reset_title;
    public static int resultTitle = R.string.result_title;
    public static int resultTitleCompleteSuffix = R.string.result_title_complete_suffix;
    public static int rssiFormat = R.string.rssi_format;
    public static int serverLevelLabel = R.string.server_level_label;
    public static int serverNotAvailableMessage = R.string.server_not_available_message;
    public static int signalStrengthFormat = R.string.signal_strength_format;
    public static int signalStrengthUnknown = R.string.signal_strength_unknown;
    public static int speedPickerTitle = R.string.speed_picker_title;
    public static int speedUnit = R.string.speed_unit;
    public static int ssidFormat = R.string.ssid_format;
    public static int ssidSuffix = R.string.ssid_suffix;
    public static int startupSettingsMessage = R.string.startup_settings_message;
    public static int tariffMaximumLabel = R.string.tariff_maximum_label;
    public static int tipUnavailable = R.string.tip_unavailable;
    public static int topAppsTitle = R.string.top_apps_title;
    public static int unitGbps = R.string.unit_gbps;
    public static int unitMbps = R.string.unit_mbps;
    public static int uploadSpeed = R.string.upload_speed;
    public static int uploadSpeedWithPercent = R.string.upload_speed_with_percent;
    public static int usageAccessInfoFormat = R.string.usage_access_info_format;
    public static int usageAccessInfoLink = R.string.usage_access_info_link;
    public static int usageReset = R.string.usage_reset;
    public static int wifiChannelHintMultiple = R.string.wifi_channel_hint_multiple;
    public static int wifiChannelHintSingle = R.string.wifi_channel_hint_single;
    public static int wifiDisabled = R.string.wifi_disabled;
    public static int wifiNotConnected = R.string.wifi_not_connected;
    public static int wifiTab = R.string.wifi_tab;
    public static int wifiTip1 = R.string.wifi_tip1;
    public static int wifiTip2 = R.string.wifi_tip2;
    public static int wifiTip3 = R.string.wifi_tip3;
    public static int wifiTip4 = R.string.wifi_tip4;
    public static int wifiTip5 = R.string.wifi_tip5;
    public static int wifiTip6 = R.string.wifi_tip6;
    public static int wifiTipFast1 = R.string.wifi_tip_fast1;
    public static int wifiTipFast2 = R.string.wifi_tip_fast2;
    /**
     * No field initializer reads another field, so the order of declarations doesn't affect any
     * value.
     */
    public static int wifiTipVeryFast = R.string.wifi_tip_very_fast;
}
