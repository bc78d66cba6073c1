/*
 * Chooses one ConnectionInfo from a list. It first looks for a candidate whose signal value is 1.
 * If there is none, it ranks each candidate by the network technology decoded from its cell code.
 * Types that are missing from the rank table are reported through RoMonitor.logException and
 * ranked -1.
 */
package com.tm.util;

import com.tm.monitoring.RoMonitor;
import dns.ConnectionInfo;
import network.NetworkTypes.NetworkTypeEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NetworkTechnologyCalculator {

    /**
     * Higher rank means a more preferred technology. Several types share a rank, for example HSPA,
     * HSDPA and HSUPA at 8, and EHRPD at 10 ranks above HSPAP at 9.
     */
    private static final Map<NetworkTypeEnum, Integer> RANKS = new HashMap<>();

    static {
        RANKS.put(NetworkTypeEnum.UNKNOWN, -1);
        RANKS.put(NetworkTypeEnum.GSM, 0);
        RANKS.put(NetworkTypeEnum.GPRS, 1);
        RANKS.put(NetworkTypeEnum.IDEN, 2);
        RANKS.put(NetworkTypeEnum.EDGE, 2);
        RANKS.put(NetworkTypeEnum.TD_SCDMA, 3);
        RANKS.put(NetworkTypeEnum.UMTS, 3);
        RANKS.put(NetworkTypeEnum.CDMA, 3);
        RANKS.put(NetworkTypeEnum.RTT, 4);
        RANKS.put(NetworkTypeEnum.EVDO_0, 5);
        RANKS.put(NetworkTypeEnum.EVDO_A, 6);
        RANKS.put(NetworkTypeEnum.EVDO_B, 7);
        RANKS.put(NetworkTypeEnum.HSPA, 8);
        RANKS.put(NetworkTypeEnum.HSDPA, 8);
        RANKS.put(NetworkTypeEnum.HSUPA, 8);
        RANKS.put(NetworkTypeEnum.EHRPD, 10);
        RANKS.put(NetworkTypeEnum.HSPAP, 9);
        RANKS.put(NetworkTypeEnum.LTE, 11);
        RANKS.put(NetworkTypeEnum.IWLAN, 12);
        RANKS.put(NetworkTypeEnum.LTE_CA, 13);
        RANKS.put(NetworkTypeEnum.NR, 14);
    }

    public static ConnectionInfo selectBest(List<ConnectionInfo> connectionInfoList) {
        // A candidate whose signal value is 1 is taken directly
        for (ConnectionInfo candidate : connectionInfoList) {
            if(candidate.getSignal() == 1) {
                // The first candidate in list order that has signal 1 wins, whatever its
                // technology.
                return candidate;
            }
        }

        // The start value -1 and the strict comparison mean a candidate ranked -1 is never chosen.
        // An empty list, or one with only UNKNOWN or unranked types, returns null. On ties the
        // earliest candidate is kept, so for GSM, LTE, LTE the first LTE is returned.
        int bestRank = -1;
        ConnectionInfo bestConnection = null;

        for (ConnectionInfo candidate : connectionInfoList) {
            int candidateRank = rankOf(NetworkTypeEnum.fromCode(candidate.getCellCode()));
            if (candidateRank > bestRank) {
                bestRank = candidateRank;
                bestConnection = candidate;
            }
        }

        return bestConnection;
    }

    private static int rankOf(NetworkTypeEnum networkType) {
        int rank;
        // containsKey is checked before the lookup, because unboxing a null from get would throw.
        if (RANKS.containsKey(networkType)) {
            rank = RANKS.get(networkType);
        } else {
            RoMonitor.logException(new NullPointerException("NetworkTechnologyCalculator is missing the network type: " + networkType.name()));
            rank = -1;
        }
        return rank;
    }
}
