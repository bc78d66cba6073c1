/*
 * Decides whether the device is roaming. It trusts the telephony roaming flag first, then compares
 * the MCC of the serving network with the SIM's MCC. A static table maps MCCs to group numbers,
 * and different MCCs that share a group are not treated as roaming. The last result is kept in
 * state, which getState returns when no telephony access is available; onStateChanged can also set
 * it directly.
 */
package app.roaming;

import platform.api.TelephonyAccess;

import app.device.NetworkOperatorInfo;

import app.compat.ServiceRegistry;

import java.util.Hashtable;

import netinfo.NetworkUtils;

public class RoamingDetector {

    private static final Integer groupId1 = 1;
    private static final Integer groupId2 = 2;
    private static final Integer groupId3 = 3;
    private static final Integer groupId4 = 4;
    private static final Integer groupId5 = 5;
    private static final Integer groupId6 = 6;
    private static final Integer groupId7 = 7;
    private static final Integer groupId8 = 8;
    private static final Integer groupId9 = 9;
    private static final Integer groupId10 = 10;
    private static final Integer groupId11 = 11;
    // MCC -> groups; two different MCCs that share a group are not treated as roaming
    static final Hashtable plmnGroups = new Hashtable();

    static {
        plmnGroups.put(338, new Integer[]{groupId1, groupId2, groupId5, groupId7, groupId10});
        plmnGroups.put(344, new Integer[]{groupId1});
        plmnGroups.put(350, new Integer[]{groupId2});
        plmnGroups.put(282, new Integer[]{groupId3});
        plmnGroups.put(289, new Integer[]{groupId3});
        plmnGroups.put(310, new Integer[]{groupId4, groupId11});
        plmnGroups.put(311, new Integer[]{groupId4, groupId11});
        plmnGroups.put(372, new Integer[]{groupId5});
        plmnGroups.put(404, new Integer[]{groupId6});
        plmnGroups.put(405, new Integer[]{groupId6});
        plmnGroups.put(346, new Integer[]{groupId7});
        plmnGroups.put(220, new Integer[]{groupId8});
        plmnGroups.put(297, new Integer[]{groupId8});
        plmnGroups.put(212, new Integer[]{groupId9});
        plmnGroups.put(293, new Integer[]{groupId9});
        plmnGroups.put(376, new Integer[]{groupId10});
        plmnGroups.put(200, new Integer[]{groupId11});
        plmnGroups.put(316, new Integer[]{groupId11});
        plmnGroups.put(890, new Integer[]{groupId11});
    }

    /**
     * Starts as UNKNOWN and is overwritten by every determineState call that has telephony access.
     */
    private RoamingState state = RoamingState.UNKNOWN;

    public RoamingState getState() {
        // Recomputes the state on each call through the signal provider instead of just reading
        // the cached field.
        return determineState(ServiceRegistry.getSignalProvider());
    }

    /**
     * Keeps the state reported by a radio technology change; it is what getState falls back to
     * without telephony access.
     */
    public void onStateChanged(RoamingState newState) {
        state = newState;
    }

    public boolean isRoaming(TelephonyAccess telephonyAccess) {
        return determineState(telephonyAccess) == RoamingState.ROAMING;
    }

    private RoamingState determineState(TelephonyAccess telephonyAccess) {
        // Without telephony access, the last known or externally set state is returned unchanged.
        if (telephonyAccess == null) return state;
        // Short-circuits: the MCC comparison runs only when the platform flag says not roaming.
        // The result is also cached.
        state = telephonyAccess.isRoaming()
                || checkRoaming(telephonyAccess)
                ? RoamingState.ROAMING
                : RoamingState.NON_ROAMING;
        return state;
    }

    private boolean checkRoaming(TelephonyAccess telephonyAccess) {
        NetworkOperatorInfo networkInfo = NetworkUtils.resolveSimInfo(telephonyAccess);
        // Passes the current network MCC first and the SIM's MCC second.
        return isRoamingBetween(NetworkUtils.buildCellularConnectionInfo(telephonyAccess).getMcc(), networkInfo.getMcc());
    }

    static boolean isRoamingBetween(int currentOperatorMcc, int homeOperatorMcc) {
        // An unknown MCC (zero or less) or identical MCCs never count as roaming.
        if (currentOperatorMcc <= 0 || homeOperatorMcc <= 0 || currentOperatorMcc == homeOperatorMcc) {
            return false;
        }

        // Example: 310 and 311 share group 4, so this returns false. A home MCC missing from the
        // table, or a current MCC with no groups, falls through to true.
        if (plmnGroups.containsKey(homeOperatorMcc)) {
            Integer[] currentOperatorPlmnGroups = (Integer[]) plmnGroups.get(homeOperatorMcc);
            Integer[] homeOperatorPlmnGroups = (Integer[]) plmnGroups.get(currentOperatorMcc);

            if (homeOperatorPlmnGroups != null) {
                for (Integer currOperGroup : currentOperatorPlmnGroups) {
                    for (Integer homeOperGroup : homeOperatorPlmnGroups) {
                        // The group values are shared static constants, so matching entries are
                        // the same Integer objects.
                        if (currOperGroup == homeOperGroup) return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * getValue maps UNKNOWN, ROAMING and NON_ROAMING to -1, 0 and 1.
     */
    public enum RoamingState {
        UNKNOWN(-1),
        ROAMING(0),
        NON_ROAMING(1);

        private final int value;

        RoamingState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
