/*
 * Relays Wi-Fi events from the activity monitor to a callback that is held only weakly, so this
 * listener does not keep the callback alive. Scan results that are non-null and non-empty are
 * posted to the main scheduler and delivered as a list. RSSI and network changes read the current
 * connection info from the data source and post that snapshot too. On the main thread, each
 * snapshot triggers onCellChanged, and also onCellSelected when its link speed differs from the
 * previous one. The last link speed is static, so every instance shares it, and both the
 * constructor and unregister reset it. Call register to start receiving events and unregister to
 * stop.
 */
package app.network;

import android.content.Context;
import android.net.NetworkInfo;
import app.compat.ServiceRegistry;
import app.monitor.events.WifiListener;
import app.scheduling.Schedulers;
import app.wifi.WifiInfoSnapshot;
import com.tm.monitoring.RoMonitor;
import java.lang.ref.WeakReference;
import java.util.List;
import platform.api.WifiAccess;

public class ConnectionListener implements WifiListener{

    public interface ConnectionCallback {
        void onCellsChanged(List cells);
        void onCellSelected(WifiInfoSnapshot cell);
        void onCellChanged(WifiInfoSnapshot cell);
    }

    private WeakReference listenerRef = null;
    /**
     * -1 means no value has been seen yet, so the first snapshot after a reset counts as a change
     * unless its speed is also -1.
     */
    private static int lastSignalLevel = -1;
    final WifiAccess dataSource;
    Context context;

    public ConnectionListener(ConnectionCallback listener) {
        this.context = RoMonitor.getContext();
        this.dataSource = ServiceRegistry.getDataUsageProvider();
        this.listenerRef = new WeakReference(listener);
        lastSignalLevel = -1;
    }

    private static void notifyListener(
        WeakReference listenerRef, WifiInfoSnapshot cell, int linkSpeed)
    {
        ConnectionCallback connectionListener = (ConnectionCallback) listenerRef.get();
        // The new speed is stored before the null check, so the level keeps being tracked even
        // after the callback has been collected.
        int previousLevel = lastSignalLevel;
        lastSignalLevel = linkSpeed;
        if (connectionListener == null) {
            return;
        }
        connectionListener.onCellChanged(cell);
        // Example: speeds 54, 54 and 72 give three onCellChanged calls, but onCellSelected fires
        // only for the first and third.
        if (previousLevel != linkSpeed) {
            connectionListener.onCellSelected(cell);
        }
    }

    private void deliverList(List cells) {
        if (!(this.listenerRef.get() == null)) {
            ((ConnectionCallback) this.listenerRef.get()).onCellsChanged(cells);
        }
    }

    private void postUpdate(WeakReference listenerRef, WifiInfoSnapshot cell,
        int linkSpeed) {
        // The snapshot and speed are captured now and delivered later on the main scheduler.
        Schedulers.mainScheduler().post(() -> {
            notifyListener(listenerRef, cell, linkSpeed);
        });
    }

    private void refreshCell() {
        if (this.dataSource == null) {
            return;
        }
        WifiInfoSnapshot cell = null;
        WifiInfoSnapshot info = this.dataSource.getConnectionInfo();
        if (info != null) {
            cell = info;
            int linkSpeed = cell.getLinkSpeed();
            postUpdate(this.listenerRef, cell, linkSpeed);
        }
    }

    @Override
    public void onScanResults(List cells) {
        if (cells != null) {
            if (cells.isEmpty()) {
                return;
            }
            Schedulers.mainScheduler().post(() -> deliverList(cells));
        }
    }

    @Override
    public void onWifiStateChanged2(int i) {

    }

    @Override
    public void onRssiChanged(int i) {
        refreshCell();
    }

    @Override
    public void onNetworkChanged(NetworkInfo networkInfo) {
        refreshCell();
    }

    public void unregister() {
        lastSignalLevel = -1;
        try {
            // An IllegalArgumentException from removeListener is logged instead of being
            // propagated.
            RoMonitor.getInstance().getActivityMonitor().removeListener(this);
        } catch (IllegalArgumentException ex) {
            RoMonitor.logException(ex);
        }
    }

    public void register() {
        RoMonitor.getInstance().getActivityMonitor().addListener(this);
    }
}
