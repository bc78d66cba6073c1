/*
 * Holds the outcome of one DNS query: the server address and port, the domain asked for, an error
 * code and message, a start and stop timestamp for each step, the sent and received transaction
 * IDs and the reply. DnsClient fills it through the setters as each step runs. serialize writes
 * every field to JSON along with the derived isSuccessful flag. equals, hashCode and toString all
 * cover the same twenty fields.
 */
package dns;

import json.JsonBuilder;
import json.JsonSerializable;

import java.util.Objects;

public final class DnsRequestResult implements JsonSerializable {
    /**
     * Server address as text; DnsClient.send stores the host address here, or "" when the address
     * or its text is null.
     */
    private String dnsIp;
    private String lookupDomain;
    /**
     * UDP port given to send; serialize writes it as "port" but toString labels it dnsServerPort.
     */
    private int port;
    private int errorCode;
    private String errorMessage;
    /**
     * Milliseconds from StorageInfo.getCurrentTimeMillis; DnsClient sets this in its constructor,
     * and its close sets finishTs.
     */
    private long startTs;
    private long finishTs;
    /**
     * Each Start/Stop pair brackets one DnsClient step: building the query, resolving the server
     * name, sending, receiving and parsing. In an instance from the no-argument constructor, a
     * pair still at 0 marks a step that never ran.
     */
    private long buildSendRequestStartTs;
    private long buildSendRequestStopTs;
    private long dnsLookUpStartTs;
    private long dnsLookUpStopTs;
    private long sendRequestStartTs;
    private long sendRequestStopTs;
    private long receiveResponseStartTs;
    private long receiveResponseStopTs;
    private long parseResponseStartTs;
    private long parseResponseStopTs;
    /**
     * Random value from buildQuery between 0 and Short.MAX_VALUE - 1, so it is never negative.
     */
    private short transactionIdSend;
    /**
     * First two bytes of the reply read as a signed short, so it can be negative; for example,
     * bytes 0x80 0x01 give -32767.
     */
    private short transactionIdResponse;
    /**
     * Reply bytes as Base64 text, set by parseResponse; empty by default.
     */
    private String serverResponse;


    /**
     * Stores every argument as given, nulls included. hashCode treats a null string field as 0.
     */
    public DnsRequestResult(String dnsIp, String lookupDomain, int port, int errorCode, String errorMessage, long startTs, long finishTs, long buildSendRequestStartTs, long buildSendRequestStopTs, long dnsLookUpStartTs, long dnsLookUpStopTs, long sendRequestStartTs, long sendRequestStopTs, long receiveResponseStartTs, long receiveResponseStopTs, long parseResponseStartTs, long parseResponseStopTs, short transactionIdSend, short transactionIdResponse, String serverResponse) {
        this.dnsIp = dnsIp;
        this.lookupDomain = lookupDomain;
        this.port = port;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.startTs = startTs;
        this.finishTs = finishTs;
        this.buildSendRequestStartTs = buildSendRequestStartTs;
        this.buildSendRequestStopTs = buildSendRequestStopTs;
        this.dnsLookUpStartTs = dnsLookUpStartTs;
        this.dnsLookUpStopTs = dnsLookUpStopTs;
        this.sendRequestStartTs = sendRequestStartTs;
        this.sendRequestStopTs = sendRequestStopTs;
        this.receiveResponseStartTs = receiveResponseStartTs;
        this.receiveResponseStopTs = receiveResponseStopTs;
        this.parseResponseStartTs = parseResponseStartTs;
        this.parseResponseStopTs = parseResponseStopTs;
        this.transactionIdSend = transactionIdSend;
        this.transactionIdResponse = transactionIdResponse;
        this.serverResponse = serverResponse;
    }

    /**
     * Strings start empty rather than null. hashCode uses Objects.hashCode on dnsIp,
     * lookupDomain, errorMessage and serverResponse, so setting any of them to null makes
     * that field count as 0.
     */
    public DnsRequestResult() {
        this("", "", 0, 0, "", 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, (short) 0, (short) 0, "");
    }

    /**
     * Transaction IDs go out as decimal strings, not numbers. isSuccessful is worked out again on
     * each call, so it reflects whatever IDs are set at that moment.
     */
    @Override
    public void serialize(JsonBuilder message) {
        message.putInt("error", errorCode)
                .putString("errorMsg", errorMessage)
                .putString("dnsIp", dnsIp)
                .putInt("port", port)
                .putString("lookUpDomain", lookupDomain)
                .putLong("startTs", startTs)
                .putLong("finishTs", finishTs)
                .putLong("buildSendRequestStartTs", buildSendRequestStartTs)
                .putLong("buildSendRequestStopTs", buildSendRequestStopTs)
                .putLong("dnsLookUpStartTs", dnsLookUpStartTs)
                .putLong("dnsLookUpStopTs", dnsLookUpStopTs)
                .putLong("sendRequestStartTs", sendRequestStartTs)
                .putLong("sendRequestStopTs", sendRequestStopTs)
                .putLong("receiveResponseStartTs", receiveResponseStartTs)
                .putLong("receiveResponseStopTs", receiveResponseStopTs)
                .putLong("parseResponseStartTs", parseResponseStartTs)
                .putLong("parseResponseStopTs", parseResponseStopTs)
                .putString("transactionIdSend", String.valueOf(transactionIdSend))
                .putString("transactionIdResponse", String.valueOf(transactionIdResponse))
                .putBoolean("isSuccessful", isSuccessful())
                .putString("serverResponse", serverResponse);
    }

    /**
     * Only the two transaction IDs are compared; errorCode and the timestamps play no part. A new
     * instance has both IDs at 0 and so returns true. Example: sent 1234, and a reply starting
     * 0x04 0xD2 also gives 1234, so the result is true.
     */
    public boolean isSuccessful()
    {
        return transactionIdSend == transactionIdResponse;
    }

    /**
     * buildQuery calls this at its start; setBuildSendRequestStopTs follows once the question has
     * been written.
     */
    public void setBuildSendRequestStartTs(long buildSendRequestStartTs) {
        this.buildSendRequestStartTs = buildSendRequestStartTs;
    }

    public void setBuildSendRequestStopTs(long buildSendRequestStopTs) {
        this.buildSendRequestStopTs = buildSendRequestStopTs;
    }

    public void setDnsIp(String dnsIp) {
        this.dnsIp = dnsIp;
    }

    /**
     * Compares all twenty fields, the strings through Objects.equals, so two null fields count as
     * equal. Because the timestamps take part, two results for the same query made at different
     * times are unequal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DnsRequestResult)) return false;
        DnsRequestResult result = (DnsRequestResult) other;
        return Objects.equals(this.dnsIp, result.dnsIp) &&
                Objects.equals(this.lookupDomain, result.lookupDomain) &&
                this.port == result.port &&
                this.errorCode == result.errorCode &&
                Objects.equals(this.errorMessage, result.errorMessage) &&
                this.startTs == result.startTs &&
                this.finishTs == result.finishTs &&
                this.buildSendRequestStartTs == result.buildSendRequestStartTs &&
                this.buildSendRequestStopTs == result.buildSendRequestStopTs &&
                this.dnsLookUpStartTs == result.dnsLookUpStartTs &&
                this.dnsLookUpStopTs == result.dnsLookUpStopTs &&
                this.sendRequestStartTs == result.sendRequestStartTs &&
                this.sendRequestStopTs == result.sendRequestStopTs &&
                this.receiveResponseStartTs == result.receiveResponseStartTs &&
                this.receiveResponseStopTs == result.receiveResponseStopTs &&
                this.parseResponseStartTs == result.parseResponseStartTs &&
                this.parseResponseStopTs == result.parseResponseStopTs &&
                this.transactionIdSend == result.transactionIdSend &&
                this.transactionIdResponse == result.transactionIdResponse &&
                Objects.equals(this.serverResponse, result.serverResponse);
    }

    /**
     * DnsClient.resolve sets this pair around InetAddress.getByName, so it times the lookup of the
     * server's own name.
     */
    public void setDnsLookUpStartTs(long dnsLookUpStartTs) {
        this.dnsLookUpStartTs = dnsLookUpStartTs;
    }

    public void setDnsLookUpStopTs(long dnsLookUpStopTs) {
        this.dnsLookUpStopTs = dnsLookUpStopTs;
    }

    public void setPort(int dnsServerPort) {
        this.port = dnsServerPort;
    }

    @Override
    public int hashCode() {
        // Folds the same twenty fields, in the same order as equals, multiplying by 31 at each
        // step; int overflow wraps silently. Longs go through Long.hashCode and the short IDs
        // widen to int, so a negative ID subtracts. Objects that are equal therefore get the same
        // hash.
        return ((((((((((((((((((Objects.hashCode(dnsIp) * 31 + Objects.hashCode(lookupDomain)) * 31 + port) * 31 + errorCode) * 31
                + Objects.hashCode(errorMessage)) * 31 + Long.hashCode(startTs)) * 31 + Long.hashCode(finishTs)) * 31
                + Long.hashCode(buildSendRequestStartTs)) * 31 + Long.hashCode(buildSendRequestStopTs)) * 31
                + Long.hashCode(dnsLookUpStartTs)) * 31 + Long.hashCode(dnsLookUpStopTs)) * 31
                + Long.hashCode(sendRequestStartTs)) * 31 + Long.hashCode(sendRequestStopTs)) * 31
                + Long.hashCode(receiveResponseStartTs)) * 31 + Long.hashCode(receiveResponseStopTs)) * 31
                + Long.hashCode(parseResponseStartTs)) * 31 + Long.hashCode(parseResponseStopTs)) * 31
                + transactionIdSend) * 31 + transactionIdResponse) * 31 + Objects.hashCode(serverResponse);
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFinishTs(long finishTs) {
        this.finishTs = finishTs;
    }

    public void setLookupDomain(String lookupDomain) {
        this.lookupDomain = lookupDomain;
    }

    /**
     * parseResponse sets this before it reads the reply, and sets setParseResponseStopTs after it
     * has encoded the reply.
     */
    public void setParseResponseStartTs(long parseResponseStartTs) {
        this.parseResponseStartTs = parseResponseStartTs;
    }

    public void setParseResponseStopTs(long parseResponseStopTs) {
        this.parseResponseStopTs = parseResponseStopTs;
    }

    public void setReceiveResponseStartTs(long receiveResponseStartTs) {
        this.receiveResponseStartTs = receiveResponseStartTs;
    }

    public void setReceiveResponseStopTs(long receiveResponseStopTs) {
        this.receiveResponseStopTs = receiveResponseStopTs;
    }

    public void setSendRequestStartTs(long sendRequestStartTs) {
        this.sendRequestStartTs = sendRequestStartTs;
    }

    public void setSendRequestStopTs(long sendRequestStopTs) {
        this.sendRequestStopTs = sendRequestStopTs;
    }

    public void setServerResponse(String serverResponse) {
        this.serverResponse = serverResponse;
    }

    public void setStartTs(long startTs) {
        this.startTs = startTs;
    }

    @Override
    public String toString() {
        // Prints the class as DNSRequestResult and the port as dnsServerPort; null strings print
        // as "null".
        return "DNSRequestResult(dnsIp=" + this.dnsIp + ", lookupDomain=" + this.lookupDomain + ", dnsServerPort=" + this.port +
                ", errorCode=" + this.errorCode + ", errorMessage=" + this.errorMessage + ", startTs=" + this.startTs +
                ", finishTs=" + this.finishTs + ", buildSendRequestStartTs=" + this.buildSendRequestStartTs +
                ", buildSendRequestStopTs=" + this.buildSendRequestStopTs + ", dnsLookUpStartTs=" + this.dnsLookUpStartTs +
                ", dnsLookUpStopTs=" + this.dnsLookUpStopTs + ", sendRequestStartTs=" + this.sendRequestStartTs +
                ", sendRequestStopTs=" + this.sendRequestStopTs + ", receiveResponseStartTs=" + this.receiveResponseStartTs +
                ", receiveResponseStopTs=" + this.receiveResponseStopTs + ", parseResponseStartTs=" + this.parseResponseStartTs +
                ", parseResponseStopTs=" + this.parseResponseStopTs + ", transactionIdSend=" + this.transactionIdSend +
                ", transactionIdResponse=" + this.transactionIdResponse + ", serverResponse=" + this.serverResponse +
                ")";
    }

    /**
     * parseResponse passes the reply's first two bytes here; isSuccessful compares this value with
     * the one from setTransactionIdSend.
     */
    public void setTransactionIdResponse(short transactionIdResponse) {
        this.transactionIdResponse = transactionIdResponse;
    }

    public void setTransactionIdSend(short transactionIdSend) {
        this.transactionIdSend = transactionIdSend;
    }
}
