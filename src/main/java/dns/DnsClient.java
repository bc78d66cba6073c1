package dns;

import android.util.Base64;

import com.tm.util.DataCodec;

import netinfo.StorageInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

/**
 * Builds, sends and parses a single DNS query over UDP, recording timestamps of each step.
 */

public final class DnsClient {

    /**
     * One result per client; each step stamps its own start and stop times into it.
     */
    private final DnsRequestResult dnsLookupResult = new DnsRequestResult();

    private DatagramSocket socket;
    private DataInputStream input;
    private DataOutputStream output;
    private ByteArrayOutputStream buffer;

    public DnsClient() {
        dnsLookupResult.setStartTs(StorageInfo.getCurrentTimeMillis());
    }

    public byte[] buildQuery(String lookUpDomain) throws IOException {
        dnsLookupResult.setLookupDomain(lookUpDomain);
        dnsLookupResult.setBuildSendRequestStartTs(StorageInfo.getCurrentTimeMillis());

        //TransactionId identifies DNS query and response records
        short transactionId = (short)(new Random()).nextInt(Short.MAX_VALUE);

        // nextInt(Short.MAX_VALUE) yields 0 to 32766, so the ID is never negative.
        dnsLookupResult.setTransactionIdSend(transactionId);

        // Header: ID, flags, QDCOUNT, ANCOUNT, NSCOUNT, ARCOUNT (16 bits each)

        buffer = new ByteArrayOutputStream();
        output = new DataOutputStream(buffer);

        // Flags: standard query with only the Recursion Desired bit set
        // 0000 0001 0000 0000 = 2^8 = 256

        String flagBits = "0000000100000000";
        short flags = Short.parseShort(flagBits, 2);

        // ByteBuffer is big-endian, so the flags go out as the bytes 01 00.
        byte[] b = ByteBuffer.allocate(2).putShort(flags).array();

        // Transaction ID
        output.writeShort(transactionId);

        // Flags - Standard Query
        output.write(b);

        // Questions Count
        output.writeShort(1);

        // Answers Count
        output.writeShort(0);

        // Authority Resource Count
        output.writeShort(0);

        // Additional Resource Count
        output.writeShort(0);

        //DNS Query
        //QName as length-prefixed labels
        String parts[] = lookUpDomain.split("\\.");
        // Example: "a.bc" becomes 01 61 02 62 63, followed by the 00 terminator. split drops
        // trailing empty strings, so a final dot adds no label. writeByte keeps only the low 8
        // bits, so each label must stay under 256 bytes.
        for (String part : parts) {
            final byte[] rawString = part.getBytes(StandardCharsets.UTF_8);
            // Label length
            output.writeByte(rawString.length);
            // Label bytes
            output.write(rawString);
        }
        output.writeByte(0);

        // QType - A (Host Address)
        output.writeShort(1);

        // Class - IN (Internet)
        output.writeShort(1);

        dnsLookupResult.setBuildSendRequestStopTs(StorageInfo.getCurrentTimeMillis());

        return buffer.toByteArray();
    }

    /**
     * socket is nulled in finally even if close throws, so a repeated call skips it.
     */
    public void close() {
        dnsLookupResult.setFinishTs(StorageInfo.getCurrentTimeMillis());
        DataCodec.closeQuietly(input);
        DataCodec.closeQuietly(output);
        DataCodec.closeQuietly(buffer);

        if (socket != null) {
            try {
                socket.close();
            } finally {
                socket = null;
            }
        }

    }

    public DnsRequestResult getResult()
    {
        return dnsLookupResult;
    }

    public InetAddress resolve(String dnsUrl) throws UnknownHostException {
        dnsLookupResult.setDnsLookUpStartTs(StorageInfo.getCurrentTimeMillis());
        // May block on a system lookup. An unknown host throws before the stop stamp is set.
        InetAddress dns = InetAddress.getByName(dnsUrl);
        dnsLookupResult.setDnsLookUpStopTs(StorageInfo.getCurrentTimeMillis());

        return dns;
    }

    public void parseResponse(byte[] responseData) throws IOException {
        dnsLookupResult.setParseResponseStartTs(StorageInfo.getCurrentTimeMillis());
        // Kept in a field so that close releases it.
        input = new DataInputStream(new ByteArrayInputStream(responseData));

        // Reads the two-byte header ID and nothing else; fewer than two bytes throws EOFException.
        int transactionIdSend = Integer.parseInt(Short.toString(input.readShort()));
        dnsLookupResult.setTransactionIdResponse((short)transactionIdSend);

        // NO_WRAP keeps the Base64 on one line. The whole array is encoded.
        byte[] encodedBytes = Base64.encode(responseData, Base64.NO_WRAP);
        String encodedString = new String(encodedBytes, StandardCharsets.UTF_8);
        dnsLookupResult.setServerResponse(encodedString);

        dnsLookupResult.setParseResponseStopTs(StorageInfo.getCurrentTimeMillis());
    }

    public byte[] receive() throws IOException {
        dnsLookupResult.setReceiveResponseStartTs(StorageInfo.getCurrentTimeMillis());

         // Fixed at 1024 bytes. A longer datagram is truncated, and only the bytes that arrived
         // are returned.
         byte[] buffer = new byte[1024];
        DatagramPacket pack = new DatagramPacket(buffer, buffer.length);
        // Without a prior send there is no socket, so nothing is read and the buffer is returned
        // unfilled. Otherwise this waits up to the timeout set in send and then throws
        // SocketTimeoutException.
        if (socket != null) {
            socket.receive(pack);
        }

        dnsLookupResult.setReceiveResponseStopTs(StorageInfo.getCurrentTimeMillis());
        return Arrays.copyOf(buffer, pack.getLength());
    }

    /* Send UDP single DNS packet */
    public void send(InetAddress inet, int port,
                     byte[] dnsFrame, int timeout) throws IOException {
        // A null address is recorded as an empty dnsIp.
        String hostAddress = inet != null ? inet.getHostAddress() : null;
        dnsLookupResult.setDnsIp(hostAddress == null ? "" : hostAddress);
        dnsLookupResult.setPort(port);
        dnsLookupResult.setSendRequestStartTs(StorageInfo.getCurrentTimeMillis());

        DatagramSocket datagramSocket = new DatagramSocket();

        // The timeout is in milliseconds and applies to the later receive; 0 waits forever.
        datagramSocket.setSoTimeout(timeout);
        // Kept so that receive and close use this same socket.
        socket = datagramSocket;
        socket.send(new DatagramPacket(dnsFrame, dnsFrame.length, inet, port));

        dnsLookupResult.setSendRequestStopTs(StorageInfo.getCurrentTimeMillis());
    }
}
