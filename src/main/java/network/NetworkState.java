package network;

import android.net.NetworkCapabilities;

import netinfo.NetworkUtils;

/**
 * Reachability of the active network.
 */
public final class NetworkState {

    private NetworkState() {
    }

    /** True when the active network has been validated as reaching the internet. */
    public static boolean hasInternet() {
        NetworkCapabilities capabilities = NetworkUtils.getActiveNetworkCapabilities();
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }
}
