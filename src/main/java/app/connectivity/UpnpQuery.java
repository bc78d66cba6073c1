/*
 * Extracts router details from a UPnP response body by searching for fixed markers in the text,
 * not by using an XML parser. parse stores the raw body and then runs the same substring step for
 * the server header, the device model, the error code and description, the WAN access type, both
 * maximum bitrates and the link status. The bitrates and the model go into inherited fields. The
 * rest stay in this class with empty or -1 defaults.
 */
package app.connectivity;

import com.tm.monitoring.RoMonitor;

import app.wifi.WifiInfoSnapshot;

public class UpnpQuery extends IadQueryResult {
    private String accessType = "";
    private String linkStatus = "";

    private String serverName = "";
    private int errorCode = -1;
    private String errorDescription = "";

    private boolean hasErrorCode = false;

    public UpnpQuery(WifiInfoSnapshot wifiInfoSnapshot) {
        super(wifiInfoSnapshot, QueryType.UPNP_QUERY);
    }

    /**
     * Returns true when at least one marker search finds its opening text; a field is only
     * overwritten when its closing marker appears after its opening marker. A null or empty body
     * returns false, but response is still set to it.
     */
    @Override
    public boolean parse(String body) {
        boolean result = false;

        response = body;

        if(body == null){
            return result;
        }

        if(body.length() <= 0){
            return result;
        }

        try {

            int start = 0;

            // The server name is the text between "SERVER:" and the next "CONNECTION", trimmed; if
            // either marker is missing, serverName keeps its old value.
            start = body.indexOf("SERVER:");
            int end = body.indexOf("CONNECTION", start);
            if(end > start && start >= 0){
                start += "SERVER:".length();
                serverName = body.substring(start, end).trim();
            }

            result |= start >= 0;

            // The device model is whatever follows "UPnP/1.0" up to the next "CONNECTION".
            start = body.indexOf("UPnP/1.0");
            end = body.indexOf("CONNECTION", start);
            if(end > start && start >= 0) {
                start += "UPnP/1.0".length();
                super.deviceModel = body.substring(start, end).trim();
            }

            result |= start >= 0;

            start = body.indexOf("<errorCode>");
            end = body.indexOf("</errorCode>", start);
            if(end > start && start >= 0)
            {
                start += "<errorCode>".length();
                // Text that is not a number throws here, and the catch turns the whole result
                // false. hasErrorCode is set only for codes of zero or more.
                errorCode = Integer.parseInt(body.substring(start, end).trim());
                hasErrorCode = errorCode >= 0;
            }

            result |= start >= 0;

            start = body.indexOf("<errorDescription>");
            end = body.indexOf("</errorDescription>", start);
            if(end > start && start >= 0)
            {
                start += "<errorDescription>".length();
                errorDescription = body.substring(start, end).trim();
            }

            result |= start >= 0;

            start = body.indexOf("<NewWANAccessType>");
            end = body.indexOf("</NewWANAccessType>", start);

            if(end > start && start >= 0)
            {
                start += "<NewWANAccessType>".length();
                accessType = body.substring(start, end).trim();
            }

            result |= start >= 0;

            start = body.indexOf("<NewLayer1UpstreamMaxBitRate>");
            end = body.indexOf("</NewLayer1UpstreamMaxBitRate>", start);

            if(end > start && start >= 0)
            {
                start += "<NewLayer1UpstreamMaxBitRate>".length();
                // The bitrates are parsed as long values, so text that does not fit a long also
                // ends in the catch below.
                uplinkBitrate = Long.parseLong(body.substring(start, end).trim());
            }

            result |= start >= 0;

            start = body.indexOf("<NewLayer1DownstreamMaxBitRate>");
            end = body.indexOf("</NewLayer1DownstreamMaxBitRate>", start);

            if(end > start && start >= 0)
            {
                long value = 0L;

                start += "<NewLayer1DownstreamMaxBitRate>".length();
                value = Long.parseLong(body.substring(start, end).trim());

                downlinkBitrate = value;
            }

            result |= start >= 0;

            start = body.indexOf("<NewPhysicalLinkStatus>");
            end = body.indexOf("</NewPhysicalLinkStatus>", start);

            if(end > start && start >= 0)
            {
                start += "<NewPhysicalLinkStatus>".length();
                linkStatus = body.substring(start, end).trim();
            }

            result |= start >= 0;
        } catch (Exception e) {
            RoMonitor.logException(e);
            // A body that fails to parse part-way counts as not recognised.
            result = false;
        }

        return result;
    }
}
