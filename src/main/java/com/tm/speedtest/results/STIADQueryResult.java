/*
 * Base class for results of a query to an IAD, holding the device model, raw response, uplink and
 * downlink bitrates, query type and WiFi info. Subclasses implement parseQueryResult for a
 * response string. createFromDatabase rebuilds a result from stored values by picking the subclass
 * for the type and writing three fields directly. QueryType carries an integer code, and fromCode
 * turns a code back into a type.
 */
package com.tm.speedtest.results;

import android.net.wifi.WifiInfo;

public abstract class STIADQueryResult {

    /**
     * Device model.
     */
    String deviceModel = "";

    /**
     * Response of the IAD query.
     */
    String response = "";

    /**
     * Measured uplink bitrate.
     */
    long uplinkBitrate = 0;

    /**
     * Measured downlink bitrate.
     */
    long downlinkBitrate = 0;

    /**
     * Type of query requested.
     */
    private final QueryType queryType;

    /**
     * Device WiFi info.
     */
    private WifiInfo wifiInfo;

    /**
     * The constructor is package-private, so only classes in this package can create results, and
     * the query type stays fixed for the object's lifetime.
     */
    STIADQueryResult(WifiInfo wifiInfo, QueryType queryType) {
        this.wifiInfo = wifiInfo;
        this.queryType = queryType;
    }

    public static STIADQueryResult createFromDatabase(QueryType type, String deviceModel, long downlinkBitrate, long uplinkBitrate) {
        STIADQueryResult iadQueryResult = null;
        // Both types have a case, so a non-null type always yields an instance, while a null type
        // makes the switch throw NullPointerException.
        switch (type) {
            case UPNP_QUERY:
                // The WiFi info argument is null here, and response is not restored, so it keeps
                // whatever the new object holds.
                iadQueryResult = new UpnpQueryResult(null);
                break;
            case HTTP_QUERY:
                iadQueryResult = new HttpQueryResult(null);
                break;
        }
        // The fields are package-private, so the factory assigns them directly instead of passing
        // them through a constructor.
        iadQueryResult.deviceModel = deviceModel;
        iadQueryResult.downlinkBitrate = downlinkBitrate;
        iadQueryResult.uplinkBitrate = uplinkBitrate;

        return iadQueryResult;
    }

    public abstract boolean parseQueryResult(String queryResponse);

    public String getDeviceModel() {
        return deviceModel;
    }

    public long getDownlinkBitrate() {
        return downlinkBitrate;
    }

    public QueryType getQueryType() {
        return queryType;
    }

    public String getResponse() {
        return response;
    }

    public long getUplinkBitrate() {
        return uplinkBitrate;
    }

    public WifiInfo getWifiInfo() {
        return wifiInfo;
    }

    @Override
    public String toString() {
        return "STIADQueryResult{" +
                "deviceModel='" + deviceModel + '\'' +
                ", response='" + response + '\'' +
                ", uplinkBitrate=" + uplinkBitrate +
                ", downlinkBitrate=" + downlinkBitrate +
                ", queryType=" + queryType +
                ", wifiInfo=" + wifiInfo +
                '}';
    }

    /**
     * Query type requested for the IAD.
     */
    public enum QueryType {
        UPNP_QUERY(0), HTTP_QUERY(1);

        int code;

        QueryType(int code) {
            this.code = code;
        }

        /**
         * Searches the two values in turn. An unknown code such as 7 falls back to UPNP_QUERY
         * instead of failing.
         */
        public static QueryType fromCode(int code) {
            for (QueryType type : QueryType.values()) {
                if (type.getCode() == code) {
                    return type;
                }
            }
            return UPNP_QUERY;
        }

        public int getCode() {
            return code;
        }
    }
}
