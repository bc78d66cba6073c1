/*
 * Performs one plain HTTP/1.1 GET over a raw socket and records start and stop timestamps for each
 * phase in durations. connect resolves the host and opens the socket streams, performRequest sends
 * the prebuilt request and reads and parses the headers, readContent counts the body, and close
 * releases everything; each step relies on the state the previous one left. readHeaders leaves
 * totalRead and headerEnd, which readContent and buildResult use. All reads share one 8192-byte
 * buffer. createSocket, getDefaultPort and onSocketConnected are package-private hooks that a
 * subclass can override.
 */
package dns;

import app.connectivity.HttpConnectionResult;
import app.connectivity.HttpDurations;
import com.tm.util.DataCodec;
import com.tm.util.LineSeparators;
import netinfo.StorageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HttpFetcher {

    /**
     * Dates are formatted in GMT, the zone HTTP date headers use.
     */
    private static final TimeZone gmt = TimeZone.getTimeZone("GMT");

    /**
     * Number of addresses DNS returned for the host; addressIndex is the index of the one that
     * accepted the connection.
     */
    private int addressCount;
    private int addressIndex;
    private InputStream input;
    private OutputStream output;
    private Socket socket;
    private int statusCode;
    private int timeout;
    /**
     * Bytes read so far across headers and body; readHeaders and readContent both add to it.
     */
    private int totalRead;
    private int contentLength;
    /**
     * Offset in buffer where the header terminator starts, which equals the header length without
     * the separator.
     */
    private int headerEnd;
    private HeaderReport headerReport;
    private byte[] buffer;
    private byte[] request;
    private byte[] remoteAddress;
    private String dateHeader;
    private URL url;
    private HttpHeaders responseHeaders;
    public final HttpConnectionResult result;
    final HttpDurations durations;

    public HttpFetcher(URL url) {
        // 30000 ms default; the timeout is applied only to the TCP connect.
        this(url, 30000);
    }

    public HttpFetcher(URL url, int timeOut) {
        this.remoteAddress = new byte[0];
        this.headerReport = new HeaderReport();
        this.result = new HttpConnectionResult();
        this.durations = new HttpDurations();
        this.url = url;
        this.timeout = timeOut;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            sdf.setTimeZone(gmt);
            // 172800000 ms is 48 hours before getCurrentTimeMillis(). If formatting fails, dateHeader
            // stays null and If-Modified-Since is omitted.
            this.dateHeader = sdf.format(new Date(StorageInfo.getCurrentTimeMillis() - 172800000));
        } catch (Exception e) {
        }
        // The request bytes are built once here, and sendRequest sends them unchanged.
        this.request = buildRequest(this.url, this.dateHeader);
        this.buffer = new byte[8192];
        this.responseHeaders = new HttpHeaders();
    }

    /**
     * Each call overwrites the read-stream timestamps, so durations keep only the most recent
     * read.
     */
    private int readInto(InputStream in, byte[] buffer, int offset, int count, HttpFetcher fetch) throws IOException {
        fetch.durations.setReadStreamStartTs(StorageInfo.getCurrentTimeMillis());
        int br = in.read(buffer, offset, count);
        fetch.durations.setReadStreamStopTs(StorageInfo.getCurrentTimeMillis());
        return br;
    }

    private static byte[] buildRequest(URL url, String dateHeader) {
        String host = url.getHost();
        // An empty path (a bare server URL) is sent as "/", as HTTP requires.
        String request = url.getPath().isEmpty() ? "/" : url.getPath();
        StringBuilder sb = new StringBuilder();
        sb.append("GET ");
        // The path is sent with any query string.
        sb.append(request);
        if (url.getQuery() != null) {
            sb.append('?').append(url.getQuery());
        }
        sb.append(" HTTP/1.1");
        sb.append("\r\n");
        sb.append("Accept-Encoding").append(":").append("gzip,deflate");
        sb.append("\r\n");
        sb.append("Connection").append(":").append("close");
        sb.append("\r\n");
        sb.append("Accept").append(":").append("*/*");
        sb.append("\r\n");
        sb.append("Host").append(":").append(host);
        sb.append("\r\n");
        if (dateHeader != null) {
            sb.append("If-Modified-Since").append(":").append(dateHeader);
            sb.append("\r\n");
        }
        sb.append("\r\n");
        return sb.toString().getBytes();
    }

    /**
     * Throws IndexOutOfBoundsException when start or end falls outside 0..array.length. Example:
     * for the bytes "ab" followed by two CRLF pairs, with end 6 and a 4-byte target, max is 2 and
     * the match at index 2 is returned.
     */
    private static int indexOfBytes(byte[] array, int start, int end, byte[] target) {
        if (start < 0 || start > array.length || end < 0 || end > array.length) {
            throw new IndexOutOfBoundsException();
        } else {
            // Returns the index where target starts, or -1. Only starts up to end - target.length
            // are tried.
            int max = end - target.length;

            int i = start;
            int r;
            // The loop ends once a full match leaves r non-negative.
            for (r = -1; i <= max && r < 0; ++i) {
                r = i;

                for (int j = 0; j < target.length; ++j) {
                    if (target[j] != array[i + j]) {
                        r = -1;
                        break;
                    }
                }
            }

            return r;
        }
    }

    private void parseHeaders() {
        this.durations.setParseResponseStartTs(StorageInfo.getCurrentTimeMillis());
        HttpResponseParser parser = new HttpResponseParser();
        // The whole 8192-byte buffer is decoded, including any body bytes read with the headers
        // and the unused zero bytes past totalRead.
        parser.parse(new String(this.buffer));
        this.statusCode = parser.getStatusCode();
        this.responseHeaders = parser.getHeaders();
        this.durations.setParseResponseStopTs(StorageInfo.getCurrentTimeMillis());
    }

    /**
     * Reads until DOUBLE_CRLF appears within the bytes read, the stream ends, or the buffer is
     * full, because a read with zero space left returns 0. Each pass rescans from offset 0.
     */
    private int readHeaders() {
        try {
            this.durations.setReadResponseStartTs(StorageInfo.getCurrentTimeMillis());
            int bufferOffset = 0;
            int bufferLength = this.buffer.length;
            int bytesRead = readInto(this.input, this.buffer, bufferOffset, bufferLength, this);
            int headersEnd = -1;

            while (bytesRead > 0) {
                this.totalRead += bytesRead;
                headersEnd = indexOfBytes(this.buffer, 0, this.totalRead, LineSeparators.DOUBLE_CRLF);
                if (headersEnd >= 0) {
                    break;
                }

                bufferOffset += bytesRead;
                bufferLength -= bytesRead;
                bytesRead = readInto(this.input, this.buffer, bufferOffset, bufferLength, this);
            }

            // Without a complete header terminator, the first CRLF is taken as the header end; a
            // response with neither is rejected.
            if (headersEnd < 0) {
                headersEnd = indexOfBytes(this.buffer, 0, this.totalRead, LineSeparators.CRLF);
                if (headersEnd < 0) {
                    throw new IOException("Invalid response headers");
                }
            }

            this.headerEnd = headersEnd;
            this.durations.setReadResponseStopTs(StorageInfo.getCurrentTimeMillis());
            return headersEnd;
        } catch (Throwable t) {
            // Rethrown unchecked, so the IOException reaches the caller of performRequest without
            // a throws clause.
            throw sneakyThrow(t);
        }
    }

    /**
     * Flushes so the whole request is written before readHeaders starts waiting for the response.
     */
    private void sendRequest() {
        try {
            this.durations.setSendRequestStartTs(StorageInfo.getCurrentTimeMillis());
            this.output.write(this.request);
            this.output.flush();
            this.durations.setSendRequestStopTs(StorageInfo.getCurrentTimeMillis());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Records the total stop time, closes both streams and then the socket, and clears socket so
     * that a second close skips it.
     */
    public void close() {
        this.durations.setTotalStopTs(StorageInfo.getCurrentTimeMillis());
        DataCodec.closeQuietly(this.input);
        DataCodec.closeQuietly(this.output);
        Socket s = this.socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            } finally {
                this.socket = null;
            }
        }
    }

    /**
     * Must follow a successful connect, which sets input and output. parseHeaders decodes the
     * buffer that readHeaders filled, and headerReport then receives the parsed headers.
     */
    public void performRequest() {
        sendRequest();
        readHeaders();
        parseHeaders();
        this.headerReport.collectFromHeaders(this.url, this.responseHeaders);
    }

    /**
     * Called once per address attempt, so every attempt gets a new socket.
     */
    Socket createSocket() throws IOException {
        return new Socket();
    }

    /**
     * Used when the URL has no explicit port, for which getPort returns -1.
     */
    int getDefaultPort() {
        return 80;
    }

    public HttpConnectionResult getResult() {
        return buildResult(0, "");
    }

    /**
     * Copies the current counters into the one shared result object and returns it, so every call
     * returns the same instance holding the latest values. A null message becomes empty.
     */
    public HttpConnectionResult buildResult(int errorCode, String errorMessage) {
        String errorMsg = errorMessage == null ? "" : errorMessage;
        this.result.setContentLength(this.responseHeaders.getContentLength());
        this.result.setHttpCode(this.statusCode);
        this.result.setHeaderLength(this.headerEnd);
        this.result.setByteCount(this.totalRead);
        this.result.setErrorCode(errorCode);
        this.result.setErrorMessage(errorMsg);
        this.result.setAddressLength(this.addressCount);
        this.result.setAddressIdx(this.addressIndex);
        this.result.setAddressRaw(this.remoteAddress);
        this.result.setResponseHeaders(this.responseHeaders);
        this.result.setConnectionLogger(this.headerReport);
        this.result.setDurations(this.durations);
        return this.result;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    /**
     * Runs after each successful TCP connect, before addressIndex and remoteAddress are recorded.
     */
    void onSocketConnected(Socket s) throws ConnectionException {
    }

    public void connect() throws IOException, ConnectionException {
        String host = url.getHost();
        int port = url.getPort();
        if (port <= 0) {
            port = getDefaultPort();
        }

        this.result.setHost(host);
        this.result.setPort(port);
        // A single timestamp starts the total, connect and DNS phases together.
        long start = StorageInfo.getCurrentTimeMillis();
        this.durations.setTotalStartTs(start);
        this.durations.setConnectStartTs(start);
        this.durations.setDnsLookupStartTs(start);
        InetAddress[] addresses = InetAddress.getAllByName(host);
        this.durations.setDnsLookupStopTs(StorageInfo.getCurrentTimeMillis());
        this.addressCount = addresses.length;

        Socket s = null;

        IOException ioe;

        // Addresses are tried in resolver order. A failure moves on to the next address, and only
        // the last address's IOException is thrown.
        for (int i = 0; i < this.addressCount; ++i) {
            s = this.createSocket();
            InetAddress address = addresses[i];
            // Zeroes the handshake stamps, so durations show only the current attempt.
            this.resetHandshakeTimes();

            try {
                this.durations.setTcpHandshakeStartTs(StorageInfo.getCurrentTimeMillis());
                s.connect(new InetSocketAddress(address, port), this.timeout);
                this.durations.setTcpHandshakeStopTs(StorageInfo.getCurrentTimeMillis());
                this.onSocketConnected(s);
                this.addressIndex = i;
                this.remoteAddress = address.getAddress() != null ? address.getAddress() : new byte[0];
                break;
            } catch (IOException e) {
                if (i == this.addressCount - 1) {
                    ioe = e;
                    throw ioe;
                }
            }
        }

        // s is null only when no address was returned, since the loop otherwise ends by break or
        // by throwing.
        if (s == null) {
            ioe = new IOException("Can't establish connection");
            throw ioe;
        } else {
            this.socket = s;
            // The receive buffer size equals the 8192-byte read buffer.
            this.socket.setReceiveBufferSize(8192);
            this.socket.setKeepAlive(false);
            this.input = this.socket.getInputStream();
            this.output = this.socket.getOutputStream();
            this.durations.setConnectStopTs(StorageInfo.getCurrentTimeMillis());
        }
    }

    public void readContent() throws IOException {
        this.durations.setReadContentStartTs(StorageInfo.getCurrentTimeMillis());
        // Adds the Content-Length value, which is 0 when the header is missing or unparsable; then
        // the loop only reads until the header terminator is counted. With headerEnd 100 and
        // Content-Length 500, reading stops once totalRead reaches 600 plus the separator length.
        this.contentLength += this.responseHeaders.getContentLength();

        // totalRead already counts the bytes read with the headers. The loop stops once the headers
        // and this length are read, or at end of stream.
        while (this.totalRead < this.headerEnd + LineSeparators.DOUBLE_CRLF.length + this.contentLength) {
            // Body bytes overwrite the buffer from offset 0 on each read; they are counted, not
            // kept.
            int bytesRead = readInto(this.input, this.buffer, 0, this.buffer.length, this);
            if (bytesRead <= 0) {
                break;
            }

            this.totalRead += bytesRead;
        }

        this.durations.setReadContentStopTs(StorageInfo.getCurrentTimeMillis());
    }

    void resetHandshakeTimes() {
        this.durations.setTcpHandshakeStartTs(0);
        this.durations.setTcpHandshakeStopTs(0);
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
