package dns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import app.measurement.SpeedTestConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The byte caps of the download and upload steps follow the connection: Wi-Fi, 2G/3G or 4G/5G. */
@RunWith(speedtest.SpeedTestRunTest.Host.class)
public class TrafficLimitsTest {

    private static final long MB = 1048576L;

    private static TrafficLimits limitsOn(int type, int subtype) {
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataNetworkType(subtype);
        SpeedTestConfig config = new SpeedTestConfig();
        config.put("core.st.dl.mb.max.wifi", 1000);
        config.put("core.st.dl.mb.max.cell.2g3g", 20);
        config.put("core.st.dl.mb.max.cell.4g5g", 100);
        config.put("core.st.ul.mb.max.wifi", 300);
        config.put("core.st.ul.mb.max.cell.2g3g", 5);
        config.put("core.st.ul.mb.max.cell.4g5g", 40);
        return new TrafficLimits(config);
    }

    @Test
    public void limitsFollowTheConnection() {
        TrafficLimits wifi = limitsOn(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(1000 * MB, wifi.getDownloadLimit());
        assertEquals(300 * MB, wifi.getUploadLimit());

        TrafficLimits umts = limitsOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals(20 * MB, umts.getDownloadLimit());
        assertEquals(5 * MB, umts.getUploadLimit());

        TrafficLimits lte = limitsOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(100 * MB, lte.getDownloadLimit());
        assertEquals(40 * MB, lte.getUploadLimit());
    }
}
