/*
 * Binds a map screen. inflate builds LayoutIds.K, and bind finds a settings view, a map frame and
 * an info view under a CoordinatorLayout root. It throws a NullPointerException naming the first
 * missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ixvoza.gui.SpeedTestMapSettingsView;
import com.ixvoza.gui.SpeedTestMapsInfoView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.util.ViewFinder;

public final class SpeedTestMapBinding {
    /**
     * The same object as contentLayout, since bind casts the root once and passes it for both.
     */
    private final CoordinatorLayout rootLayout;

    public final CoordinatorLayout contentLayout;

    public final SpeedTestMapSettingsView settingsView;

    public final FrameLayout mapFrame;

    public final SpeedTestMapsInfoView infoView;

    private SpeedTestMapBinding(CoordinatorLayout rootLayout, CoordinatorLayout contentLayout,
            SpeedTestMapSettingsView settingsView, FrameLayout mapFrame, SpeedTestMapsInfoView infoView) {
        this.rootLayout = rootLayout;
        this.contentLayout = contentLayout;
        this.settingsView = settingsView;
        this.mapFrame = mapFrame;
        this.infoView = infoView;
    }

    public CoordinatorLayout getRoot() {
        return rootLayout;
    }

    public static SpeedTestMapBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so bind searches the layout root itself. A true attachToParent
        // then needs a non-null parent.
        View root = inflater.inflate(LayoutIds.K, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SpeedTestMapBinding bind(View rootView) {
        // The root is cast before any lookup, unlike in the other bindings here. A root of another
        // class therefore fails with a ClassCastException even when every child exists.
        CoordinatorLayout contentLayout = (CoordinatorLayout) rootView;
        int id = ViewIds.mapSettingsView;
        SpeedTestMapSettingsView settingsView = (SpeedTestMapSettingsView) ViewFinder.findChildView(rootView, id);
        if (settingsView != null) {
            id = ViewIds.mapFrame;
            FrameLayout mapFrame = (FrameLayout) ViewFinder.findChildView(rootView, id);
            if (mapFrame != null) {
                id = ViewIds.mapInfoView;
                SpeedTestMapsInfoView infoView = (SpeedTestMapsInfoView) ViewFinder.findChildView(rootView, id);
                if (infoView != null) {
                    return new SpeedTestMapBinding(contentLayout, contentLayout, settingsView, mapFrame, infoView);
                }
            }
        }
        // id is one of ViewIds.mapSettingsView, ViewIds.mapFrame or ViewIds.mapInfoView, whichever
        // was tried last, and it is shown as its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
