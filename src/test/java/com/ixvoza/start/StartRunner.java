package com.ixvoza.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import app.core.Screen;
import app.res.ViewIds;
import app.store.AppPrefs;

import com.ixvoza.app.BaseApp;
import com.ixvoza.main.SplashScreenActivity;
import com.ixvoza.permission.TutorialActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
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

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowActivity;

import preferences.AppPreferences;
import util.AppFlags;

/**
 * Starts the app as Android does, and no more: the Application from the manifest (with the content
 * providers the manifest declares), then the launcher activity; every activity a screen starts is
 * built in turn.
 *
 * <p>{@link #run()} is the runner: it prints the screen reached and its texts and saves a picture
 * of it as target/start-screen.png. Run it alone with {@code mvn -q test -Dtest='StartRunner#run'};
 * nothing is granted, as on a fresh install ({@code -Dstart.grant=true} grants every permission
 * the manifest asks for first). The other tests check the start paths; {@code -Dtest=StartRunner}
 * runs them all.
 */
@RunWith(StartRunner.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {

    /** Most activities a start may pass through before the runner stops following. */
    private static final int MAX_HOPS = 8;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] application: " + app.getClass().getName());
        if (Boolean.getBoolean("start.grant")) {
            grantAllRequested();
            System.out.println("[start] granted every requested permission");
        }

        Activity screen = startFromLauncher();

        System.out.println("[start] reached: " + describe(screen)
                + (screen.isFinishing() ? " (finishing)" : ""));
        for (String line : texts(screen)) {
            System.out.println("[start]   " + line);
        }
        File png = new File("target/start-screen.png");
        savePng(screen, png);
        System.out.println("[start] picture: " + png.getAbsolutePath());
    }

    @Test
    public void allPermissionsGranted_reachesSpeedTestScreen() throws Exception {
        grantAllRequested();

        Activity reached = startFromLauncher();

        assertEquals(Screen.SPEEDTEST.activityClass, reached.getClass());
        assertFalse("the main screen stays open", reached.isFinishing());
    }

    @Test
    public void noPermissions_reachesTutorialScreen() throws Exception {
        Activity reached = startFromLauncher();

        assertEquals(TutorialActivity.class, reached.getClass());
        assertEquals(Screen.TUTORIAL.activityClass, reached.getClass());
    }

    @Test
    public void splash_opensTheNextScreenOnceAndNothingAfterBack() throws Exception {
        long waitMs = BaseApp.getAppConfig().getSplashDelay() + 2000;
        // Paused and resumed during its delay: the next screen opens once.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        splash.pause().resume();
        assertNotNull(awaitStarted(splash.get(), waitMs));
        assertNull(awaitStarted(splash.get(), waitMs));
        // Left with Back during its delay: nothing opens.
        ActivityController<SplashScreenActivity> left = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        assertNull(awaitStarted(left.get(), waitMs));
    }

    @Test
    public void grantingInTutorial_leadsToUsageAccessScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As on a fresh install, usage access is not granted.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                "android:get_usage_stats", app.getApplicationInfo().uid, app.getPackageName(),
                AppOpsManager.MODE_DEFAULT);
        Activity tutorial = startFromLauncher();
        assertEquals(TutorialActivity.class, tutorial.getClass());

        grantRequest(tutorial, tutorial.findViewById(ViewIds.btnNext), 111);
        // From SDK 30 background location is asked for after the foreground grant, by the hint.
        View hint = tutorial.findViewById(ViewIds.bavBgRequestHint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(tutorial.getString(com.appseleration.speedtest.R.string.open_settings),
                ((TextView) hint.findViewById(ViewIds.alertActionRight)).getText().toString());
        grantRequest(tutorial, hint.findViewById(ViewIds.alertActionRight), 112);

        Intent next = shadowOf(tutorial).getNextStartedActivity();
        assertNotNull("a screen after the tutorial", next);
        assertFalse(AppFlags.hasUsageAccess());
        assertEquals(Screen.DATA_USAGE_PERMISSION.activityClass.getName(), next.getComponent().getClassName());
        assertTrue("the tutorial closes", tutorial.isFinishing());
    }

    /** Clicks {@code button}, checks the permission request it makes and grants all it asks. */
    private static void grantRequest(Activity activity, View button, int requestCode) {
        button.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("a permission request", request);
        assertEquals(requestCode, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        ((ActivityCompat.OnRequestPermissionsResultCallback) activity).onRequestPermissionsResult(
                requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void footer_switchesBetweenTheThreeScreens() throws Exception {
        grantAllRequested();
        // A click goes to its screen only while monitoring is enabled and the launch count is
        // not a multiple of ten (else the usage-access screen comes first).
        AppPrefs.setOptInOut(1);
        AppPreferences.load();
        AppPreferences.setLaunchCount(1);

        Activity speedTest = launch(screenClass(Screen.SPEEDTEST), null);
        Activity usage = clickFooter(speedTest, ViewIds.footerUsage, Screen.USAGE);
        Activity info = clickFooter(usage, ViewIds.footerInfo, Screen.INFO);
        clickFooter(info, ViewIds.footerSpeedTest, Screen.SPEEDTEST);
    }

    /** Clicks a footer item of {@code host}; checks the screen started and that the host closes. */
    private static Activity clickFooter(Activity host, int itemId, Screen expected) {
        View item = host.findViewById(itemId);
        assertNotNull("footer item in " + host.getClass().getSimpleName(), item);
        // Only the start made by the click counts, not one made while the screen came up.
        while (shadowOf(host).getNextStartedActivity() != null) {
            // dropped
        }
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull("a screen started from " + host.getClass().getSimpleName(), started);
        assertEquals(expected.activityClass.getName(), started.getComponent().getClassName());
        assertTrue("the footer finishes the host", host.isFinishing());
        return launch(screenClass(expected), started);
    }

    /** Screen.activityClass is a raw Class. */
    private static Class<? extends Activity> screenClass(Screen screen) {
        return ((Class<?>) screen.activityClass).asSubclass(Activity.class);
    }

    private static void grantAllRequested() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions;
        shadowOf(app).grantPermissions(requested);
    }

    /** Builds the launcher activity and follows each activity started; returns the last one. */
    public static Activity startFromLauncher() throws Exception {
        Activity current = launch(SplashScreenActivity.class, null);
        System.out.println("[start] launcher: " + current.getClass().getName());
        // The splash waits on a thread of its own; give it its delay and some slack.
        long waitMs = BaseApp.getAppConfig().getSplashDelay() + 5000;
        for (int hop = 0; hop < MAX_HOPS; hop++) {
            Intent next = awaitStarted(current, waitMs);
            if (next == null) {
                break;
            }
            if (next.getComponent() == null) {
                // Not a screen of the app (e.g. a settings action): the host would leave the app.
                System.out.println("[start] " + current.getClass().getSimpleName() + " -> " + next);
                break;
            }
            Class<? extends Activity> cls =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("[start] " + current.getClass().getSimpleName() + " -> " + cls.getName());
            current = launch(cls, next);
            // Later screens start the next one from their own callbacks: a short wait is enough.
            waitMs = 500;
        }
        return current;
    }

    /**
     * Creates the activity as Android does: an activity that finishes itself in onCreate (the
     * permission gate) is not started or resumed; any other one is brought to the front.
     */
    public static Activity launch(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> controller =
                intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
        controller.create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /** Lets the main looper (with its delayed tasks) and background threads run until a start. */
    static Intent awaitStarted(Activity activity, long waitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                shadowOf(Looper.getMainLooper()).idle();
                return next;
            }
            if (System.currentTimeMillis() >= end) {
                return null;
            }
            Thread.sleep(50);
        }
    }

    /** The activity's class and the Screen it is shown for, if any. */
    static String describe(Activity activity) {
        for (Screen s : Screen.values()) {
            if (s.activityClass == activity.getClass()) {
                return s.name() + " (" + activity.getClass().getName() + ")";
            }
        }
        return activity.getClass().getName();
    }

    /** Texts of the shown TextViews, in view-tree order, each with its view id name. */
    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(idName(view) + ": " + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return view.getClass().getSimpleName();
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return view.getClass().getSimpleName() + "#" + view.getId();
        }
    }

    /** Draws the activity's decor view into a bitmap and writes it as PNG. */
    static void savePng(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth();
        int h = decor.getHeight();
        if (w <= 0 || h <= 0) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The parts of the device that Robolectric leaves out and the app's start needs: Android
     * installs the content providers of the manifest before Application.onCreate (here the
     * Airship initializer), and every device has the "AndroidKeyStore" security provider (the
     * monitoring SDK keeps its key there).
     */
    public static class Host extends RobolectricTestRunner {

        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
                throws Throwable {
            if (Security.getProvider(AndroidKeyStoreProvider.NAME) == null) {
                Security.addProvider(new AndroidKeyStoreProvider());
            }
            Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
            environment.getClass().getMethod("setInstallContentProviders", boolean.class)
                    .invoke(environment, true);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    /** In-memory "AndroidKeyStore": a key store of secret keys and the AES key generator. */
    public static final class AndroidKeyStoreProvider extends Provider {
        static final String NAME = "AndroidKeyStore";
        /** One store per process, as on a device; it lives for the test run. */
        static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

        public AndroidKeyStoreProvider() {
            super(NAME, "1.0", "in-memory stand-in for the Android key store");
            put("KeyStore." + NAME, Store.class.getName());
            put("KeyGenerator.AES", AesGenerator.class.getName());
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return AndroidKeyStoreProvider.KEYS.get(alias);
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            Key key = AndroidKeyStoreProvider.KEYS.get(alias);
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
            return engineContainsAlias(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            AndroidKeyStoreProvider.KEYS.put(alias, key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("encoded keys are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("certificates are not supported");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            AndroidKeyStoreProvider.KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(new ArrayList<>(AndroidKeyStoreProvider.KEYS.keySet()));
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return AndroidKeyStoreProvider.KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return AndroidKeyStoreProvider.KEYS.size();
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

    /** Generates an AES key and keeps it under the alias of the KeyGenParameterSpec. */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int bits = 256;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            if (random != null) {
                this.random = random;
            }
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            // android.security.keystore.KeyGenParameterSpec, read reflectively: the runner's class
            // loader is not the sandbox's.
            try {
                alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
                int size = (Integer) spec.getClass().getMethod("getKeySize").invoke(spec);
                if (size > 0) {
                    bits = size;
                }
            } catch (ReflectiveOperationException e) {
                throw new InvalidAlgorithmParameterException(e);
            }
            engineInit(random);
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            bits = keySize;
            engineInit(random);
        }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] material = new byte[bits / 8];
            random.nextBytes(material);
            SecretKey key = new SecretKeySpec(material, "AES");
            if (alias != null) {
                AndroidKeyStoreProvider.KEYS.put(alias, key);
            }
            return key;
        }
    }
}
