/*
 * Binds the mainPager screen: a RelativeLayout holding an alert view, a CoordinatorLayout, an
 * AppBarLayout with Toolbar and TabLayout, a ViewPager, and two included sub-layouts. The included
 * sub-layouts are bound through ButtonPairBinding and TableHeaderBinding. bind walks the children
 * in order, passing each included view to its nested binding as soon as it is found, and throws a
 * NullPointerException naming the first missing ID. Both inflate overloads build the mainPager
 * layout and always finish through bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.util.ViewFinder;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ixvoza.app.common.view.BottomAlertView;

public final class MainPagerBinding {
    private final RelativeLayout root;

    public final BottomAlertView alertView;
    public final ButtonPairBinding contentBinding;
    public final CoordinatorLayout coordinator;
    public final TableHeaderBinding pagerContent;
    public final ViewPager pager;
    public final TabLayout tabs;
    public final AppBarLayout appBar;
    public final Toolbar toolbar;

    private MainPagerBinding(RelativeLayout root, BottomAlertView alertView,
            ButtonPairBinding contentBinding, CoordinatorLayout coordinator,
            TableHeaderBinding pagerContent, ViewPager pager, TabLayout tabs,
            AppBarLayout appBar, Toolbar toolbar) {
        this.root = root;
        this.alertView = alertView;
        this.contentBinding = contentBinding;
        this.coordinator = coordinator;
        this.pagerContent = pagerContent;
        this.pager = pager;
        this.tabs = tabs;
        this.appBar = appBar;
        this.toolbar = toolbar;
    }

    /**
     * id is overwritten before each lookup in this method and never by the nested bind calls, so
     * the message from this method names an ID of this layout. Example: the alert view is present
     * but pagerContent is missing, so the message carries the resource name of
     * ViewIds.pagerContent.
     */
    public static MainPagerBinding bind(View view) {
        int id = ViewIds.pagerAlertView;
        BottomAlertView alertView = (BottomAlertView) ViewFinder.findChildViewById(view, id);
        if (alertView != null) {
            id = ViewIds.pagerContent;
            // The included layout is fetched as a plain View and passed on. ButtonPairBinding.bind
            // then requires it to be a ConstraintLayout with both of its buttons. Any failure
            // there is thrown from that nested call, before any later ID here is checked.
            View contentView = ViewFinder.findChildViewById(view, id);
            if (contentView != null) {
                ButtonPairBinding contentBinding = ButtonPairBinding.bind(contentView);
                id = ViewIds.pagerCoordinator;
                CoordinatorLayout coordinator = (CoordinatorLayout) ViewFinder.findChildViewById(view, id);
                if (coordinator != null) {
                    id = ViewIds.pagerTableHeader;
                    View pagerContentView = ViewFinder.findChildViewById(view, id);
                    if (pagerContentView != null) {
                        // The nested binding runs in the middle of the chain, so any error from
                        // TableHeaderBinding.bind surfaces before the pager, tabs, app bar and
                        // toolbar are checked.
                        TableHeaderBinding pagerContent = TableHeaderBinding.bind(pagerContentView);
                        id = ViewIds.pagerView;
                        ViewPager pager = (ViewPager) ViewFinder.findChildViewById(view, id);
                        if (pager != null) {
                            id = ViewIds.pagerTabs;
                            TabLayout tabs = (TabLayout) ViewFinder.findChildViewById(view, id);
                            if (tabs != null) {
                                id = ViewIds.pagerAppBar;
                                AppBarLayout appBar = (AppBarLayout) ViewFinder.findChildViewById(view, id);
                                if (appBar != null) {
                                    id = ViewIds.pagerToolbar;
                                    Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(view, id);
                                    if (toolbar != null) {
                                        return new MainPagerBinding((RelativeLayout) view, alertView,
                                                contentBinding, coordinator, pagerContent, pager, tabs, appBar, toolbar);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Builds a detached hierarchy; the null parent and the false flag keep addView from being
     * reached.
     */
    public static MainPagerBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static MainPagerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean state) {
        // Inflating with attachToRoot false and attaching by hand keeps the inflated
        // RelativeLayout, not the parent, as the view that bind casts and stores.
        View view = layoutInflater.inflate(LayoutIds.mainPager, viewGroup, false);
        if (state) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    public RelativeLayout getRoot() {
        return root;
    }
}
