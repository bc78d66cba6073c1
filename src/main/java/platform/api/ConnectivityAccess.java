package platform.api;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import app.compat.ConnectivityProvider.RestrictBackgroundStatus;
import app.compat.LinkPropertiesSnapshot;

/**
 * Connectivity queries and network callback registration, with link properties returned as a
 * LinkPropertiesSnapshot.
 */
public interface ConnectivityAccess {
    NetworkCapabilities getNetworkCapabilities(Network network);

    Network[] getAllNetworks();

    void registerCallback(ConnectivityManager.NetworkCallback networkCallback);

    int getActiveNetworkType();

    boolean isNetworkAvailable();

    String[] getDnsServerAddresses();

    LinkPropertiesSnapshot getLinkProperties(Network network);

    Network getActiveNetwork();

    RestrictBackgroundStatus getDetailedState();

    NetworkInfo getActiveNetworkInfo();

    NetworkInfo getNetworkInfo(Network network);

    /**
     * Pass the same callback instance that was given to registerCallback.
     */
    void unregisterCallback(ConnectivityManager.NetworkCallback networkCallback);
}
