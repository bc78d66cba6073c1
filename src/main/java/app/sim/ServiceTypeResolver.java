/*
 * Works out which service types (voice, data or not-in-service) the device's SIM subscriptions
 * give a network operator, using the SimInfoMonitor obtained from RoMonitor. Without an active
 * dual SIM it answers voice plus data. Otherwise it matches the operator either against the live
 * data and voice providers or against the stored subscriptions by MCC and MNC.
 */
package app.sim;

import app.cellinfo.CellInfoSample;

import app.compat.ServiceRegistry;

import app.device.NetworkOperatorInfo;

import platform.api.TelephonyAccess;

import com.tm.monitoring.RoMonitor;

import java.util.HashSet;
import java.util.List;

public abstract class ServiceTypeResolver {

    /**
     * With no monitor or no active dual SIM, both VOICE and DATA are assumed. Otherwise matching
     * uses the operator string when getSdkVersion() is at least 24, and MCC and MNC below that.
     */
    public static HashSet getServiceTypes(final NetworkOperatorInfo networkOperatorInfo) {
        final SimInfoMonitor sim = RoMonitor.getInstance().getMeasurementHandler();
        final HashSet serviceTypes = new HashSet();
        if (sim == null || !sim.isDualSimActive()) {
            serviceTypes.add(CellInfoSample.RadioType.VOICE);
            serviceTypes.add(CellInfoSample.RadioType.DATA);
            return serviceTypes;
        }
        if (ServiceRegistry.getSdkVersion() >= 24) {
            return getServiceTypesForOperator(networkOperatorInfo.getMccMnc());
        }
        return getServiceTypesForSlot(networkOperatorInfo.getMcc(), networkOperatorInfo.getMnc());
    }

    /**
     * A matching subscription adds data when its data flag is set, and voice when its voice flag
     * is set or when no subscription holds the voice role. NOT_IN_SERVICE is added only if the set
     * is still empty after a match, and the set keeps growing across all matching subscriptions.
     */
    private static HashSet getServiceTypesForSlot(final int mcc, final int mnc) {
        final SimInfoMonitor sim = RoMonitor.getInstance().getMeasurementHandler();
        final HashSet serviceTypes = new HashSet();
        if (sim != null) {
            for (final SimInfo simInfo : (List<SimInfo>) sim.getSubscriptions()) {
                if (simInfo.getMcc() == mcc && simInfo.getMnc() == mnc) {
                    if (simInfo.isDataEnabled()) {
                        serviceTypes.add(CellInfoSample.RadioType.DATA);
                    }
                    if (simInfo.isVoiceEnabled() || !sim.hasServiceType(CellInfoSample.RadioType.VOICE)) {
                        serviceTypes.add(CellInfoSample.RadioType.VOICE);
                    }
                    if (serviceTypes.isEmpty()) {
                        serviceTypes.add(CellInfoSample.RadioType.NOT_IN_SERVICE);
                    }
                }
            }
        }
        // A missing monitor or no matching subscription falls back to both types, which is also
        // the single-SIM answer.
        if (serviceTypes.isEmpty()) {
            serviceTypes.add(CellInfoSample.RadioType.VOICE);
            serviceTypes.add(CellInfoSample.RadioType.DATA);
        }
        return serviceTypes;
    }

    /**
     * Unlike the slot path, this returns an empty set when neither provider's network operator
     * equals the string.
     */
    private static HashSet getServiceTypesForOperator(final String operator) {
        final HashSet serviceTypes = new HashSet();
        final TelephonyAccess dataProvider = ServiceRegistry.getDataSignalProvider();
        if (dataProvider != null && operator.equals(dataProvider.getNetworkOperator())) {
            serviceTypes.add(CellInfoSample.RadioType.DATA);
        }
        final TelephonyAccess voiceProvider = ServiceRegistry.getVoiceSignalProvider();
        if (voiceProvider != null && operator.equals(voiceProvider.getNetworkOperator())) {
            serviceTypes.add(CellInfoSample.RadioType.VOICE);
        }
        return serviceTypes;
    }
}
