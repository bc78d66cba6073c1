package app.sim;

import static com.tm.monitoring.MonitoringSession.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.ixvoza.start.StartRunner;
import com.tm.monitoring.MonitoringSession;
import com.tm.monitoring.RoMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/** SimInfoMonitor in a started session: the SIM list as the subscription service reports it. */
@RunWith(StartRunner.Host.class)
public class SimInfoSessionTest {

    @Before
    public void setUp() throws Exception {
        MonitoringSession.start();
    }

    @After
    public void tearDown() throws Exception {
        MonitoringSession.stop();
    }

    @Test
    public void eachSimOfTheListIsRecorded() throws Exception {
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(3);
        ShadowSubscriptionManager.setDefaultVoiceSubscriptionId(4);

        sims(sim(3, 0, "262", "02", 0), sim(4, 1, "262", "03", 1));

        String records = MonitoringSession.metadata("SubInf");
        assertTrue(records, records.contains(
                "cn{Carrier 3}dn{SIM 3}ci{de}dr{0}mcc{262}mnc{2}ssi{0}sid{3}dv{0}dd{1}"));
        assertTrue(records, records.contains(
                "cn{Carrier 4}dn{SIM 4}ci{de}dr{1}mcc{262}mnc{3}ssi{1}sid{4}dv{1}dd{0}"));
        // The next upload carries the list too.
        StringBuilder upload = new StringBuilder();
        RoMonitor.getSession().appendUploadInfo(upload);
        assertTrue(upload.toString(), upload.toString().contains("dualSIMInf{v{1}"));
        assertTrue(upload.toString(), upload.toString().contains("ssi{1}sid{4}dv{1}dd{0}"));
    }

    @Test
    public void anUnchangedListIsNotRecordedAgain() throws Exception {
        sims(sim(3, 0, "262", "02", 0));
        assertEquals(1, count(MonitoringSession.metadata("SubInf")));

        // Reported again by the subscription service, with nothing changed.
        sims(sim(3, 0, "262", "02", 0));
        assertEquals(1, count(MonitoringSession.metadata("SubInf")));

        sims(sim(3, 0, "262", "02", 1));
        assertEquals(2, count(MonitoringSession.metadata("SubInf")));
    }

    private static int count(String records) {
        return records.split("e0\\{", -1).length - 1;
    }

    private static SubscriptionInfo sim(int id, int slot, String mcc, String mnc, int dataRoaming) {
        return SubscriptionInfoBuilder.newBuilder().setId(id).setSimSlotIndex(slot).setMcc(mcc).setMnc(mnc)
                .setCarrierName("Carrier " + id).setDisplayName("SIM " + id).setCountryIso("de")
                .setDataRoaming(dataRoaming).buildSubscriptionInfo();
    }

    private static void sims(SubscriptionInfo... infos) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class))
                .setActiveSubscriptionInfos(infos);
        settle();
    }
}
