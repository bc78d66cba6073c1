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

    /**
     * Mobile data switch read through the hidden getMobileDataEnabled: 1 on, 0 off, -1 unknown.
     */
    int getMobileDataEnabled();

    boolean isActiveNetworkMetered();

    /**
     * Names of the tethered interfaces (hidden getTetheredIfaces, API 23 and below).
     */
    String[] getTetheredIfaces();

    LinkPropertiesSnapshot getLinkProperties(Network network);

    Network getActiveNetwork();

    RestrictBackgroundStatus getRestrictBackgroundStatus();

    NetworkInfo getActiveNetworkInfo();

    NetworkInfo getNetworkInfo(Network network);

    /**
     * Pass the same callback instance that was given to registerCallback.
     */
    void unregisterCallback(ConnectivityManager.NetworkCallback networkCallback);
}
