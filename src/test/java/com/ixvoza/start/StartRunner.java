package com.ixvoza.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.Screen;

import com.ixvoza.app.BaseApp;
import com.ixvoza.main.SplashScreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, and no more: the Application from the manifest (Robolectric
 * creates it), then the launcher activity; every activity a screen starts is built in turn. Prints
 * the screen reached and its texts, and saves a picture of it as target/start-screen.png.
 *
 * <p>Run: {@code mvn -q test -Dtest=StartRunner}. Nothing is granted: the app starts as on a fresh
 * install. Pass {@code -Dstart.grant=true} to grant every permission the manifest asks for first.
 */
@RunWith(RobolectricTestRunner.class)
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
            String[] requested = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS)
                    .requestedPermissions;
            shadowOf(app).grantPermissions(requested);
            System.out.println("[start] granted " + requested.length + " permissions");
        }

        Activity screen = launch(SplashScreenActivity.class, null);
        System.out.println("[start] launcher: " + screen.getClass().getName());
        // The splash waits on a thread of its own; give it its delay and some slack.
        long splashWait = BaseApp.getAppConfig().getSplashDelay() + 5000;
        screen = follow(screen, splashWait);

        System.out.println("[start] reached: " + describe(screen)
                + (screen.isFinishing() ? " (finishing)" : ""));
        for (String line : texts(screen)) {
            System.out.println("[start]   " + line);
        }
        File png = new File("target/start-screen.png");
        savePng(screen, png);
        System.out.println("[start] picture: " + png.getAbsolutePath());
    }

    /** Follows the activities started from {@code first}; returns the last one started. */
    static Activity follow(Activity first, long firstWaitMs) throws Exception {
        Activity current = first;
        long waitMs = firstWaitMs;
        for (int hop = 0; hop < MAX_HOPS; hop++) {
            Intent next = awaitStarted(current, waitMs);
            if (next == null) {
                return current;
            }
            if (next.getComponent() == null) {
                // Not a screen of the app (e.g. a settings action): the host would leave the app.
                System.out.println("[start] " + current.getClass().getSimpleName() + " -> " + next);
                return current;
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
    static Activity launch(Class<? extends Activity> cls, Intent intent) {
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
}
