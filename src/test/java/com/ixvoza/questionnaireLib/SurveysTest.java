package com.ixvoza.questionnaireLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.config.ConfigRegistry;
import app.event.IxneBexEvent;
import app.core.Screen;
import app.res2.IdResources;

import com.ixvoza.questionnaire.QuestionnaireActivity;
import com.tm.monitoring.RoMonitor;
import com.tm.util.DataCodec;
import com.tm.util.IntentUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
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

/**
 * Surveys as the app runs them: a survey event of the monitoring SDK is stored and notified, the
 * questionnaire screen shows it, branches and submits the answers as a "QuestionaireTickets"
 * block that the upload takes to the server (the local server stand-in).
 */
@RunWith(SurveysTest.Host.class)
public class SurveysTest {

    /**
     * Two questions: the first branches ("Good" leads to question 2, "Bad" ends the survey), the
     * second is the last one.
     */
    static final String SURVEY = "{\"qnn\":{\"id\":77,\"bd\":{\"be\":true,\"sw\":1,\"v\":2},\"qu\":["
            + "{\"tp\":\"SingleSelectQuestion\",\"id\":1,\"nqid\":null,\"ti\":\"Network\",\"tx\":\"How was the network today?\","
            + "\"ib\":true,\"an\":[{\"tx\":\"Good\",\"nqid\":2},{\"tx\":\"Bad\",\"nqid\":null}]},"
            + "{\"tp\":\"SingleSelectQuestion\",\"id\":2,\"nqid\":null,\"ti\":\"Speed\",\"tx\":\"Was it fast enough?\","
            + "\"an\":[{\"tx\":\"Yes\"},{\"tx\":\"No\"}]}]}}";

    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = new LocalServer();
        server.start(URI.create(ConfigRegistry.SERVER_URL).getPort());
        // VodafoneApp.configure names the carrier's landing zone for uploads; the local server
        // stands in for it.
        RoMonitor.getCoreConfig().setLz01(ConfigRegistry.SERVER_URL);
        Surveys.getInstance().clearSurveyContent();
        Surveys.getInstance().updateSurveyState(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The SDK's delayed event broadcast (TMEventEngine), as the alarm delivers it. */
    private void deliverSurveyEvent(String content, String taskId) {
        IxneBexEvent event = new IxneBexEvent("New survey", "Your opinion", "Tell us about the network",
                content, false, null, taskId);
        Intent intent = new Intent(DataCodec.withPrefix("TM_EVENT_DELAYED")).setPackage(app.getPackageName());
        app.sendBroadcast(IntentUtils.putParcel(intent, "TM_EVENT_DELAYED_EXTRA", event));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void surveyEvent_isStoredAndNotified_withTheQuestionnaireScreen() {
        deliverSurveyEvent(SURVEY, "task-5");

        assertEquals(SURVEY, Surveys.getInstance().getSurveyContent());
        assertEquals("task-5", Surveys.getInstance().getTaskId());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification("qnn", 1300);
        assertNotNull("survey notification (tag qnn, id 1300)", n);
        assertEquals("NOTIFICATION_CHANNEL_QNN", n.getChannelId());
        assertEquals("Your opinion", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(QuestionnaireActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void surveyEvent_whileSurveysAreOff_isStoredButNotNotified() {
        Surveys.getInstance().updateSurveyState(false);

        deliverSurveyEvent(SURVEY, "task-6");

        assertTrue(Surveys.getInstance().isSurveyAvailable());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification("qnn", 1300));
    }

    @Test
    public void resultEvent_isStoredAndNotified_withTheInfoScreen() {
        String result = "{\"qnn_res\":{\"id\":77},\"qnn_val\":{\"type\":\"notif\",\"title\":\"Thank you\","
                + "\"content\":\"Your answers helped\",\"actions\":[{\"idx\":0,\"type\":\"url\",\"action\":\"https://x.example/\","
                + "\"caption\":\"More\"}]}}";

        deliverSurveyEvent(result, "task-5");

        assertFalse("a result is not a survey", Surveys.getInstance().isSurveyAvailable());
        assertEquals("Thank you", Surveys.getInstance().getResultNotification().getTitle());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification("qnn_res", 1300);
        assertNotNull("result notification (tag qnn_res, id 1300)", n);
        assertEquals("NOTIFICATION_CHANNEL_GENERAL", n.getChannelId());
        assertEquals("Your answers helped", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Screen.INFO.activityClass.getName(), opens.getComponent().getClassName());
        assertTrue(opens.hasExtra("NOTIFICATION_TYPE"));
    }

    @Test
    public void rotation_keepsTheSurvey() {
        deliverSurveyEvent(SURVEY, "task-5");
        ActivityController<QuestionnaireActivity> controller = open();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Surveys.getInstance().isSurveyAvailable());
        assertTrue(texts(controller.get()).contains("How was the network today?"));
    }

    @Test
    public void questionnaire_followsTheBranch_andFinishUploadsTheAnswers() throws Exception {
        deliverSurveyEvent(SURVEY, "task-5");
        ActivityController<QuestionnaireActivity> controller = open();
        QuestionnaireActivity screen = controller.get();

        assertTrue(texts(screen).contains("How was the network today?"));
        Button next = screen.findViewById(IdResources.nextButton);
        assertFalse("a branch question needs an answer first", next.isEnabled());

        clickAnswer(screen, "Good");
        assertTrue(next.isEnabled());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(texts(screen).contains("Was it fast enough?"));
        clickAnswer(screen, "No");
        assertEquals(screen.getString(resources.StringResources.finish), next.getText().toString());
        next.performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();

        JSONObject ticket = awaitTicket(server);
        JSONObject qnn = ticket.getJSONObject("qnn");
        assertEquals(77, qnn.getLong("id"));
        JSONArray qu = qnn.getJSONArray("qu");
        assertEquals(2, qu.length());
        assertEquals(1, qu.getJSONObject(0).getLong("id"));
        assertEquals("Good", qu.getJSONObject(0).getJSONArray("an").getJSONObject(0).getString("text"));
        assertEquals(2, qu.getJSONObject(1).getLong("id"));
        assertEquals("No", qu.getJSONObject(1).getJSONArray("an").getJSONObject(0).getString("text"));
        assertFalse("the survey is cleared once sent", Surveys.getInstance().isSurveyAvailable());
    }

    @Test
    public void branchToTheEnd_makesTheFirstQuestionTheLast() {
        deliverSurveyEvent(SURVEY, "task-5");
        QuestionnaireActivity screen = open().get();

        clickAnswer(screen, "Bad");

        Button next = screen.findViewById(IdResources.nextButton);
        assertEquals(screen.getString(resources.StringResources.finish), next.getText().toString());
    }

    @Test
    public void back_onTheFirstQuestion_asksBeforeAborting() {
        deliverSurveyEvent(SURVEY, "task-5");
        QuestionnaireActivity screen = open().get();

        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the abort dialog", dialog);
        assertTrue(dialog.isShowing());
        assertFalse("nothing is left before the answer", screen.isFinishing());
        assertTrue(Surveys.getInstance().isSurveyAvailable());

        // "Don't show again" ticked and confirmed: survey notifications are turned off.
        CheckBox dontAsk = dialog.findViewById(IdResources.abortCheckbox);
        dontAsk.setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Surveys.getInstance().areSurveyNotificationsEnabled());
        assertTrue("the questionnaire closes", screen.isFinishing());
    }

    @Test
    public void mandatoryTextQuestion_enablesNextOnlyWhileItHasText() {
        deliverSurveyEvent("{\"qnn\":{\"id\":78,\"bd\":{\"be\":true,\"sw\":1,\"v\":2},\"qu\":["
                + "{\"tp\":\"TextQuestion\",\"id\":1,\"nqid\":2,\"ti\":\"Comment\",\"tx\":\"Anything to add?\",\"mdt\":true,\"an\":[]},"
                + "{\"tp\":\"SingleSelectQuestion\",\"id\":2,\"nqid\":null,\"ti\":\"Speed\",\"tx\":\"Was it fast enough?\","
                + "\"an\":[{\"tx\":\"Yes\"},{\"tx\":\"No\"}]}]}}", "task-7");
        QuestionnaireActivity screen = open().get();
        Button next = screen.findViewById(IdResources.nextButton);
        assertFalse("a mandatory question needs an answer first", next.isEnabled());

        EditText answer = screen.findViewById(IdResources.answerEditText);
        answer.setText("Fine");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next.isEnabled());

        answer.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("cleared, the answer is missing again", next.isEnabled());
    }

    private ActivityController<QuestionnaireActivity> open() {
        ActivityController<QuestionnaireActivity> controller = Robolectric.buildActivity(QuestionnaireActivity.class);
        controller.setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Clicks the row of the shown answer with this text. */
    private static void clickAnswer(QuestionnaireActivity screen, String answer) {
        View text = find(screen.getWindow().getDecorView(), answer);
        assertNotNull("answer " + answer + " shown", text);
        View row = text;
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(QuestionnaireActivity screen) {
        List<String> out = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Waits for the upload holding a "QuestionaireTickets" block and returns the ticket JSON (also
     * used by the instant feedback test).
     */
    public static JSONObject awaitTicket(LocalServer server) throws Exception {
        Pattern block = Pattern.compile("QuestionaireTickets\\{([A-Za-z0-9+/=]*)\\}");
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (LocalServer.Request r : server.storedMessages()) {
                Matcher m = block.matcher(unpack(r.bodyText()));
                if (m.find()) {
                    return new JSONObject(new String(Base64.decode(m.group(1), Base64.NO_WRAP), StandardCharsets.UTF_8));
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        throw new AssertionError("no ticket reached the server; received " + server.received());
    }

    /** The upload body: Base64 of the gzip-compressed message (PayloadEncoder.buildMessage). */
    private static String unpack(String body) throws IOException {
        byte[] gz = Base64.decode(body.trim(), Base64.NO_WRAP);
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Points the app at a local server on a free port before the app starts (ConfigRegistry reads
     * the "server.url" property) and adds the device's "AndroidKeyStore" provider that the
     * monitoring SDK keeps its key in.
     */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            if (System.getProperty("server.url") == null) {
                try (ServerSocket socket = new ServerSocket(0)) {
                    System.setProperty("server.url", "http://127.0.0.1:" + socket.getLocalPort());
                }
            }
            if (Security.getProvider("AndroidKeyStore") == null) {
                Security.addProvider(new com.ixvoza.start.StartRunner.AndroidKeyStoreProvider());
            }
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }
}
