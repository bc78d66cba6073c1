/*
 * Shows speed-test history as either a map or a list fragment inside one frame, and toggles
 * between them when onActionRequested is called. Both fragments are created in onCreate and stored
 * per mode. showMode swaps the frame content, attaches the chosen fragment to the presenter and
 * hands the presenter to the fragment. showMap replaces the stored map fragment with one built for
 * a given item. The presenter's view is detached in onStop.
 */
package com.ixvoza.speedtest.history;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.core.Screen;
import app.data.LocationServiceHolder;
import app.history.BaseHistoryFragment;
import app.history.FragmentCallback;
import app.history.HistoryFragment;
import app.history.HistoryMapFragment;
import app.res.ViewIds;
import app.results.ResultsPresenter;
import app.ui.binding.FrameToolbarBinding;

import com.ixvoza.gui.ToolbarActivity;

import java.util.HashMap;
import java.util.Map;

public class SpeedTestHistoryActivity extends ToolbarActivity implements FragmentCallback
{
    private ResultsPresenter presenter;
    private ViewMode currentMode = ViewMode.MAP;

    private FragmentManager fragmentManager;
    private BaseHistoryFragment currentFragment;
    /**
     * Maps each ViewMode to its BaseHistoryFragment; showMode casts what it reads back.
     */
    private Map fragmentsByMode = new HashMap(2);

    private enum ViewMode
    {
        MAP, LIST
    }

    private void showFragment(Fragment fragment)
    {
        fragmentManager.beginTransaction().replace(ViewIds.frame, fragment).commit();
    }

    private void switchMode(ViewMode mode)
    {
        showMode(mode, -1);
    }

    /**
     * An itemId of -1 means reuse the stored fragment. Any other id builds a new map fragment and
     * overwrites the stored one, so later toggles back to MAP show that item's map. LIST always
     * reuses its stored fragment.
     */
    private void showMode(ViewMode mode, long itemId)
    {
        switch (mode) {
            case MAP:
                if (itemId != -1) {
                    currentFragment = HistoryMapFragment.newInstance(itemId);
                    fragmentsByMode.put(ViewMode.MAP, currentFragment);
                } else
                    currentFragment = (BaseHistoryFragment) fragmentsByMode.get(ViewMode.MAP);
                break;
            case LIST:
                currentFragment = (BaseHistoryFragment) fragmentsByMode.get(ViewMode.LIST);
                break;
            default:
                // do nothing
                break;
        }
        // The frame is replaced before the presenter attaches, so the fragment shown and the
        // presenter's view are the same object.
        currentMode = mode;
        showFragment(currentFragment);
        presenter.attachView(currentFragment);
        currentFragment.setPresenter(presenter);
    }

    public void showMap(long itemId)
    {
        showMode(ViewMode.MAP, itemId);
    }

    @Override
    public Screen getSelectedItem()
    {
        return Screen.SPEEDTEST;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FrameToolbarBinding binding = FrameToolbarBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());
        initToolbar();
        enableHomeAsUp();
        clearLogo();
        fragmentManager = getSupportFragmentManager();
        presenter = new ResultsPresenter(LocationServiceHolder.getInstance());
        // Both modes must be stored before switchMode runs, because showMode reads them from the
        // map. A missing entry would leave currentFragment null and make setPresenter throw.
        fragmentsByMode.put(ViewMode.MAP, HistoryMapFragment.newInstance(-1));
        fragmentsByMode.put(ViewMode.LIST, HistoryFragment.newInstance());
        switchMode(currentMode);
    }

    @Override
    protected void onDestroy()
    {
        currentFragment = null;
        fragmentsByMode.clear();
        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        presenter.detachView();
        super.onStop();
    }

    @Override
    public void onActionRequested()
    {
        // Example: in LIST mode this calls showMode(MAP, -1), which shows the stored map fragment,
        // possibly one created earlier by showMap.
        if (currentMode == ViewMode.LIST)
            switchMode(ViewMode.MAP);
        else
            switchMode(ViewMode.LIST);
    }
}
