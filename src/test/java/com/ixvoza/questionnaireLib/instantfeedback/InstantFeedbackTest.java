package com.ixvoza.questionnaireLib.instantfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.config.ConfigRegistry;
import app.res2.IdResources;

import com.appseleration.speedtest.R;
import com.ixvoza.questionnaireLib.SurveysTest;
import com.tm.monitoring.RoMonitor;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The instant feedback sheet after a speed test: the stars given are submitted as a survey ticket
 * with the event "speedtest", the speed test's id and the task definition.
 */
@RunWith(SurveysTest.Host.class)
public class InstantFeedbackTest {

    /** One star-rating question. */
    private static final String FEEDBACK = "{\"qnn\":{\"id\":300,\"bd\":{\"sw\":1,\"v\":2},\"qu\":["
            + "{\"tp\":\"RatingQuestion\",\"id\":1,\"nqid\":null,\"ti\":\"Speed test\",\"tx\":\"How happy are you with the result?\","
            + "\"rt\":\"ratingbar\",\"mi\":\"not at all\",\"ma\":\"very\",\"an\":[]}]}}";

    private LocalServer server;

    @Before
    public void setUp() throws IOException {
        server = new LocalServer();
        server.start(URI.create(ConfigRegistry.SERVER_URL).getPort());
        // VodafoneApp.configure names the carrier's landing zone for uploads; the local server
        // stands in for it.
        RoMonitor.getCoreConfig().setLz01(ConfigRegistry.SERVER_URL);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void stars_areSubmittedWithTheSpeedTestEvent() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        InstantFeedbackFragment sheet = InstantFeedbackFragment.newInstance(42L,
                new InstantFeedbackModel(FEEDBACK, "{\"id\":9}"));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sheet).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        View sheetView = sheet.requireView();
        TextView question = sheetView.findViewById(IdResources.ratingText);
        assertEquals("How happy are you with the result?", question.getText().toString());

        ViewGroup stars = sheetView.findViewById(IdResources.ratingBar);
        stars.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        assertEquals(View.VISIBLE, sheetView.findViewById(R.id.thankyou).getVisibility());
        JSONObject ticket = SurveysTest.awaitTicket(server);
        assertEquals(9, ticket.getJSONObject("task").getInt("id"));
        JSONObject qnn = ticket.getJSONObject("qnn");
        assertEquals(300, qnn.getLong("id"));
        assertEquals("speedtest", qnn.getString("event"));
        assertEquals(42, qnn.getLong("eventId"));
        assertEquals("4", qnn.getJSONArray("qu").getJSONObject(0).getJSONArray("an").getJSONObject(0).getString("text"));
        assertTrue(stars.getChildAt(3).isSelected());
    }
}
