package com.tm.util;

import com.tm.monitoring.RoMonitor;
import dns.ConnectionInfo;
import telephony.NetworkTypes.NetworkTypetEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NetworkTechnologyCalculator {

    /**
     * A higher rank is preferred. Types with equal ranks tie, and EHRPD (10) ranks above HSPAP
     * (9).
     */
    private static final Map<NetworkTypetEnum, Integer> RANKS = new HashMap<>();

    static {
        RANKS.put(NetworkTypetEnum.UNKNOWN, -1);
        RANKS.put(NetworkTypetEnum.GSM, 0);
        RANKS.put(NetworkTypetEnum.GPRS, 1);
        RANKS.put(NetworkTypetEnum.IDEN, 2);
        RANKS.put(NetworkTypetEnum.EDGE, 2);
        RANKS.put(NetworkTypetEnum.TD_SCDMA, 3);
        RANKS.put(NetworkTypetEnum.UMTS, 3);
        RANKS.put(NetworkTypetEnum.CDMA, 3);
        RANKS.put(NetworkTypetEnum.RTT, 4);
        RANKS.put(NetworkTypetEnum.EVDO_0, 5);
        RANKS.put(NetworkTypetEnum.EVDO_A, 6);
        RANKS.put(NetworkTypetEnum.EVDO_B, 7);
        RANKS.put(NetworkTypetEnum.HSPA, 8);
        RANKS.put(NetworkTypetEnum.HSDPA, 8);
        RANKS.put(NetworkTypetEnum.HSUPA, 8);
        RANKS.put(NetworkTypetEnum.EHRPD, 10);
        RANKS.put(NetworkTypetEnum.HSPAP, 9);
        RANKS.put(NetworkTypetEnum.LTE, 11);
        RANKS.put(NetworkTypetEnum.IWLAN, 12);
        RANKS.put(NetworkTypetEnum.LTE_CA, 13);
        RANKS.put(NetworkTypetEnum.NR, 14);
    }

    /**
     * The first candidate with a signal of 1 wins outright. Otherwise the highest rank wins. An
     * empty list returns null.
     */
    public static ConnectionInfo selectBest(List<ConnectionInfo> connectionInfoList) {
        // A candidate whose signal value is 1 is taken directly
        for (ConnectionInfo candidate : connectionInfoList) {
            if(candidate.getSignal() == 1) {
                return candidate;
            }
        }

        // With a start of -1 and a strict greater-than, candidates ranked -1 are never chosen, and
        // null is returned if all rank -1. On a tie the earlier candidate stays.
        int bestRank = -1;
        ConnectionInfo bestConnection = null;

        for (ConnectionInfo candidate : connectionInfoList) {
            int candidateRank = rankOf(NetworkTypetEnum.fromCode(candidate.getCellCode()));
            if (candidateRank > bestRank) {
                bestRank = candidateRank;
                bestConnection = candidate;
            }
        }

        return bestConnection;
    }

    private static int rankOf(NetworkTypetEnum networkType) {
        int rank;
        if (RANKS.containsKey(networkType)) {
            rank = RANKS.get(networkType);
        } else {
            // An unmapped type is logged and ranked -1, so it never wins.
            RoMonitor.logException(new NullPointerException("NetworkTechnologyCalculator is missing the network type: " + networkType.name()));
            rank = -1;
        }
        return rank;
    }
}
