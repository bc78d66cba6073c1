/*
 * Panel of checkboxes that chooses which tests and which network classes a map shows. It slides
 * down into place to show and moves up out of place to hide. Each group has an All box and child
 * boxes, and the on...Checked handlers keep them consistent. suppressListeners stops a child
 * handler's change to the All box from echoing back into the children. The action button builds a
 * MapSettings snapshot from the boxes, caches it, hands it to the registered SettingsListener and
 * hides the panel.
 */
package com.ixvoza.gui;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import app.ui.binding.CheckBoxListBinding;
import network.NetworkTypes.NetworkType;

import java.util.ArrayList;
import java.util.List;

public class SpeedTestMapSettingsView extends SlidingPanelView  {

    private MapSettings cachedSettings;
    /**
     * Example: unchecking 3G while all boxes are checked makes onNetworkChildChecked uncheck All.
     * Any onNetworkGroupChecked call made while this flag is set returns early, so that change
     * does not uncheck every child.
     */
    private boolean suppressListeners = false;
    private SettingsListener listener;

    public SpeedTestMapSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Assigned in initView during the superclass constructor. It has no initializer, so that value
     * survives the field initialisation that follows.
     */
    private CheckBoxListBinding binding;

    public MapSettings buildMapSettings() {
        MapSettings result = new MapSettings();
        result.testScope = getSelectedTests();
        result.networkClasses = getSelectedNetworkClasses();
        return result;
    }

    /**
     * The All box wins over the children. Both branches use the order 5G, 4G, 3G, 2G, WiFi, and
     * the list is empty when nothing is checked.
     */
    private List<NetworkType> getSelectedNetworkClasses() {
        List<NetworkType> list = new ArrayList<>();
        if (binding.checkboxAllNetworks.isChecked()) {
            list.add(NetworkType.CLASS_5G);
            list.add(NetworkType.CLASS_4G);
            list.add(NetworkType.CLASS_3G);
            list.add(NetworkType.CLASS_2G);
            list.add(NetworkType.CLASS_WIFI);
        } else {
            if (binding.checkbox5g.isChecked()) list.add(NetworkType.CLASS_5G);
            if (binding.checkbox4g.isChecked()) list.add(NetworkType.CLASS_4G);
            if (binding.checkbox3g.isChecked()) list.add(NetworkType.CLASS_3G);
            if (binding.checkbox2g.isChecked()) list.add(NetworkType.CLASS_2G);
            if (binding.checkboxWifi.isChecked()) list.add(NetworkType.CLASS_WIFI);
        }
        return list;
    }

    private TestScope getSelectedTests() {
        // The first checked box wins, in the order All, My, Foreign; with none checked the scope
        // falls back to ALL.
        if (binding.checkboxAllTests.isChecked()) return TestScope.ALL;
        if (binding.checkboxMyTests.isChecked()) return TestScope.MY_TESTS;
        if (binding.checkboxForeignTests.isChecked()) return TestScope.FOREIGN_TESTS;
        return  TestScope.ALL;
    }

    private void bindListeners() {
        binding.checkboxAllTests.setOnCheckedChangeListener(new MapSettingsFirstSwitchListener(this));
        // My and Foreign each get a separate listener instance, while the five network children
        // below share one.
        binding.checkboxMyTests.setOnCheckedChangeListener(new MapSettingsSecondSwitchListener(this));
        binding.checkboxForeignTests.setOnCheckedChangeListener(new MapSettingsSecondSwitchListener(this));

        binding.checkboxAllNetworks.setOnCheckedChangeListener(new MapSettingsThirdSwitchListener(this));
        MapSettingsFourthSwitchListener childCheckListener = new MapSettingsFourthSwitchListener(this);
        binding.checkbox2g.setOnCheckedChangeListener(childCheckListener);
        binding.checkbox3g.setOnCheckedChangeListener(childCheckListener);
        binding.checkbox4g.setOnCheckedChangeListener(childCheckListener);
        binding.checkbox5g.setOnCheckedChangeListener(childCheckListener);
        binding.checkboxWifi.setOnCheckedChangeListener(childCheckListener);
    }

    /**
     * Runs after bindListeners, so these setChecked calls already pass through the bound
     * listeners.
     */
    private void setDefaultSelection() {
        binding.checkboxMyTests.setChecked(true);
        binding.checkboxAllNetworks.setChecked(true);
    }

    @Override
    void initView(Context context, AttributeSet attrs) {
        // Inflation must come first because bindListeners and setDefaultSelection both use the
        // bound checkboxes.
        binding = CheckBoxListBinding.inflate(LayoutInflater.from(context), this, true);
        binding.actionButton.setOnClickListener(this::onApplyClicked);
        bindListeners();
        setDefaultSelection();
    }

    public void setSettingsListener(SettingsListener listener) {
        this.listener = listener;
    }

    /**
     * A plain snapshot filled directly by buildMapSettings, defaulting to all tests and no network
     * classes.
     */
    public static class MapSettings {

        private TestScope testScope = TestScope.ALL;
        private List networkClasses = new ArrayList<>();

        public List getNetworkClasses() {
            return networkClasses;
        }

        public TestScope getTestScope() {
            return testScope;
        }
    }

    public enum TestScope {
        ALL, MY_TESTS, FOREIGN_TESTS
    }

    public MapSettings getMapSettings() {
        // Until applySettings runs with a listener set, this builds a snapshot from the current
        // boxes once and keeps returning it.
        if (cachedSettings == null) cachedSettings = buildMapSettings();
        return cachedSettings;
    }

    public void clearListener() {
        listener = null;
    }

    @Override
    protected void slideOut() {
        // Unlike the base panel, it moves up by its own height and ends GONE, so it stops taking
        // layout space. The cancel flag works as in the base class.
        this.animate()
                .translationY(-getHeight())
                .setDuration(ANIMATION_DURATION_MILLIS)
                .setInterpolator(hideInterpolator)
                .setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            private boolean canceled;

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!canceled) {
                    setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                canceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        })
        .start();
    }

    @Override
    protected void slideIn() {
        // Starts one height above its place and animates translation back to 0; if already
        // visible (possibly while hiding) it animates back to 0 from where it is.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            setY(getY() - getHeight());
        }
        animate()
                .translationY(0)
                .setDuration(ANIMATION_DURATION_MILLIS)
                .setInterpolator(showInterpolator)
                .setListener(null)
                .start();
    }

    public void onNetworkGroupChecked(View parentView, Boolean isChecked) {
        if (suppressListeners) return;
        // Reads the All box itself rather than the isChecked argument, and copies its state to all
        // five children.
        boolean allChecked = binding.checkboxAllNetworks.isChecked();
        binding.checkbox5g.setChecked(allChecked);
        binding.checkbox4g.setChecked(allChecked);
        binding.checkbox3g.setChecked(allChecked);
        binding.checkbox2g.setChecked(allChecked);
        binding.checkboxWifi.setChecked(allChecked);
    }

    public void onTestGroupChecked(View parentView, Boolean isChecked) {
        if (suppressListeners) return;
        // Same scheme for the test group: both children follow the All box.
        boolean allChecked = binding.checkboxAllTests.isChecked();
        binding.checkboxMyTests.setChecked(allChecked);
        binding.checkboxForeignTests.setChecked(allChecked);
    }

    public void onApplyClicked(View view) {
        applySettings();
        hide();
    }

    public void onNetworkChildChecked(View parentView, Boolean isChecked) {
        suppressListeners = true;
        // All is checked only when every one of the five children is checked. The flag is cleared
        // afterwards so later clicks on All reach the group handler.
        if (binding.checkbox5g.isChecked()
                && binding.checkbox4g.isChecked()
                && binding.checkbox3g.isChecked()
                && binding.checkbox2g.isChecked()
                && binding.checkboxWifi.isChecked()) {
            binding.checkboxAllNetworks.setChecked(true);
        } else {
            binding.checkboxAllNetworks.setChecked(false);
        }
        suppressListeners = false;
    }

    public void onTestChildChecked(View parentView, Boolean isChecked) {
        suppressListeners = true;
        if (binding.checkboxMyTests.isChecked() && binding.checkboxForeignTests.isChecked()) {
            binding.checkboxAllTests.setChecked(true);
        } else {
            binding.checkboxAllTests.setChecked(false);
        }
        suppressListeners = false;
    }

    public interface SettingsListener {
        public void onSettingsChanged(MapSettings settings);
    }

    public void toggle() {
        // isShown is false if the panel or any ancestor is not visible, so a hidden parent makes
        // toggle call show.
        if (isShown()) {
            hide();
        } else {
            show();
        }
    }

    public void applySettings() {
        // With no listener set nothing happens, and the cached snapshot keeps its old value.
        if (listener != null) {
            cachedSettings = buildMapSettings();
            listener.onSettingsChanged(cachedSettings);
        }
    }
}
