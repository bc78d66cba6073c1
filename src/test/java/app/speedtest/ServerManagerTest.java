package app.speedtest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.measurement.SpeedTestConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The speed-test server is picked by the MCC range of the network the device is on. */
@RunWith(speedtest.SpeedTestRunTest.Host.class)
public class ServerManagerTest {

    private static String selectedFor(String networkOperator) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperator(networkOperator);
        SpeedTestConfig config = new SpeedTestConfig();
        // mccRange;url;serverCount;countryCode; 262262 is MCC 262 only, 0 the default entry.
        config.setUrls(new String[]{"230231;http://127.0.0.1:1;0;", "262262;http://127.0.0.1:2;0;", "0;http://127.0.0.1:3;0;"});
        ServerManager manager = new ServerManager(config);
        manager.refresh();
        assertEquals(manager.getSelectedServer().getBaseUrl(), manager.getDownlinkServer().getBaseUrl());
        return manager.getSelectedServer().getBaseUrl();
    }

    @Test
    public void serverOfTheNetworkMccRangeElseTheDefaultEntry() {
        assertEquals("http://127.0.0.1:2", selectedFor("26202"));
        assertEquals("http://127.0.0.1:1", selectedFor("23101"));
        assertEquals("http://127.0.0.1:3", selectedFor("23410"));
    }
}
