/*
 * Captures the active connection as three values: a NetworkType code in signal, a network type
 * code in cellCode, and a Wi-Fi SSID or cellular operator name in operator. The no-argument
 * constructor marks all three as unset, and create fills them from the monitoring and network
 * helpers according to the transport flag.
 */
package dns;

import app.compat.ServiceRegistry;
import app.wifi.WifiInfoSnapshot;
import com.tm.monitoring.RoMonitor;
import com.tm.util.MonitoringDatabase.NetworkType;
import netinfo.NetworkUtils;

public class ConnectionInfo {

    private String operator;
    private int cellCode;
    private int signal;

    public ConnectionInfo() {
        signal = -1;
        cellCode = -1;
        operator = "";
    }

    /**
     * Create a ConnectionInfo object
     *
     * @param activeIsWifi true = wifi, false = mobile
     */
    public static ConnectionInfo create(boolean activeIsWifi) {
        ConnectionInfo connectionInfo = new ConnectionInfo();
        // signal receives the transport's NetworkType code, not a strength reading; on Wi-Fi,
        // cellCode keeps its -1.
        connectionInfo.signal = activeIsWifi ? NetworkType.WIFI.code : NetworkType.MOBILE.code;
        if (activeIsWifi) {
            // The SSID is read only when the monitor's permissions allow it; otherwise operator
            // stays empty.
            connectionInfo.operator = RoMonitor.getPermissions().isWifiSsid() ? readSsid() : "";
        } else {
            connectionInfo.cellCode = NetworkUtils.getCurrentNetworkType().getTypeCode();
            connectionInfo.operator = NetworkUtils.buildCellularConnectionInfo(ServiceRegistry.getDataSignalProvider()).getOperatorName();
        }
        return connectionInfo;
    }

    /**
     * A missing snapshot or SSID yields the empty string, never null.
     */
    private static String readSsid() {
        WifiInfoSnapshot snapshot = ServiceRegistry.getDataUsageProvider().getConnectionInfo();
        String ssid = snapshot != null ? snapshot.getSsid() : null;
        return ssid == null ? "" : ssid;
    }

    public String getOperator() {
        return operator;
    }

    public int getCellCode() {
        return cellCode;
    }

    public int getSignal() {
        return signal;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setCellCode(int cellCode) {
        this.cellCode = cellCode;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }
}
