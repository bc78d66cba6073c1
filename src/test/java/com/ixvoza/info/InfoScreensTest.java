package com.ixvoza.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import app.core.Screen;
import app.res.StringResources;
import app.res.ViewIds;
import app.results.TestResult;
import app.store.AppPrefs;

import com.appseleration.speedtest.R;
import com.ixvoza.gui.StatisticsCalendarView;
import com.ixvoza.questionnaireLib.Surveys;
import com.ixvoza.start.StartRunner;
import com.tm.monitoring.RoMonitor;

import io.noties.markwon.core.spans.HeadingSpan;
import io.noties.markwon.core.spans.StrongEmphasisSpan;

import ixnebex.IxneBexContext;

import lifecycle.LifecycleStateMachine;

import settings.NetworkStateObservable;

import speedtest.TestType;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.security.Security;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

/**
 * The info screens as the app runs them: the Info screen with its monitoring and survey switches,
 * and the how-to, imprint, open-source licence and auto-test statistics screens it leads to.
 */
@RunWith(InfoScreensTest.Host.class)
public class InfoScreensTest {

    @Before
    public void grantAllRequested() throws Exception {
        // BasePermissionActivity closes a screen while a runtime permission is missing.
        Application app = RuntimeEnvironment.getApplication();
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions;
        shadowOf(app).grantPermissions(requested);
        // A device names the subtype of its mobile network; Robolectric's default network has none.
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true,
                NetworkInfo.State.CONNECTED);
        lte.setSubtype(TelephonyManager.NETWORK_TYPE_LTE, "LTE");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(lte);
    }

    /** Screens opened by the test; closed after it, as the app's statics outlive a test. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() throws Exception {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Android runs each test's app in a new process; here the monitoring SDK's singleton would
        // carry the last test's context and state into the next test's Application: it is
        // stopped and dropped, and the next test starts with monitoring off (the stored choice
        // outlives the test too).
        if (RoMonitor.getStateMachine() != null && RoMonitor.getStateMachine().isActive()) {
            IxneBexContext.companion.stopMonitoring(NetworkStateObservable.getInstance());
            for (int i = 0; i < 400 && RoMonitor.getStateMachine().isActive(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        AppPrefs.setOptInOut(0);
        Field monitor = RoMonitor.class.getDeclaredField("instance");
        monitor.setAccessible(true);
        monitor.set(null, null);
    }

    private <T extends Activity> T open(Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static boolean isOn(View toggleRow) {
        return ((CompoundButton) toggleRow.findViewById(ViewIds.infoToggleSwitch)).isChecked();
    }

    private static String title(View toggleRow) {
        return ((TextView) toggleRow.findViewById(ViewIds.infoToggleTitle)).getText().toString();
    }

    /** Clicks the consent dialog's button {@code id} once it is checked to be on screen with {@code label}. */
    private static void clickConsentButton(InfoActivity info, int id, int label) {
        View button = ((InfoDialogFragment2) info.getSupportFragmentManager().findFragmentByTag("terms"))
                .requireView().findViewById(id);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        assertEquals(info.getString(label), ((TextView) button).getText().toString());
        assertTrue("on screen", button.getHeight() > 0
                && at[1] + button.getHeight() <= info.getWindow().getDecorView().getHeight());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void infoScreen_opens() {
        InfoActivity info = open(InfoActivity.class);

        assertFalse(info.isFinishing());
        assertEquals(Screen.INFO, info.getSelectedItem());
        assertEquals(View.VISIBLE, info.viewBinding.secondToggle.getVisibility());
    }

    @Test
    public void monitoringSwitchOn_consentAccepted_startsMonitoring() throws Exception {
        InfoActivity info = open(InfoActivity.class);
        assertFalse(IxneBexContext.isEnabledByConfig());
        assertFalse(RoMonitor.getStateMachine().isActive());

        switchMonitoringOnAndAccept(info);

        assertTrue(IxneBexContext.isEnabledByConfig());
        assertTrue(isOn(info.viewBinding.secondToggle));
        assertEquals(info.getString(R.string.toggle_measurement_title), title(info.viewBinding.secondToggle));
    }

    @Test
    public void monitoringSwitchOff_confirmed_stopsMonitoring() throws Exception {
        InfoActivity info = open(InfoActivity.class);
        switchMonitoringOnAndAccept(info);

        info.viewBinding.secondToggle.toggleChecked();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog optOut = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the opt-out dialog is shown", optOut);
        optOut.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(IxneBexContext.isEnabledByConfig());
        assertEquals(LifecycleStateMachine.State.INACTIVE, RoMonitor.getStateMachine().getState());
        assertFalse(isOn(info.viewBinding.secondToggle));
    }

    @Test
    public void surveySwitch_storesItsState() {
        AppPrefs.setOptInOut(1);
        InfoActivity info = open(InfoActivity.class);
        assertEquals(View.VISIBLE, info.viewBinding.firstToggle.getVisibility());
        boolean before = Surveys.getInstance().areSurveyNotificationsEnabled();
        assertEquals(before, isOn(info.viewBinding.firstToggle));
        assertEquals(info.getString(R.string.toggle_questionnaires_title), title(info.viewBinding.firstToggle));

        info.viewBinding.firstToggle.toggleChecked();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(!before, Surveys.getInstance().areSurveyNotificationsEnabled());
        InfoActivity again = open(InfoActivity.class);
        assertEquals(!before, isOn(again.viewBinding.firstToggle));
    }

    @Test
    public void autoTestSwitch_confirmedStaysOn_switchedOffStaysOff_afterRecreate() throws Exception {
        InfoActivity info = open(InfoActivity.class);
        switchMonitoringOnAndAccept(info);

        info.viewBinding.thirdToggle.toggleChecked();
        for (int i = 0; i < 200 && info.getSupportFragmentManager().findFragmentByTag("net_initiative") == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        info.findViewById(ViewIds.button_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(isOn(info.viewBinding.thirdToggle));

        InfoActivity again = open(InfoActivity.class);
        assertTrue("kept on", isOn(again.viewBinding.thirdToggle));
        again.viewBinding.thirdToggle.toggleChecked();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("kept off", isOn(open(InfoActivity.class).viewBinding.thirdToggle));
    }

    @Test
    public void howTo_showsTheRenderedTermsOfUse() {
        InfoActivity info = open(InfoActivity.class);

        TermsOfUseActivity howTo = follow(info, R.id.how_to_button, TermsOfUseActivity.class);

        CharSequence shown = ((TextView) howTo.findViewById(ViewIds.sectionTitle)).getText();
        // The Markdown of assets/terms_of_use.md, rendered: headings and bold text without marks.
        assertTrue(shown.toString(), shown.toString().startsWith("How the app works\n\nSpeed test\n\nA speed test"));
        assertFalse(shown.toString().contains("**"));
        Spanned spanned = (Spanned) shown;
        assertEquals(1, spanned.getSpans(0, 5, HeadingSpan.class).length);
        int ping = shown.toString().indexOf("Ping:");
        assertEquals(1, spanned.getSpans(ping, ping + 5, StrongEmphasisSpan.class).length);
    }

    @Test
    public void imprint_showsTheImprintText() throws Exception {
        InfoActivity info = open(InfoActivity.class);

        ImprintActivity imprint = follow(info, R.id.imprint_button, ImprintActivity.class);
        for (int i = 0; i < 200 && imprint.findViewById(ViewIds.imprintContent).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.VISIBLE, imprint.findViewById(ViewIds.imprintContent).getVisibility());
        ShadowWebView.LoadData loaded =
                shadowOf((WebView) imprint.findViewById(ViewIds.webView)).getLastLoadData();
        String html = new String(Base64.decode(loaded.data, Base64.DEFAULT), StandardCharsets.UTF_8);
        // The "text" field of assets/impressum.txt.
        assertTrue(html, html.startsWith("<font size=\"3\"><h3>Imprint</h3><p><b>Provider</b>"));
    }

    @Test
    public void licences_listTheLibraries_aTapOpensOne() {
        ImprintActivity imprint = open(ImprintActivity.class);
        OpenSourceLicensesActivity licences =
                follow(imprint, R.id.show_licenses_button, OpenSourceLicensesActivity.class);

        ListView list = licences.findViewById(R.id.list_view);
        assertEquals(15, list.getAdapter().getCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        TextView first = list.getChildAt(0).findViewById(R.id.library_name);
        assertEquals("AndroidX Appcompat Library", first.getText().toString());

        list.performItemClick(list.getChildAt(13), 13, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Markwon",
                ((TextView) licences.findViewById(R.id.scroll_title_text)).getText().toString());
        String licence = ((TextView) licences.findViewById(R.id.subtitle_text)).getText().toString();
        assertTrue(licence.trim().startsWith("Apache License\n                           Version 2.0"));
    }

    @Test
    public void autoTestStatistics_countStoredAutoTestsByDay_aDayOpensItsDetail() throws Exception {
        LocalDate today = LocalDate.now();
        LocalDate twoDaysAgo = today.minusDays(2);
        storeTest(today, TestType.AUTOMATIC, 13);
        storeTest(twoDaysAgo, TestType.AUTOMATIC, 1);
        storeTest(twoDaysAgo, TestType.AUTOMATIC, 1);
        storeTest(today, TestType.USER_INITIATED, 13);
        storeTest(today.minusDays(40), TestType.AUTOMATIC, 13);
        // Automatic tests run, and their statistics are read, while monitoring is on.
        switchMonitoringOnAndAccept(open(InfoActivity.class));

        AutoTestStatisticsActivity statistics = open(AutoTestStatisticsActivity.class);
        TextView count = statistics.findViewById(ViewIds.monthLabel);
        for (int i = 0; i < 200 && !"3".contentEquals(count.getText()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The automatic tests of the last 30 days, by day.
        assertEquals("3", count.getText().toString());
        AutoTestStatisticsViewModel model =
                new ViewModelProvider(statistics).get(AutoTestStatisticsViewModel.class);
        DailyRatingsFeedback days = (DailyRatingsFeedback) model.getDailyLiveData().getValue();
        assertEquals(new HashSet<>(Arrays.asList(today, twoDaysAgo)), days.getDailyRatings().keySet());

        StatisticsCalendarView calendar = statistics.findViewById(ViewIds.calendar);
        calendar.getDateSelectedListener().onDateSelected(twoDaysAgo);
        shadowOf(Looper.getMainLooper()).idle();

        AutoTestStatisticsDetailFragment detail = (AutoTestStatisticsDetailFragment)
                statistics.getSupportFragmentManager().findFragmentByTag("autotest_details");
        assertNotNull("the day's detail is shown", detail);
        TextView networkType = detail.requireView().findViewById(ViewIds.labelA);
        assertEquals(statistics.getString(StringResources.network_type_wifi), networkType.getText().toString());
    }

    /** Stores a finished speed test of {@code type} taken at noon of {@code day}. */
    private static void storeTest(LocalDate day, TestType type, int networkCode) {
        TestResult test = new TestResult(
                day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), type);
        test.setSpeed(20000);
        test.setSpeedUpload(5000);
        test.setNetworkSubtype(networkCode);
        RoMonitor.getConfiguration().saveSpeedtest(test);
    }

    /** Clicks a link of {@code host} and opens the screen it starts. */
    private <T extends Activity> T follow(Activity host, int linkId, Class<T> expected) {
        host.findViewById(linkId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, started).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Switches monitoring on, accepts the consent dialog and waits until monitoring runs. */
    private static void switchMonitoringOnAndAccept(InfoActivity info) throws InterruptedException {
        info.viewBinding.secondToggle.toggleChecked();
        shadowOf(Looper.getMainLooper()).idle();
        InfoDialogFragment2 consent = (InfoDialogFragment2)
                info.getSupportFragmentManager().findFragmentByTag("terms");
        assertNotNull("the consent dialog is shown", consent);
        clickConsentButton(info, ViewIds.toolbarFirstButton, R.string.accept);
        // The monitoring session starts on the SDK's event thread.
        long end = System.currentTimeMillis() + 10_000;
        while (RoMonitor.getStateMachine().getState() != LifecycleStateMachine.State.ACTIVE
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("monitoring lifecycle", LifecycleStateMachine.State.ACTIVE,
                RoMonitor.getStateMachine().getState());
    }

    @Test
    public void monitoringSwitchOn_consentDeclined_staysOff() {
        InfoActivity info = open(InfoActivity.class);

        info.viewBinding.secondToggle.toggleChecked();
        shadowOf(Looper.getMainLooper()).idle();
        clickConsentButton(info, ViewIds.toolbarSecondButton, R.string.decline);

        assertFalse(IxneBexContext.isEnabledByConfig());
        assertFalse(RoMonitor.getStateMachine().isActive());
        assertFalse(isOn(info.viewBinding.secondToggle));
    }

    /**
     * The part of a device the app's start needs and Robolectric leaves out: the start runner's
     * "AndroidKeyStore" provider that holds the monitoring SDK's key.
     */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
                throws Throwable {
            if (Security.getProvider("AndroidKeyStore") == null) {
                Security.addProvider(new StartRunner.AndroidKeyStoreProvider());
            }
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }
}
