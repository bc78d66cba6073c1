package com.ixvoza.speedtest.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.data.LocationService;
import app.data.LocationServiceImpl;
import app.history.HistoryFragment;
import app.history.HistoryMapFragment;
import app.res.ViewIds;
import app.results.ActionModeCallback;
import app.results.FeedbackFetcher;
import app.results.TestResult;

import com.appseleration.speedtest.R;
import com.ixvoza.start.StartRunner;
import com.tm.monitoring.RoMonitor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import preferences.AppPreferences;
import speedtest.TestType;

/**
 * The speed-test history: the list of own tests with delete, the toggle to the map, and the cache
 * of others' tests near a location.
 */
@RunWith(StartRunner.Host.class)
public class SpeedTestHistoryTest {

    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalServer();
        server.start(0);
        System.setProperty("server.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void grant() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions;
        shadowOf(app).grantPermissions(requested);
    }

    private static void storeTest(long time) {
        TestResult test = new TestResult(time, TestType.USER_INITIATED);
        test.setSpeed(20000);
        test.setSpeedUpload(5000);
        RoMonitor.getConfiguration().saveSpeedtest(test);
    }

    private static List<Long> storedTimes() {
        List<Long> times = new ArrayList<>();
        for (Object o : RoMonitor.getConfiguration().loadUserInitiatedSpeedtests()) {
            times.add(((TestResult) o).getTimestamp());
        }
        return times;
    }

    @Test
    public void history_listShowsBothTests_deletesOneAfterConfirmation_togglesToMap() throws Exception {
        long now = System.currentTimeMillis();
        storeTest(now - 3_600_000L);
        storeTest(now - 7_200_000L);

        ActivityController<SpeedTestHistoryActivity> controller =
                Robolectric.buildActivity(SpeedTestHistoryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SpeedTestHistoryActivity activity = controller.get();

        // The activity starts on its map; its action toggles to the list.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(ViewIds.frame)
                instanceof HistoryMapFragment);
        activity.onActionRequested();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(ViewIds.frame);
        assertTrue("list shown: " + shown, shown instanceof HistoryFragment);
        HistoryFragment list = (HistoryFragment) shown;
        ListView listView = findList(list.requireView());
        assertEquals(2, listView.getAdapter().getCount());
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            android.view.View row = listView.getAdapter().getView(i, null, listView);
            dates.add(((android.widget.TextView) row.findViewById(ViewIds.dateText)).getText().toString());
            assertTrue(((android.widget.TextView) row.findViewById(ViewIds.downloadText)).getText().length() > 0);
            assertTrue(((android.widget.TextView) row.findViewById(ViewIds.pingText)).getText().length() > 0);
        }
        assertTrue("each row shows its own date: " + dates, !dates.get(0).isEmpty() && !dates.get(0).equals(dates.get(1)));

        list.onOptionsItemSelected(new RoboMenuItem(R.id.st_select));
        shadowOf(Looper.getMainLooper()).idle();
        TestResult first = (TestResult) listView.getAdapter().getItem(0);
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        Field cb = HistoryFragment.class.getDeclaredField("actionModeCallback");
        cb.setAccessible(true);
        ((ActionModeCallback) cb.get(list)).onActionItemClicked(null, new RoboMenuItem(ViewIds.menuActionDelete));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("a confirmation is asked", dialog);
        assertEquals(2, storedTimes().size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, listView.getAdapter().getCount());
        List<Long> left = storedTimes();
        assertEquals(1, left.size());
        assertTrue(!left.contains(first.getTimestamp()));

        activity.onActionRequested();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(ViewIds.frame)
                instanceof HistoryMapFragment);
        controller.pause().stop().destroy();
    }

    private static ListView findList(android.view.View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void othersTests_secondRequestNearby_comesFromCache() throws Exception {
        RoMonitor.getConfig().put("core.url.fbk.SpeedOthers", server.baseUrl());
        server.addResult(new LocalServer.Result(52.5163, 13.3777, "4G", "op", 30000, 8000, 25));
        server.clearReceived();
        AppPreferences.setLocationCacheKey("");
        AppPreferences.setLocationCacheTime(-1L);
        Constructor<LocationServiceImpl> c = LocationServiceImpl.class.getDeclaredConstructor();
        c.setAccessible(true);
        LocationServiceImpl service = c.newInstance();

        Location here = new Location("test");
        here.setLatitude(52.5163);
        here.setLongitude(13.3777);
        List<List> got = new ArrayList<>();
        LocationService.LocationCallback callback = new LocationService.LocationCallback() {
            public void onLocationsReady(List locations) { got.add(locations); }
            public void onLocationFailed(FeedbackFetcher.FeedbackError error) { got.add(null); }
        };
        service.requestCoverageAt(here, false, callback);
        for (int i = 0; i < 200 && got.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, got.size());
        assertNotNull("others' tests came back", got.get(0));
        assertEquals(1, got.get(0).size());
        assertEquals(1, server.received("/Services/Feedback/sr2").size());

        Location near = new Location("test");
        near.setLatitude(52.5263);
        near.setLongitude(13.3877);
        service.requestCoverageAt(near, false, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
        assertEquals(1, got.get(1).size());
        assertEquals("no second call to the server", 1, server.received("/Services/Feedback/sr2").size());
    }
}
