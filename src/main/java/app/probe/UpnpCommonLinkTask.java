/*
 * POSTs a SOAP GetCommonLinkProperties call for the WANCommonInterfaceConfig service to port 49000
 * of the host and delivers the raw response to the handler as message 99.
 */
package app.probe;

import android.os.Handler;

/**
 * Queries the UPNP common link info from the given host.
 */
public class UpnpCommonLinkTask extends SocketRequestTask {
    public UpnpCommonLinkTask(final Handler handler,
                              final String host) {
        super(handler, host);
    }

    /**
     * Builds an envelope whose body is a single empty action element in the service's namespace,
     * ending with CRLF.
     */
    private String buildSoapEnvelope(final String action, final String upnpRequestType) {
        return new StringBuilder(250)
                .append("<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">")
                .append("<s:Body><u:").append(action).append(" xmlns:u=\"").append(upnpRequestType).append("\"/></s:Body></s:Envelope>")
                .append("\r\n")
                .toString();
    }

    @Override
    StringBuilder buildRequestHeader() {
        final StringBuilder requestHeader = super.buildRequestHeader();
        final String upnpRequestType = "urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1";
        final String upnpAction = "GetCommonLinkProperties";
        final String upnpBody = buildSoapEnvelope(upnpAction, upnpRequestType);

        // Content-Length counts the envelope's characters, its trailing CRLF included. The headers
        // end with a blank line and the envelope follows as the body, before run appends its own
        // CRLF.
        return requestHeader
                .append("Content-Length: ").append(upnpBody.length()).append("\r\n")
                .append("Content-Type: text/xml; charset=\"utf-8\"").append("\r\n")
                .append("SOAPAction: ").append(upnpRequestType).append("#").append(upnpAction).append("\r\n")
                .append("\r\n")
                .append(upnpBody);
    }

    @Override
    int getMessageType() {
        return 99;
    }

    @Override
    String getMethod() {
        return "POST";
    }

    @Override
    int getPort() {
        return 49000;
    }

    @Override
    String getPath() {
        return "/igdupnp/control/WANCommonIFC1";
    }
}
