package ixnebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixvoza.ixnebex.runtime.IxneBexJobService;
import com.ixvoza.ixnebex.runtime.IxneBexService;
import com.tm.monitoring.RoMonitor;

import lifecycle.LifecycleStateMachine;

import preferences.AppPreferences;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowLog;

/**
 * The monitoring SDK as the app drives it: VodafoneApp.onCreate builds and initialises it, the
 * footer and the Info screen start and stop it through IxneBexContext.
 */
@RunWith(IxneBexContextTest.Host.class)
public class IxneBexContextTest {

    @Before
    public void setUp() {
        ShadowLog.stream = System.out;
        // The device is offline: nothing is sent, so messages wait in the database queue.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @After
    public void endProcess() throws Exception {
        // Each test starts a new Application, as a new process would; the SDK singleton of the
        // previous one is stopped and dropped.
        if (RoMonitor.getStateMachine() != null && RoMonitor.getStateMachine().isActive()) {
            Recorder stopped = new Recorder();
            IxneBexContext.companion.stopMonitoring(stopped);
            awaitCall(stopped);
        }
        Field instance = RoMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void applicationStartInitialisesTheSdk() {
        RoMonitor monitor = RoMonitor.getInstance();

        assertNotNull(monitor);
        // initialize ran to its end: the database is built after the downgrade check.
        assertNotNull(RoMonitor.getConfiguration());
        assertNotNull(RoMonitor.getConfig());
        // resume ran: without an opt-in the lifecycle goes to INACTIVE and no session starts.
        assertEquals(LifecycleStateMachine.State.INACTIVE, RoMonitor.getStateMachine().getState());
        assertNull(RoMonitor.getSession());
        // The settings migration, the last step after init in BaseApp.onCreate, ran.
        assertEquals(4, AppPreferences.getVersion());
    }

    @Test
    public void startMonitoringActivatesTheSessionAndService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Recorder listener = new Recorder();

        IxneBexContext.startMonitoring(listener);
        awaitCall(listener);

        assertEquals(List.of("onAlreadyStarted"), listener.calls);
        assertEquals(LifecycleStateMachine.State.ACTIVE, RoMonitor.getStateMachine().getState());
        assertTrue(IxneBexContext.companion.isActive());
        assertTrue(IxneBexContext.isEnabledByConfig());
        assertNotNull(RoMonitor.getSession());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(IxneBexService.class.getName(), service.getComponent().getClassName());
        // The hourly alarm is a periodic job of IxneBexJobService.
        JobInfo hourly = app.getSystemService(JobScheduler.class).getPendingJob(10121984);
        assertEquals(IxneBexJobService.class.getName(), hourly.getService().getClassName());
        assertEquals(3600000L, hourly.getIntervalMillis());
        // The session's metadata reaches its file and the opt-in message the database queue;
        // both are written on background threads.
        File metadata = new File(app.getFilesDir(), "ro_metadata.dat");
        for (int i = 0; i < 200 && (metadata.length() == 0 || RoMonitor.getConfiguration().getTxMessageCount() < 1); i++) {
            Thread.sleep(25);
        }
        assertTrue(metadata.length() > 0);
        assertEquals(1, RoMonitor.getConfiguration().getTxMessageCount());
    }

    @Test
    public void stopMonitoringEndsTheSession() throws Exception {
        Recorder started = new Recorder();
        IxneBexContext.startMonitoring(started);
        awaitCall(started);
        Recorder listener = new Recorder();

        IxneBexContext.companion.stopMonitoring(listener);
        awaitCall(listener);

        assertEquals(List.of("onAlreadyStopped"), listener.calls);
        assertEquals(LifecycleStateMachine.State.INACTIVE, RoMonitor.getStateMachine().getState());
        assertFalse(IxneBexContext.companion.isActive());
        assertFalse(IxneBexContext.isEnabledByConfig());
        assertNull(RoMonitor.getSession());
        Application app = RuntimeEnvironment.getApplication();
        assertNull(app.getSystemService(JobScheduler.class).getPendingJob(10121984));
    }

    /**
     * The session is built on the event thread and the listener is called on the main looper
     * after MONITOR_STARTED, so both are waited for.
     */
    private static void awaitCall(Recorder listener) throws InterruptedException {
        for (int i = 0; i < 400 && listener.calls.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static final class Recorder implements StateListener {
        final List<String> calls = new ArrayList<>();

        @Override public void onStarted() { calls.add("onStarted"); }
        @Override public void onResumed() { calls.add("onResumed"); }
        @Override public void onPaused() { calls.add("onPaused"); }
        @Override public void onStopped(StopReason reason) { calls.add("onStopped " + reason); }
        @Override public void onAlreadyStarted() { calls.add("onAlreadyStarted"); }
        @Override public void onAlreadyStopped() { calls.add("onAlreadyStopped"); }
    }

    /** Every device has the "AndroidKeyStore" provider, where the SDK keeps its key; Robolectric has none. */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            if (Security.getProvider("AndroidKeyStore") == null) {
                Security.addProvider(new KeyStoreProvider());
            }
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    /** In-memory "AndroidKeyStore": secret keys by alias and an AES generator that stores under the spec's alias. */
    public static final class KeyStoreProvider extends Provider {
        static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

        public KeyStoreProvider() {
            super("AndroidKeyStore", "1.0", "in-memory key store");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", AesGenerator.class.getName());
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KeyStoreProvider.KEYS.get(alias); }
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter p) {
            Key key = KeyStoreProvider.KEYS.get(alias);
            return key instanceof SecretKey ? new KeyStore.SecretKeyEntry((SecretKey) key) : null;
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KeyStoreProvider.KEYS.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KeyStoreProvider.KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(new ArrayList<>(KeyStoreProvider.KEYS.keySet())); }
        @Override public boolean engineContainsAlias(String alias) { return KeyStoreProvider.KEYS.containsKey(alias); }
        @Override public int engineSize() { return KeyStoreProvider.KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return engineContainsAlias(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;

        @Override protected void engineInit(SecureRandom random) { }
        @Override protected void engineInit(int keySize, SecureRandom random) { }
        @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            // android.security.keystore.KeyGenParameterSpec lives in the sandbox's class loader.
            try {
                alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }
        @Override protected SecretKey engineGenerateKey() {
            byte[] material = new byte[32];
            new SecureRandom().nextBytes(material);
            SecretKey key = new SecretKeySpec(material, "AES");
            KeyStoreProvider.KEYS.put(alias, key);
            return key;
        }
    }
}
