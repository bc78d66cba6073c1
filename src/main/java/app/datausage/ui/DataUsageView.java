package app.datausage.ui;

import app.data.NetworkInfoProvider;
import app.stats.CallDuration;
import app.stats.DataUsage;
import app.stats.DoublePair;
import app.stats.NetworkCoverage;

import java.util.Map;

// Hauptansicht, die den Datenverbrauch und die Netzwerkleistungen anzeigt
public interface DataUsageView {
    void showRatShareAverages(RatShareAverages ratAverage);  // Durchschnittliche RAT-Anteile anzeigen
    void showTopApps(Map topApps);  // Top-Apps anzeigen
    /**
     * In DataUsageFragment, true shows the permission prompt and false reveals the content.
     */
    void setLoading(boolean isLoading);  // Ladezustand anzeigen
    void showDataConnectivity(DoublePair dataConnectivity);  // Datenverbindungskonnektivität anzeigen
    void showNetworkInfo(CallDuration callDuration);  // Anrufdauer anzeigen
    void showConnectionState(NetworkInfoProvider.NetworkInformation connectionInfo);  // Verbindungszustand anzeigen
    void showDataUsage(DataUsage dataUsage);  // Datenverbrauch anzeigen
    void showNetworkCoverage(NetworkCoverage coverage);  // Netzwerkabdeckung anzeigen
    /**
     * Each element of the state's daily list must be a RatChartEntry, because the fragment casts
     * every element.
     */
    void showRatChart(RatChartState chartState);  // RAT-Chart anzeigen
}
