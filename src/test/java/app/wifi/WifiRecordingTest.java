package app.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.scheduling.Schedulers;

import com.ixvoza.start.StartRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import traffic.TrafficRecordingTest.Session;

/** Wi-Fi connections seen by the session's WifiMonitor, written as "Wifi" metadata. */
@RunWith(StartRunner.Host.class)
public class WifiRecordingTest {

    @Before
    public void setUp() throws Exception {
        Session.start();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID("12:34:56:78:9a:bc");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    @After
    public void tearDown() throws Exception {
        Session.stop();
    }

    private static void broadcast(NetworkInfo.State state) {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Schedulers.eventScheduler().handler().getLooper()).idle();
    }

    @Test
    public void connectionIsRecorded() throws Exception {
        broadcast(NetworkInfo.State.CONNECTED);

        String wifi = Session.metadata("Wifi", "connectedNetwork{");
        assertTrue(wifi, wifi.contains("bssid{123456789abc}"));
        assertTrue(wifi, wifi.contains("state{1}}"));
    }

    @Test
    public void disconnectKeepsTheLastNetworkAndRepeatsAreSkipped() throws Exception {
        broadcast(NetworkInfo.State.CONNECTED);
        broadcast(NetworkInfo.State.CONNECTED);
        broadcast(NetworkInfo.State.CONNECTING);
        broadcast(NetworkInfo.State.DISCONNECTED);

        String wifi = Session.metadata("Wifi", "state{2}");
        // One entry per change between connected and disconnected; the disconnect still names the network.
        assertEquals(2, wifi.split("connectedNetwork\\{", -1).length - 1);
        assertTrue(wifi, wifi.endsWith("bssid{123456789abc}" + wifi.substring(wifi.lastIndexOf("ssid{"), wifi.lastIndexOf("state{")) + "state{2}}"));
    }
}
