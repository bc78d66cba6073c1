/*
 * One point of a sampling run: wall-clock time and cumulative device byte counters, plus per-UID
 * app traffic, radio state and an environment report on PRE and POST samples.
 */
package app.traffic;

import app.cellinfo.CellIdentityWrapper;
import json.JsonBuilder;

import java.util.HashMap;

class TrafficSample {

    CellIdentityWrapper networkInfo = new CellIdentityWrapper();
    JsonBuilder cellState;
    JsonBuilder details;
    boolean wasActive = false;
    int netType = 0;

    String networkName = "";
    boolean roaming;
    Boolean enabled;

    long timestamp;
    long duration;
    long rxBytes;
    long txBytes;

    HashMap<Integer, ProcessTrafficStats> appTraffic = new HashMap<Integer, ProcessTrafficStats>();

    int appId = -2;
}
