package app.selranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.config.ConfigRegistry;
import app.core.AppDependencies;

import com.ixvoza.selranix.SelraNixCheckWorker;
import com.ixvoza.start.StartRunner;

import java.security.Security;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager;

/**
 * The zero-rating check of the checker the app stored at start (TariffRepository), against the
 * carrier API of the local server stand-in, with the SIM and network given by Robolectric's
 * telephony shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class TariffRepositoryTest {

    /** The operator the code names (OperatorInfoUtils.isSupportedNetwork: MCC 262, MNC 2). */
    static final String SUPPORTED = "26202";

    static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The app's start (RoMonitor's key cipher) needs the device's key store; Robolectric has none.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new StartRunner.AndroidKeyStoreProvider());
        }
        server = new LocalServer();
        server.start(0);
        // Read when the app builds its Retrofit client and its config (VodafoneApp.onCreate).
        System.setProperty("server.url", server.baseUrl());
        ConfigRegistry.SERVER_URL = server.baseUrl();
        server.putSubscriber(new LocalServer.Subscriber("491720000001", "MC7", "ACC-1", "T-RED", "Red", "Red plan", "RED_ZERO"));
        server.setTariffs(Arrays.asList("ZERO"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void clearCalls() throws Exception {
        // The app's start runs SelraNixSettings.refreshMode in the background (no SIM yet: mode OFF);
        // it ends before the test gives the device a SIM.
        for (long end = System.currentTimeMillis() + 5000; !SelraNixPreferences.INSTANCE.getAutoOptInCompleted() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        server.clearReceived();
    }

    /** Gives the device a SIM and a network of this operator (the data subscription's manager too). */
    static void setOperator(String simOperator, String networkOperator) {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimOperator(simOperator);
        shadowOf(tm).setNetworkOperator(networkOperator);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        ShadowSubscriptionManager.setActiveDataSubscriptionId(1);
        shadowOf(tm).setTelephonyManagerForSubscriptionId(1, tm);
    }

    static void setConnection(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static boolean check() throws Exception {
        SelraNixChecker checker = AppDependencies.INSTANCE.getSelraNixChecker();
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> checker.fetchSelraNixStatus(continuation));
    }

    private static int carrierCalls() {
        return server.received("/mint").size() + server.received("/api/").size();
    }

    @Test
    public void cellularWithTheSupportedSimAsksTheCarrierAndCachesTheTariffAnswer() throws Exception {
        setOperator(SUPPORTED, SUPPORTED);
        setConnection(ConnectivityManager.TYPE_MOBILE);
        SelraNixPreferences.INSTANCE.setZeroRated(false);
        long before = System.currentTimeMillis();

        boolean zeroRated = check();

        assertTrue(zeroRated);
        assertTrue(SelraNixPreferences.INSTANCE.isZeroRated());
        assertTrue(SelraNixPreferences.INSTANCE.getLastSelraNixCheckTs() >= before);
        assertEquals(1, server.received("/mint/session/start").size());
        assertEquals(1, server.received("/api/enterprise-resources/core/bss/sub-nil/mobile/subscriptions/491720000001/subscriber-details").size());
        LocalServer.Request plan = server.received("/api/enterprise-resources/core/bss/sub-nil/mobile/subscriptions/491720000001/tariff-plan").get(0);
        assertEquals("marketCode=MC7", plan.query);
        // The session cookies go with the subscription calls only.
        assertTrue(plan.header("Cookie").contains("mint-session-id="));
        assertEquals(1, server.received("/speedtest/misc_vfst_tariffs.txt").size());
    }

    /**
     * WorkManager of the app's own kind, with the executors work-testing's driver uses (run in
     * place) and an in-memory database. The default process name is given because Robolectric's
     * ApplicationInfo has none, which makes WorkManager's greedy scheduler take the app's process
     * for a secondary one and run nothing.
     */
    @Test
    public void workerRunThroughWorkManagerGivesTheCheckResult() throws Exception {
        setOperator(SUPPORTED, SUPPORTED);
        setConnection(ConnectivityManager.TYPE_MOBILE);
        Application app = RuntimeEnvironment.getApplication();
        Executor inPlace = Runnable::run;
        Configuration configuration = new Configuration.Builder().setExecutor(inPlace).setTaskExecutor(inPlace)
                .setDefaultProcessName(app.getPackageName()).build();
        WorkManagerImpl workManager = new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(inPlace), true);
        OneTimeWorkRequest request = OneTimeWorkRequest.from(SelraNixCheckWorker.class);

        workManager.enqueue(request).getResult().get(10, TimeUnit.SECONDS);
        WorkInfo info = workManager.getWorkInfoById(request.getId()).get();
        for (long end = System.currentTimeMillis() + 20000; !info.getState().isFinished() && System.currentTimeMillis() < end; ) {
            // WorkManager starts the worker from the main thread.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            info = workManager.getWorkInfoById(request.getId()).get();
        }

        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        assertTrue(info.getOutputData().getBoolean("KEY_ZERO_RATING_RESULT", false));
        assertEquals(1, server.received("/mint/session/start").size());
    }

    @Test
    public void wifiWithinThreeDaysGivesTheCachedAnswerWithoutACall() throws Exception {
        setOperator(SUPPORTED, SUPPORTED);
        setConnection(ConnectivityManager.TYPE_WIFI);
        SelraNixPreferences.INSTANCE.setZeroRated(true);
        SelraNixPreferences.INSTANCE.setLastSelraNixCheckTs(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));

        assertTrue(check());
        assertEquals(0, carrierCalls());
    }

    @Test
    public void wifiAfterThreeDaysTheCachedAnswerHasExpiredAndStaysExpired() throws Exception {
        setOperator(SUPPORTED, SUPPORTED);
        setConnection(ConnectivityManager.TYPE_WIFI);
        SelraNixPreferences.INSTANCE.setZeroRated(true);
        SelraNixPreferences.INSTANCE.setLastSelraNixCheckTs(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4));

        assertFalse(check());
        // A Wi-Fi call checks nothing, so it does not make the old answer fresh again.
        assertFalse(check());
        assertEquals(0, carrierCalls());
    }

    @Test
    public void anotherOperatorsSimIsNotZeroRatedAndNothingIsAsked() throws Exception {
        setOperator("26201", SUPPORTED);
        setConnection(ConnectivityManager.TYPE_MOBILE);

        assertFalse(check());
        assertEquals(0, carrierCalls());
    }
}
