package diag.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import app.config.ConfigDecoder;
import app.config.ConfigLoader;
import app.config.ConfigRegistry;
import app.config.CoreConfig;
import app.core.AppDependencies;
import app.store.AppPrefs;
import app.store.TrafficStatsStore;

import com.tm.monitoring.RoMonitor;
import com.tm.util.ByteFileStore;
import com.tm.util.MonitoringDatabase;

import ixnebex.IxneBexContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import remotetask.RemoteTask;

/**
 * Reports leave through UploadTask to the local server stand-in: sent whole with the header
 * ReportBuilder wrote, kept encrypted in TxMessages while the network is restricted and sent after
 * the next success, and the reply's tasks and config id handed to RoMonitor's stores.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UploadTaskTest {

    private static LocalServer server;
    private Context context;
    private MonitoringDatabase database;

    @Before
    public void startMonitorAgainstLocalServer() throws Exception {
        // One server for the class: the loaded config keeps the first SERVER_URL it saw.
        if (server == null) {
            server = new LocalServer();
            server.start(0);
            ConfigRegistry.SERVER_URL = server.baseUrl();
        }
        server.clearReceived();
        server.setAnnouncedConfigId(null);
        context = RuntimeEnvironment.getApplication();
        AppDependencies.INSTANCE.setAppContext(context);
        // Every device has the "AndroidKeyStore" provider; Robolectric has none.
        if (Security.getProvider(KeyStoreProvider.NAME) == null) {
            Security.addProvider(new KeyStoreProvider());
        }
        CoreConfig config = ConfigLoader.load(context, IxneBexContext.Environment.PRODUCTION);
        RoMonitor.init(context, config).initialize();
        // As RoMonitor.startSession does.
        ServerHelper.addListener(RoMonitor.getInstance());
        database = RoMonitor.getConfiguration();
        setNetwork(true);
    }

    @After
    public void stop() throws Exception {
        ServerHelper.listeners.clear();
        Field instance = RoMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The active network: connected wifi, or none (restricted: nothing may be sent). */
    private void setNetwork(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (wifi) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            // As the platform builds it: wifi's subtype name is "" (not null).
            ReflectionHelpers.setField(info, "mSubtypeName", "");
        }
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Timestamps (ts, st, tsM) emptied, so texts written at other moments compare. */
    private static String withoutTimes(String text) {
        return text.replaceAll("(ts|st|tsM)\\{[^}]*\\}", "$1{}");
    }

    private static String unpack(LocalServer.Request request) throws IOException {
        byte[] gzip = Base64.decode(request.bodyText(), Base64.NO_WRAP);
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(gzip))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void reportReachesTheServerWholeWithTheHeader() throws IOException {
        new UploadTask(new UploadRequest().setLabel("daily{n{1}}").setType(UploadRequest.UploadType.DAILY)).run();

        List<LocalServer.Request> stored = server.storedMessages();
        assertEquals(1, stored.size());
        assertEquals(RoMonitor.getCoreConfig().getStoreUrl(), stored.get(0).path);
        String text = unpack(stored.get(0));
        // Message type and tx counters (PayloadEncoder), the header and environment (ReportBuilder), the report.
        String header = ReportBuilder.buildHeader(true, netinfo.StorageInfo.getCurrentDate());
        assertTrue(text, text.matches("mt\\{1\\}tx\\{n\\{\\d+\\}a\\{1\\}s\\{\\d+\\}f\\{\\d+\\}d\\{\\d+\\}\\}hdr\\{.*"));
        assertTrue(text, withoutTimes(text).contains(withoutTimes(header) + "envInit{"));
        assertTrue(text, text.endsWith("}daily{n{1}}"));
        assertEquals(0, database.getTxMessageCount());
    }

    @Test
    public void dailyReportOfTheSessionReachesTheServer() throws Exception {
        RoMonitor.getInstance().startSession2();
        // Robolectric's clock starts 100 ms after boot; the session throttles updates within 1 s of the last (0).
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // The daily message is due: the last one was packed longer ago than the wifi tx interval.
        long now = netinfo.StorageInfo.getCurrentTimeMillis();
        TrafficStatsStore.setLastDailyMessagePackedTs(now - (RoMonitor.getCoreConfig().getWifiTxInterval() + 1) * 3600000L);
        java.lang.reflect.Method daily = RoMonitor.getSession().getClass().getDeclaredMethod("triggerDailyUpdate");
        daily.setAccessible(true);
        daily.invoke(RoMonitor.getSession());

        LocalServer.Request report = awaitMessage("mt{1}");
        assertNotNull("daily report received", report);
        assertTrue(unpack(report), unpack(report).contains("}hdr{v{1}"));
        assertTrue(TrafficStatsStore.getLastDailyMessagePackedTs2() >= now);
    }

    /** The first stored message whose text starts with prefix, waited for up to 10 s (async sends). */
    private static LocalServer.Request awaitMessage(String prefix) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (LocalServer.Request r : server.storedMessages()) {
                if (unpack(r).startsWith(prefix)) {
                    return r;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void restrictedNetworkKeepsTheMessageEncryptedUntilTheNextSuccess() throws IOException {
        setNetwork(false);
        new UploadTask(new UploadRequest().setLabel("first{1}")).run();

        assertTrue(server.storedMessages().isEmpty());
        assertEquals(1, database.getTxMessageCount());
        UploadRequest kept = new UploadRequest();
        assertTrue(database.loadTxMessage(kept));
        // Kept encrypted: not the gzip stream (magic 1f 8b) that the stored text is made of.
        byte[] keptBytes = Base64.decode(kept.getLabel(), Base64.NO_WRAP);
        assertFalse(keptBytes[0] == (byte) 0x1f && keptBytes[1] == (byte) 0x8b);
        assertTrue(PayloadEncoder.decryptField(kept.getLabel()).endsWith("first{1}"));

        setNetwork(true);
        new UploadTask(new UploadRequest().setLabel("second{2}")).run();

        List<LocalServer.Request> stored = server.storedMessages();
        assertEquals(2, stored.size());
        assertTrue(unpack(stored.get(0)).endsWith("second{2}"));
        String resent = unpack(stored.get(1));
        assertTrue(resent, resent.endsWith("first{1}"));
        assertTrue(resent, resent.contains("hdr{"));
        assertEquals(0, database.getTxMessageCount());
    }

    @Test
    public void replyWithATaskHandsItToTheRemoteTaskStore() throws Exception {
        server.addRemoteTask(new LocalServer.RemoteTask(42, "camp-1", 600));

        new UploadTask(new UploadRequest().setLabel("x{1}")).run();

        Field field = RoMonitor.class.getDeclaredField("dataFilter");
        field.setAccessible(true);
        Object store = field.get(RoMonitor.getInstance());
        Field tasks = store.getClass().getDeclaredField("storedTasks");
        tasks.setAccessible(true);
        List<?> held = (List<?>) tasks.get(store);
        assertEquals(1, held.size());
        assertEquals(42L, ((RemoteTask) held.get(0)).getTaskId());
    }

    @Test
    public void higherConfigIdIsFetchedAndOnlyASignedConfigIsStored() throws IOException {
        // The reply announces the highest config file the server holds; this one is the bundled
        // config's own envelope (plain codec), a valid config but not RSA-signed.
        long next = RoMonitor.getCoreConfig().getId() + 1;
        byte[] plain = ConfigRegistry.INSTANCE.getConfigs().values().iterator().next().getProdConfig()
                .getBytes(StandardCharsets.UTF_8);
        assertTrue(ConfigDecoder.decodeWithDefaults(plain).optLong("core.config.id") > 0);
        server.putConfigFile(next, plain);

        new UploadTask(new UploadRequest().setLabel("x{1}")).run();

        // Fetched from the configs URL under the announced id ...
        assertEquals(1, server.received("/mobile_clients/configs/" + next + ".cfg").size());
        // ... and, not being RSA-signed (the project holds no signing key), refused: nothing cached.
        assertEquals(0, ConfigDecoder.decode(plain).length());
        assertTrue(ByteFileStore.isEmpty("ro_core_rem.cfg"));
    }

    @Test
    public void refusedConfigLeavesTheCachedFileAndTheAppliedIdAndAnIdNotAboveItIsNotFetched() throws IOException {
        long applied = ConfigLoader.getLastUpdate();
        // An id not above the applied one: nothing is fetched.
        server.setAnnouncedConfigId(applied);
        new UploadTask(new UploadRequest().setLabel("x{1}")).run();
        assertTrue(server.received("/mobile_clients/configs/").isEmpty());

        // A cached remote config (its bytes stand for one stored earlier), then a higher id announced
        // twice whose file is not RSA-signed.
        ByteFileStore.writeDefault("earlier".getBytes(StandardCharsets.UTF_8), "ro_core_rem.cfg", 0);
        byte[] cached = ByteFileStore.readFile(context, "ro_core_rem.cfg");
        server.setAnnouncedConfigId(applied + 1);
        server.putConfigFile(applied + 1, ConfigRegistry.INSTANCE.getConfigs().values().iterator().next().getProdConfig()
                .getBytes(StandardCharsets.UTF_8));
        new UploadTask(new UploadRequest().setLabel("x{1}")).run();
        new UploadTask(new UploadRequest().setLabel("x{2}")).run();

        // Refused each time, so each reply fetches it again; the cached file and the applied id stay.
        assertEquals(2, server.received("/mobile_clients/configs/" + (applied + 1) + ".cfg").size());
        assertArrayEquals(cached, ByteFileStore.readFile(context, "ro_core_rem.cfg"));
        assertEquals(applied, ConfigLoader.getLastUpdate());
        assertEquals(applied, RoMonitor.getCoreConfig().getId());
        ByteFileStore.deleteFile(context, "ro_core_rem.cfg");
    }

    @Test
    public void replyWithTheHeartbeatCodeStartsHeartbeatsToTheDebugServer() throws Exception {
        // The user opted in to monitoring; the heartbeat "on" code travels in the reply's
        // configId (HeartBeatMonitor.HEART_BEAT_ON_CODE).
        AppPrefs.setOptInOut(1);
        server.setAnnouncedConfigId(1963081302L);

        new UploadTask(new UploadRequest().setLabel("x{1}")).run();

        LocalServer.Request heartbeat = awaitMessage("mt{4}");
        assertNotNull("initial heartbeat (HEART_BEAT_ON) received", heartbeat);
        String text = unpack(heartbeat);
        // A debug message: the heartbeat state (ACTIVE_MODE = 2) alone, no report header.
        assertTrue(text, text.startsWith("mt{4}tx{") && text.contains("}}hb{v{1}state{2}aTs{"));
        assertFalse(text, text.contains("hdr{"));
        assertEquals(RoMonitor.getCoreConfig().getLzDebug(), server.baseUrl());
    }

    /** In-memory "AndroidKeyStore": secret keys by alias, and the AES key generator. */
    public static final class KeyStoreProvider extends Provider {
        static final String NAME = "AndroidKeyStore";
        static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

        public KeyStoreProvider() {
            super(NAME, "1.0", "in-memory key store");
            put("KeyStore." + NAME, Store.class.getName());
            put("KeyGenerator.AES", AesGenerator.class.getName());
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KeyStoreProvider.KEYS.get(alias);
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            Key key = KeyStoreProvider.KEYS.get(alias);
            return key instanceof SecretKey ? new KeyStore.SecretKeyEntry((SecretKey) key) : null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            KeyStoreProvider.KEYS.put(alias, key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KeyStoreProvider.KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(new ArrayList<>(KeyStoreProvider.KEYS.keySet()));
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KeyStoreProvider.KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KeyStoreProvider.KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /** Keeps the generated key under the alias of the KeyGenParameterSpec. */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private final SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            try {
                alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
        }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] material = new byte[32];
            random.nextBytes(material);
            SecretKey key = new SecretKeySpec(material, "AES");
            KeyStoreProvider.KEYS.put(alias, key);
            return key;
        }
    }
}
