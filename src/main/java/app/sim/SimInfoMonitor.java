/*
 * Keeps the device's active SIM subscriptions and dual-SIM state current. It refreshes once during
 * construction, on every refresh notification and screen-off event, and from a task scheduled five
 * minutes later. Each synchronized refresh rebuilds the SimInfo list and fills in the default data
 * and voice roles, the identifiers and the offload flags. When the list differs from the previous
 * one, every entry is saved as metadata and the activity monitor's updater runs.
 * ServiceTypeResolver reads the list, the roles and the dual-SIM state from here.
 */
package app.sim;

import app.cellinfo.CellInfoSample;

import app.compat.ServiceRegistry;

import app.monitor.events.RefreshNotifier;
import app.monitor.events.ScreenStateListener;
import app.monitor.events.ScreenStateMonitor;
import app.monitor.events.TelephonyObservers;

import app.scheduling.Schedulers;

import platform.api.SubscriptionAccess;
import platform.api.TelephonyAccess;

import com.tm.monitoring.RoMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SimInfoMonitor implements RefreshNotifier, ScreenStateListener {
    private boolean dualSimEnabled = false;
    private String displayState = "";
    /**
     * Replaced as a whole by each refresh; previousSubscriptions is a separate copy of the last
     * list, used only for the change check.
     */
    private List subscriptions = new ArrayList();
    private List previousSubscriptions = new ArrayList();

    @Override
    public void onRefresh() {
        refresh();
    }

    public SimInfoMonitor(final TelephonyObservers telephonyMonitor) {
        telephonyMonitor.addRefreshNotifier(this);
        telephonyMonitor.addScreenStateListener(this);
        refresh();
        scheduleRefresh();
    }

    /**
     * Failures are logged and swallowed, so one SIM's lookup cannot stop the loop in
     * fillSubscriptions. deviceId and subscriptionIccId are set only when user tracking is on. tac
     * is set whenever getSdkVersion() exceeds 22.
     */
    private void fillSimNames(final SimInfo simInfo, final boolean isUserTrackingData) {
        try {
            if (ServiceRegistry.getSdkVersion() > 22) {
                final TelephonyAccess access = ServiceRegistry.getSignalProvider();
                final String phoneNumber = access.getDeviceIdForSlot(simInfo.simSlotIndex);
                simInfo.tac = access.getTypeAllocationCode(simInfo.simSlotIndex);
                if (isUserTrackingData) {
                    simInfo.deviceId = phoneNumber;
                    simInfo.subscriptionIccId = access.getSubscriberIdForSlot(simInfo.subscriptionId);
                }
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    /**
     * Stores the subscriber id without its last six characters, so a 15-character value keeps its
     * first 9. A null value, or one of six characters or fewer, leaves iccIdRaw unchanged.
     */
    private void fillSubscriptionSuffix(final SimInfo simInfo) {
        try {
            final String deviceId = ServiceRegistry.getSignalProvider().getSubscriberIdForSlot(simInfo.subscriptionId);
            if (deviceId != null && deviceId.length() > 6) {
                simInfo.iccIdRaw = deviceId.substring(0, deviceId.length() - 6);
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    /**
     * On failure, networkOffloadEnabled keeps its previous value.
     */
    private void fillRoaming(final SimInfo simInfo) {
        try {
            final boolean offload = ServiceRegistry.getDataUsageProvider().
                    isCarrierNetworkOffloadEnabled(simInfo.subscriptionId, true);
            simInfo.networkOffloadEnabled = offload;
        } catch (final Exception e) {
            RoMonitor.logException(e);
        }
    }

    /**
     * Changes the SimInfo objects of the returned list in place and returns that same list. A
     * subscription gets the data or voice role only when its id equals the default data id or the
     * default subscription id, and the tracking flag is read again for each subscription.
     */
    private List fillSubscriptions(final SubscriptionAccess access) {
        final List subInfo = access.getActiveSubscriptionInfoList();
        for (final SimInfo simInfo : (List<SimInfo>) subInfo) {
            simInfo.dataEnabled = simInfo.subscriptionId == access.getDefaultDataSubscriptionId();
            simInfo.voiceEnabled = simInfo.subscriptionId == access.getDefaultSubscriptionId();
            fillSimNames(simInfo, RoMonitor.isUserTracking());
            fillSubscriptionSuffix(simInfo);
            fillRoaming(simInfo);
        }
        return subInfo;
    }

    /**
     * Checks for the same size and for every old entry being present in the new list, using
     * SimInfo.equals. Order is ignored, so [A, B] and [B, A] match, and a null list on either side
     * counts as a change.
     */
    private boolean sameSubscriptions(final List oldSubs, final List newSubs) {
        if (newSubs != null && oldSubs != null && newSubs.size() == oldSubs.size()) {
            return newSubs.containsAll(oldSubs);
        }
        return false;
    }

    private void scheduleRefresh() {
        Schedulers.eventScheduler().schedule(5L, TimeUnit.MINUTES, this::refresh);
    }

    /**
     * Writes dualSIMInf{v{1}ds{0 or 1}dst{display state}, then each subscription's numbered JSON
     * entry, then a closing brace; a null builder is ignored.
     */
    public void appendTo(final StringBuilder sb) {
        if (sb != null) {
            sb.append("dualSIMInf{");
            sb.append("v{");
            sb.append(1);
            sb.append("}");
            sb.append("ds{");
            sb.append(dualSimEnabled ? 1 : 0);
            sb.append("}");
            sb.append("dst{");
            sb.append(displayState);
            sb.append("}");
            for (int i = 0; i < subscriptions.size(); i++) {
                sb.append(((SimInfo) subscriptions.get(i)).toLogEntry(i));
            }
            sb.append("}");
        }
    }

    public List getSubscriptions() {
        return subscriptions;
    }

    /**
     * Only DATA and VOICE can return true; any other type gives false.
     */
    boolean hasServiceType(final CellInfoSample.RadioType type) {
        for (final SimInfo si : (List<SimInfo>) subscriptions) {
            if (type == CellInfoSample.RadioType.DATA && si.isDataEnabled()) {
                return true;
            }
            if (type == CellInfoSample.RadioType.VOICE && si.isVoiceEnabled()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onScreenOff(final ScreenStateMonitor.ScreenState screenState) {
        refresh();
    }

    /**
     * Also requires getSdkVersion() above 21, while dualSimEnabled is already set from 21 upward.
     */
    boolean isDualSimActive() {
        return ServiceRegistry.getSdkVersion() > 21 && dualSimEnabled;
    }

    @Override
    public void onScreenOn(final ScreenStateMonitor.ScreenState screenState) {
    }

    public boolean isDualSim() {
        return dualSimEnabled;
    }

    public void logSubscriptions() {
        // Reads the field once, so the loop works on a single list even if refresh replaces the
        // field meanwhile; each subscription becomes one SubInf record.
        final List current = subscriptions;
        if (current == null) {
            return;
        }
        for (final SimInfo si : (List<SimInfo>) current) {
            RoMonitor.getInstance().saveMetadata("SubInf", si.toLogString());
        }
    }

    public synchronized void refresh() {
        // Below SDK 21 nothing is read, and all fields keep their current values.
        if (ServiceRegistry.getSdkVersion() >= 21) {
            try {
                final TelephonyAccess telephonyAccess = ServiceRegistry.getSignalProvider();
                final SubscriptionAccess subscriptionAccess = ServiceRegistry.getNetworkStateProvider();
                dualSimEnabled = telephonyAccess.isMultiSim();
                if (ServiceRegistry.getSdkVersion() >= 22) {
                    displayState = subscriptionAccess.getSimOperatorName();
                } else {
                    displayState = telephonyAccess.getMultiSimConfiguration();
                }
                // At exactly SDK 21 only the dual-SIM flag and the display state are updated, and
                // the subscription list stays as it was.
                if (ServiceRegistry.getSdkVersion() > 21) {
                    subscriptions = fillSubscriptions(subscriptionAccess);
                    // On the first refresh the previous list is empty, so an empty current list
                    // counts as unchanged and is not logged.
                    if (!sameSubscriptions(previousSubscriptions, subscriptions)) {
                        logSubscriptions();
                        RoMonitor.getInstance().
                                getActivityMonitor().
                                getUpdater().
                                update();
                    }
                    // Copied so that the stored previous state is its own list rather than the
                    // same list object.
                    previousSubscriptions = new ArrayList(subscriptions);
                }
            } catch (Exception e) {
                RoMonitor.logException(e);
            }
        }
    }
}
