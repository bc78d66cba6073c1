/*
 * Presenter that forwards data from a NetworkInfoProvider to a UsageView. attach stores the view
 * and registers callbacks for RAT shares and averages, data connectivity, data usage and top apps,
 * then marks the view active. detach marks the view inactive and clears the field. Each callback
 * reads the view field when it fires and does nothing while it is null, so updates arriving after
 * detach are dropped.
 */
package app.datausage.ui;

import app.data.NetworkInfoProvider;
import app.stats.DataUsage;
import app.stats.DoublePair;
import app.stats.NetworkCoverage;
import app.stats.RatSharesDaily;
import app.usage2.IxneBexRequests;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

// Implementierung des Presenters für die Benutzeransicht
public final class UsagePresenterImpl implements UsagePresenter {
    public static final Companion companion = new Companion(null);
    public static final int MAX_RAT_SHARES = 8;

    private final NetworkInfoProvider repository; // Netzwerk-Datenanbieter
    private UsageView view; // Nutzeransicht

    public UsagePresenterImpl(NetworkInfoProvider repository) {
        Intrinsics.checkNotNullParameter(repository, "repository");
        this.repository = repository;
    }

    /**
     * Static accessor the anonymous listener classes use to read the current view.
     */
    public static final UsageView getView(UsagePresenterImpl usagePresenterImpl) {
        return usagePresenterImpl.view;
    }

    // Registriere den Listener für die Datenverbindung
    private void registerConnectivityListener() {
        this.repository.registerListener(7, new NetworkInfoProvider.InfoListener() {
            public void onInfo(NetworkCoverage networkCoverage) {
                Intrinsics.checkNotNullParameter(networkCoverage, "networkCoverage");
            }

            // Forwards the connectivity pair only while a view is attached.
            public void onInfoBatch(DoublePair dataConnectivity) {
                Intrinsics.checkNotNullParameter(dataConnectivity, "dataConnectivity");
                UsageView usageView = UsagePresenterImpl.getView(UsagePresenterImpl.this);
                if (usageView != null) {
                    usageView.showDataConnectivity(dataConnectivity);
                }
            }
        });
    }

    // Registriere die Listener für RAT-Anteile
    private void registerRatListeners() {
        UsagePresenterImpl usagePresenterImpl = this;
        // Event results go to showRatShares and status results to showRatAverages, both through
        // the static helpers below.
        this.repository.subscribeToEvents(7, false, (ratShares) -> {
            notifyRatShares(usagePresenterImpl, (List)ratShares);
        });
        this.repository.subscribeToStatus(7, false, (averages) -> {
            notifyAverages(usagePresenterImpl, (RatSharesDaily)averages);
        });
    }

    private static final void notifyRatShares(UsagePresenterImpl usagePresenterImpl, List ratShares) {
        Intrinsics.checkNotNullParameter(usagePresenterImpl, "this$0");
        Intrinsics.checkNotNullParameter(ratShares, "ratShares");
        // Reads the view at delivery time, so an update after detach is ignored.
        UsageView usageView = usagePresenterImpl.view;
        if (usageView != null) {
            usageView.showRatShares(ratShares);
        }
    }

    private static final void notifyAverages(UsagePresenterImpl usagePresenterImpl, RatSharesDaily averages) {
        Intrinsics.checkNotNullParameter(usagePresenterImpl, "this$0");
        Intrinsics.checkNotNullParameter(averages, "averages");
        UsageView usageView = usagePresenterImpl.view;
        if (usageView != null) {
            usageView.showRatAverages(averages);
        }
    }

    // Registriere den Listener für die Top-Apps
    private void registerTopAppsListener() {
        this.repository.setCache(new NetworkInfoProvider.ServiceListener() {
            // A permission error switches the view to its loading state.
            public void onService(IxneBexRequests.PermissionError reason) {
                Intrinsics.checkNotNullParameter(reason, "reason");
                UsageView usageView = UsagePresenterImpl.getView(UsagePresenterImpl.this);
                if (usageView != null) {
                    usageView.setLoading(true);
                }
            }

            // Shows the list first and then turns loading off; the view is read again before the
            // second call, so a detach in between skips it.
            public void onServiceMap(Map topTenApps) {
                Intrinsics.checkNotNullParameter(topTenApps, "topTenApps");
                UsageView usageView = UsagePresenterImpl.getView(UsagePresenterImpl.this);
                if (usageView != null) {
                    usageView.showTopApps(topTenApps);
                }
                usageView = UsagePresenterImpl.getView(UsagePresenterImpl.this);
                if (usageView != null) {
                    usageView.setLoading(false);
                }
            }
        });
    }

    // Registriere den Listener für den Datenverbrauch
    private void registerDataUsageListener() {
        UsagePresenterImpl usagePresenterImpl = this;
        // Each data usage update is passed on through notifyDataUsage.
        this.repository.addCallback((dataUsage) -> {
            notifyDataUsage(usagePresenterImpl, (DataUsage)dataUsage);
        });
    }

    private static final void notifyDataUsage(UsagePresenterImpl usagePresenterImpl, DataUsage dataUsage) {
        Intrinsics.checkNotNullParameter(usagePresenterImpl, "this$0");
        Intrinsics.checkNotNullParameter(dataUsage, "dataUsage");
        UsageView usageView = usagePresenterImpl.view;
        if (usageView != null) {
            usageView.showDataUsage(dataUsage);
        }
    }

    // Bindet die Presenter-Implementierung an eine Ansicht
    public void attach(UsageView view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // The view is stored before subscribing, so any callback delivered during registration
        // already finds it; setActive(true) comes last.
        this.view = view;
        this.subscribe();
        view.setActive(true);
    }

    // Entfernt eine Ansicht
    public void detach() {
        // Marks the view inactive before clearing it; callbacks that fire later find no view.
        UsageView usageView = this.view;
        if (usageView != null) {
            usageView.setActive(false);
        }

        this.view = null;
    }

    /**
     * Registers the four listener groups in this order: RAT, connectivity, data usage, top apps.
     */
    public void subscribe() {
        this.registerRatListeners();
        this.registerConnectivityListener();
        this.registerDataUsageListener();
        this.registerTopAppsListener();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
