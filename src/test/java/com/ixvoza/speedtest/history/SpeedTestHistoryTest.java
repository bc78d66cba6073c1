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
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.data.ForeignTestCache;
import app.data.LocationService;
import app.data.LocationServiceImpl;
import app.history.HistoryFragment;
import app.history.HistoryMapFragment;
import app.res.ViewIds;
import app.results.ActionModeCallback;
import app.results.FeedbackFetcher;
import app.results.TestResult;
import app.ui.binding.CheckBoxListBinding;

import com.appseleration.speedtest.R;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixvoza.gui.SpeedTestMapSettingsView;
import com.ixvoza.start.StartRunner;
import com.tm.monitoring.RoMonitor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    /** On Wi-Fi the run stores connection type 1 and the network code -1 (no cell code). */
    private static void storeTest(long time, boolean wifi) {
        TestResult test = new TestResult(time, TestType.USER_INITIATED);
        if (wifi) {
            test.setConnectionType(1);
            test.setNetworkSubtype(-1);
        }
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
    public void history_listShowsWifiAndMobileTests_deletesOneAfterConfirmation_togglesToMap() throws Exception {
        long now = System.currentTimeMillis();
        storeTest(now - 3_600_000L, true);
        storeTest(now - 7_200_000L, false);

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
            assertNotNull(((android.widget.ImageView) row.findViewById(ViewIds.typeIcon)).getDrawable());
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

    /**
     * Play services draws no map here, so the map is a GoogleMap over a delegate that keeps the
     * markers and camera moves the fragment's own code asks for.
     */
    @Test
    public void map_marksOwnTests_filtersByNetwork_showsTappedTest_locationErrorAsSnackbar() throws Exception {
        long now = System.currentTimeMillis();
        TestResult lte = new TestResult(now - 3_600_000L, TestType.USER_INITIATED);
        lte.setLatitude(52.51);
        lte.setLongitude(13.40);
        lte.setNetworkSubtype(13);
        lte.setSpeed(34000);
        TestResult wifi = new TestResult(now - 7_200_000L, TestType.USER_INITIATED);
        wifi.setLatitude(52.52);
        wifi.setLongitude(13.41);
        wifi.setConnectionType(1);
        RoMonitor.getConfiguration().saveSpeedtest(lte);
        RoMonitor.getConfiguration().saveSpeedtest(wifi);

        ActivityController<SpeedTestHistoryActivity> controller =
                Robolectric.buildActivity(SpeedTestHistoryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        HistoryMapFragment map = (HistoryMapFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(ViewIds.frame);
        Map<Object, LatLng> markers = new LinkedHashMap<>();
        List<LatLng> camera = new ArrayList<>();
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) stand(ICameraUpdateFactoryDelegate.class,
                (m, a) -> m.getName().equals("newLatLngZoom") ? ObjectWrapper.wrap(a[0]) : null));
        map.onMapReady(new GoogleMap((IGoogleMapDelegate) stand(IGoogleMapDelegate.class, (m, a) -> {
            switch (m.getName()) {
                case "addMarker":
                    LatLng at = ((MarkerOptions) a[0]).getPosition();
                    Object marker = stand(zzah.class, (mm, aa) -> mm.getName().equals("zzj") ? at : null);
                    markers.put(marker, at);
                    return marker;
                case "clear": markers.clear(); return null;
                case "getCameraPosition": return new CameraPosition(new LatLng(0, 0), 10f, 0f, 0f);
                case "moveCamera": camera.add((LatLng) ObjectWrapper.unwrap((IObjectWrapper) a[0])); return null;
                default: return null;
            }
        })));
        // Own tests (the default scope) on all networks: both at their exact spots.
        assertEquals(2, markers.size());
        assertTrue(markers.containsValue(new LatLng(52.51, 13.40)) && markers.containsValue(new LatLng(52.52, 13.41)));

        // The settings panel without Wi-Fi: the map is cleared and only the LTE test comes back.
        Field panel = SpeedTestMapSettingsView.class.getDeclaredField("binding");
        panel.setAccessible(true);
        CheckBoxListBinding boxes = (CheckBoxListBinding) panel.get(map.requireView().findViewById(ViewIds.mapSettingsView));
        boxes.checkboxWifi.setChecked(false);
        boxes.actionButton.performClick();
        assertEquals(List.of(new LatLng(52.51, 13.40)), new ArrayList<>(markers.values()));

        // A tap on the marker opens the test in the info panel and centres the camera on it.
        map.onMarkerClick(new Marker((zzah) markers.keySet().iterator().next()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View info = map.requireView().findViewById(ViewIds.mapInfoView);
        assertEquals(View.VISIBLE, info.getVisibility());
        String download = ((android.widget.TextView) info.findViewById(ViewIds.detailValueText)).getText().toString();
        assertTrue(download, download.startsWith("34"));
        assertEquals(List.of(new LatLng(52.51, 13.40)), camera);

        // Others' tests too, with no position known yet: the error shows as a Snackbar.
        boxes.checkboxForeignTests.setChecked(true);
        boxes.actionButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(texts(map.requireView()), texts(map.requireView())
                .contains(map.getString(R.string.map_error_location_invalid)));
        controller.pause().stop().destroy();
        // The store outlives the test in this JVM; the list test counts its own two.
        RoMonitor.getConfiguration().deleteSpeedtests(List.of(lte, wifi));
    }

    private interface Answer {
        Object answer(java.lang.reflect.Method m, Object[] a);
    }

    /** An interface of the maps client whose calls go to answer; marker identity as Marker needs it. */
    private static Object stand(Class<?> type, Answer answer) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            switch (m.getName()) {
                case "hashCode": case "zzg": return System.identityHashCode(p);
                case "equals": case "zzE": return p == a[0];
                case "toString": return type.getSimpleName();
            }
            Object r = answer == null ? null : answer.answer(m, a);
            if (r == null && m.getReturnType() == boolean.class) return false;
            if (r == null && m.getReturnType() == int.class) return 0;
            if (r == null && m.getReturnType() == float.class) return 0f;
            return r;
        });
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof android.widget.TextView && view.isShown()) {
            out.append(((android.widget.TextView) view).getText()).append('|');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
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

        // Farther than 0.02° from the cached key ("52.52#13.38"): the server is asked again.
        Location far = new Location("test");
        far.setLatitude(52.5463);
        far.setLongitude(13.3777);
        service.requestCoverageAt(far, false, callback);
        for (int i = 0; i < 200 && got.size() < 3; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, got.size());
        assertEquals(2, server.received("/Services/Feedback/sr2").size());

        // On a new start the stored cache is read back while it is under 7 days old (a hit) and
        // dropped when older (asked again).
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 200 && !cacheFileReadable(app); i++) {
            Thread.sleep(25);
        }
        Field regions = LocationServiceImpl.class.getDeclaredField("cachedRegions");
        regions.setAccessible(true);
        AppPreferences.setLocationCacheTime(System.currentTimeMillis() - 6 * 86_400_000L);
        LocationServiceImpl restarted = c.newInstance();
        for (int i = 0; i < 200 && ((List) regions.get(restarted)).isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        restarted.requestCoverageAt(far, false, callback);
        assertEquals(4, got.size());
        assertEquals(1, got.get(3).size());
        assertEquals(2, server.received("/Services/Feedback/sr2").size());

        AppPreferences.setLocationCacheTime(System.currentTimeMillis() - 8 * 86_400_000L);
        restarted = c.newInstance();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        restarted.requestCoverageAt(far, false, callback);
        for (int i = 0; i < 200 && got.size() < 5; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5, got.size());
        assertEquals(3, server.received("/Services/Feedback/sr2").size());
    }

    private static boolean cacheFileReadable(Application app) {
        try {
            return new ForeignTestCache(app).readEntries(app.openFileInput("foreignTests.json")).size() == 1;
        } catch (Exception e) {
            return false;
        }
    }
}
