package app.datausage.ui;

import app.stats.DataUsage;
import app.stats.DoublePair;
import app.stats.RatSharesDaily;

import java.util.List;
import java.util.Map;

// Hauptansicht, die den Datenverbrauch und die Netzwerkleistungen anzeigt
public interface UsageView {
    void showDataUsage(DataUsage dataUsage); // Datenverbrauch anzeigen
    void showTopApps(Map<String, Double> topApps); // Top-Apps anzeigen
    /**
     * UsagePresenterImpl sets this to true on a permission error from the top-apps source, and to
     * false after the app map arrives.
     */
    void setLoading(boolean isLoading); // Ladezustand anzeigen
    void showDataConnectivity(DoublePair dataConnectivity); // Datenverbindung anzeigen
    void showRatAverages(RatSharesDaily ratAverage); // RAT-Durchschnitte anzeigen
    void setActive(boolean isActive); // Aktivitätsstatus setzen
    void showRatShares(List<RatSharesDaily> ratShares); // RAT-Anteile anzeigen
}
