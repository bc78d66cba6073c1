// Stand-in for the app's servers (monitoring backend, speed-test server, feedback server and carrier
// API), for local runs and tests. It listens on the loopback address only; nothing here names a
// remote host. The app reaches it through app.config.ConfigRegistry.SERVER_URL.
package localserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HTTP server on 127.0.0.1 that answers what the app asks of its servers:
 * <ul>
 * <li>monitoring backend: POST {@code /Services/StoreMessage/} (kept whole, answered as
 * app.response.ServerResponseParser reads it), GET {@code /mobile_clients/configs/<id>.cfg} and
 * {@code /mobile_clients/tasks/<id>.task} (bytes a test put in), GET {@code /ip};</li>
 * <li>speed-test server: the server list at {@code /mobile_clients/configs/} (what
 * app.probe.SpeedtestConfigTask fetches), download files {@code /testfolder/testvec_<n>[K|M|G].bin},
 * the upload scripts {@code /testfolder/*.php}, ping targets {@code /testfolder/smallfile.gif} and
 * {@code /favicon.ico}, web pages {@code /<page>/};</li>
 * <li>feedback server: {@code /Services/Feedback/s2}, {@code sr2} (GET) and {@code a} (POST),
 * computed from the results a test put in;</li>
 * <li>carrier API: {@code POST /mint/session/start}, {@code GET .../subscriptions/<msisdn>/subscriber-details},
 * {@code .../tariff-plan?marketCode=}, and the tariffs file {@code /speedtest/misc_vfst_tariffs.txt}.</li>
 * </ul>
 * Every request is kept (see {@link #received()}). A DNS responder answers on UDP on the same port
 * (see {@link #dnsAnswer(byte[])}).
 */
public final class LocalServer {

    /** The port of ConfigRegistry.SERVER_URL. */
    public static final int DEFAULT_PORT = 8089;

    /** Request bodies longer than this are counted but not kept (uploads of the speed test). */
    private static final int MAX_KEPT_BODY = 1 << 20;

    private static final String SUBSCRIPTIONS_PREFIX = "/api/enterprise-resources/core/bss/sub-nil/mobile/subscriptions/";
    private static final Pattern TESTVEC = Pattern.compile("/testfolder/testvec_(\\d+)([KMG]?)\\.bin");
    private static final Pattern CONFIG_FILE = Pattern.compile("/mobile_clients/configs/(\\d+)\\.cfg");
    private static final Pattern TASK_FILE = Pattern.compile("/mobile_clients/tasks/(\\d+)\\.task");
    private static final Pattern WEB_PAGE = Pattern.compile("/([A-Za-z0-9_\\-]+)/?");

    /** Pseudo-random bytes that the download files repeat, so byte p of any file is PATTERN[p % length]. */
    private static final byte[] PATTERN = new byte[65536];

    static {
        new Random(0x5eedL).nextBytes(PATTERN);
    }

    /** One request as it arrived. */
    public static final class Request {
        public final String method;
        public final String path;
        /** The raw query, without the leading '?', or "" when there is none. */
        public final String query;
        public final Map<String, List<String>> headers;
        /** The body, or null when it was longer than the kept size (see bodyLength). */
        public final byte[] body;
        public final long bodyLength;
        public final long receivedAt;

        Request(String method, String path, String query, Map<String, List<String>> headers, byte[] body, long bodyLength) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.bodyLength = bodyLength;
            this.receivedAt = System.currentTimeMillis();
        }

        /** The first value of a header, matched without case, or null. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String bodyText() {
            return body == null ? null : new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : "?" + query) + " (" + bodyLength + " bytes)";
        }
    }

    /** A task the landing zone hands out with its next answer to a stored message. */
    public static final class RemoteTask {
        public final long id;
        public final String campaignId;
        public final long maxAgeSeconds;

        public RemoteTask(long id, String campaignId, long maxAgeSeconds) {
            this.id = id;
            this.campaignId = campaignId;
            this.maxAgeSeconds = maxAgeSeconds;
        }
    }

    /**
     * A speed-test result held by the feedback server. rat is "2G", "3G", "4G", "5G" or "WIFI";
     * WIFI results count as wifi, all others as mobile. Speeds and times are given as the app
     * shows them; the server only compares and summarises them.
     */
    public static final class Result {
        public final double latitude;
        public final double longitude;
        public final String rat;
        public final String operator;
        public final int download;
        public final int upload;
        public final double ping;
        /** Two-letter country code, or null for any country. */
        public String countryCode;
        /** Video figures; -1 when the result has no video test. */
        public int videoLoss = -1;
        public int videoSpeed = -1;
        public long videoTransferTime = -1;

        public Result(double latitude, double longitude, String rat, String operator, int download, int upload, double ping) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.rat = rat;
            this.operator = operator;
            this.download = download;
            this.upload = upload;
            this.ping = ping;
        }

        public Result withCountry(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Result withVideo(int loss, int speed, long transferTime) {
            this.videoLoss = loss;
            this.videoSpeed = speed;
            this.videoTransferTime = transferTime;
            return this;
        }

        boolean isWifi() {
            return "WIFI".equalsIgnoreCase(rat);
        }
    }

    /** A line of the carrier, as the carrier API reports it. */
    public static final class Subscriber {
        public final String msisdn;
        public final String marketCode;
        public final String accountId;
        public final String tariffCode;
        public final String tariffName;
        public final String tariffDescription;
        public final String tariffType;

        public Subscriber(String msisdn, String marketCode, String accountId, String tariffCode, String tariffName,
                String tariffDescription, String tariffType) {
            this.msisdn = msisdn;
            this.marketCode = marketCode;
            this.accountId = accountId;
            this.tariffCode = tariffCode;
            this.tariffName = tariffName;
            this.tariffDescription = tariffDescription;
            this.tariffType = tariffType;
        }
    }

    private HttpServer server;
    private ExecutorService executor;
    private DatagramSocket dnsSocket;
    private final long startedAt = System.currentTimeMillis();

    private final List<Request> received = new CopyOnWriteArrayList<>();
    private volatile String storePath = "/Services/StoreMessage/";
    private volatile String feedbackPath = "/Services/Feedback/";
    private final Map<Long, byte[]> configFiles = new ConcurrentHashMap<>();
    private final Map<Long, byte[]> taskFiles = new ConcurrentHashMap<>();
    private final List<RemoteTask> pendingTasks = new ArrayList<>();
    private volatile Long announcedConfigId;
    private volatile String speedtestConfigJson;
    private volatile byte[] speedtestConfigFile;
    private final AtomicLong uploadedBytes = new AtomicLong();
    private final AtomicLong downloadedBytes = new AtomicLong();
    private final List<Result> results = new CopyOnWriteArrayList<>();
    private volatile double radiusKm = 25.0;
    private final Map<String, Subscriber> subscribers = new ConcurrentHashMap<>();
    private volatile String lineMsisdn;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final List<String> tariffs = new CopyOnWriteArrayList<>();
    private volatile byte[] tariffsFile;

    /* ---------------------------------------------------------------- lifecycle */

    /**
     * Starts listening on 127.0.0.1:port; port 0 takes a free port. Returns the port.
     */
    public synchronized int start(int port) throws IOException {
        if (server != null) {
            return getPort();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        startDns(getPort());
        return getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            if (dnsSocket != null) {
                dnsSocket.close();
                dnsSocket = null;
            }
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", the value ConfigRegistry.SERVER_URL must hold. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /* ---------------------------------------------------------------- DNS */

    /** Answers DNS queries on UDP 127.0.0.1:port, one after the other, until stop closes the socket. */
    private void startDns(int port) throws IOException {
        try {
            dnsSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        } catch (IOException e) {
            stop();
            throw e;
        }
        final DatagramSocket socket = dnsSocket;
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[512];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    byte[] answer = dnsAnswer(Arrays.copyOf(packet.getData(), packet.getLength()));
                    if (answer != null) {
                        socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                    }
                } catch (IOException e) {
                    // Closed by stop(), or a client that went away.
                }
            }
        }, "localserver-dns");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The answer to one DNS query: the query's id, opcode and RD bit, RA set, the question echoed.
     * Names are resolved by this machine (InetAddress): NOERROR with the IPv4 addresses as A
     * records (none for other types), NXDOMAIN when the name does not resolve, SERVFAIL when the
     * lookup fails otherwise, FORMERR for a question that cannot be read, NOTIMP for an opcode
     * other than a standard query or a class other than IN. Null (no answer) for a packet shorter
     * than a header or that is itself an answer.
     */
    static byte[] dnsAnswer(byte[] q) throws IOException {
        if (q.length < 12 || (q[2] & 0x80) != 0) {
            return null;
        }
        // QNAME: length-prefixed labels up to a 0 byte (no compression in a question).
        StringBuilder name = new StringBuilder();
        int p = 12;
        while (p < q.length && q[p] > 0 && q[p] < 64 && p + 1 + q[p] <= q.length) {
            name.append(name.length() > 0 ? "." : "").append(new String(q, p + 1, q[p], StandardCharsets.UTF_8));
            p += 1 + q[p];
        }
        boolean readable = ((q[4] & 0xFF) << 8 | (q[5] & 0xFF)) == 1 && p + 5 <= q.length && q[p] == 0;
        int type = readable ? (q[p + 1] & 0xFF) << 8 | (q[p + 2] & 0xFF) : 0;
        int qclass = readable ? (q[p + 3] & 0xFF) << 8 | (q[p + 4] & 0xFF) : 0;
        List<byte[]> addresses = new ArrayList<>();
        int rcode = 0;
        if ((q[2] & 0x78) != 0 || (readable && qclass != 1)) {
            rcode = 4; // NOTIMP
        } else if (!readable) {
            rcode = 1; // FORMERR
        } else if (name.length() > 0) {
            try {
                for (InetAddress a : InetAddress.getAllByName(name.toString())) {
                    if (type == 1 && a instanceof Inet4Address) {
                        addresses.add(a.getAddress());
                    }
                }
            } catch (UnknownHostException e) {
                rcode = 3; // NXDOMAIN
            } catch (RuntimeException e) {
                rcode = 2; // SERVFAIL
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(q, 0, 2);
        out.writeByte(0x80 | (q[2] & 0x79));
        out.writeByte(0x80 | rcode);
        out.writeShort(readable ? 1 : 0);
        out.writeShort(addresses.size());
        out.writeInt(0); // NSCOUNT, ARCOUNT
        if (readable) {
            out.write(q, 12, p + 5 - 12);
        }
        for (byte[] a : addresses) {
            out.writeShort(0xC00C); // the name of the question
            out.writeShort(1);
            out.writeShort(1);
            out.writeInt(60); // TTL
            out.writeShort(4);
            out.write(a);
        }
        return bytes.toByteArray();
    }

    /* ---------------------------------------------------------------- what tests read and put in */

    public List<Request> received() {
        return Collections.unmodifiableList(new ArrayList<>(received));
    }

    /** Requests whose path starts with prefix. */
    public List<Request> received(String pathPrefix) {
        List<Request> list = new ArrayList<>();
        for (Request r : received) {
            if (r.path.startsWith(pathPrefix)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The messages POSTed to the store path, whole. */
    public List<Request> storedMessages() {
        List<Request> list = new ArrayList<>();
        for (Request r : received) {
            if ("POST".equals(r.method) && isStorePath(r.path)) {
                list.add(r);
            }
        }
        return list;
    }

    public void clearReceived() {
        received.clear();
    }

    /** The store service path (config key core.url.service.store). */
    public void setStorePath(String path) {
        this.storePath = path;
    }

    /** The feedback service path (config key core.url.service.feedback). */
    public void setFeedbackPath(String path) {
        this.feedbackPath = path;
    }

    /** A config file served as /mobile_clients/configs/<id>.cfg; the highest id is announced to uploads. */
    public void putConfigFile(long id, byte[] bytes) {
        configFiles.put(id, bytes);
    }

    /**
     * The "configId" answers to stored messages carry (the app also reads it as a retry delay or
     * heartbeat control code); null (the default) announces the highest config file id held.
     */
    public void setAnnouncedConfigId(Long configId) {
        this.announcedConfigId = configId;
    }

    public void putTaskFile(long id, byte[] bytes) {
        taskFiles.put(id, bytes);
    }

    /** Handed out with the next answer to a stored message, once. */
    public void addRemoteTask(RemoteTask task) {
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
    }

    public List<RemoteTask> pendingRemoteTasks() {
        synchronized (pendingTasks) {
            return new ArrayList<>(pendingTasks);
        }
    }

    /** Replaces the generated speed-test server list (plain JSON, before the config envelope). */
    public void setSpeedtestConfigJson(String json) {
        this.speedtestConfigJson = json;
    }

    /** Serves these bytes as the speed-test config file as they are (an envelope made elsewhere). */
    public void setSpeedtestConfigFile(byte[] bytes) {
        this.speedtestConfigFile = bytes;
    }

    /** Bytes received by the upload scripts. */
    public long uploadedBytes() {
        return uploadedBytes.get();
    }

    /** Bytes of download files sent. */
    public long downloadedBytes() {
        return downloadedBytes.get();
    }

    public void addResult(Result result) {
        results.add(result);
    }

    public void clearResults() {
        results.clear();
    }

    /** Results within this distance of the asked location are "near". */
    public void setFeedbackRadiusKm(double radiusKm) {
        this.radiusKm = radiusKm;
    }

    /** Adds a line; the first one added is the line that a session start identifies. */
    public void putSubscriber(Subscriber subscriber) {
        subscribers.put(subscriber.msisdn, subscriber);
        if (lineMsisdn == null) {
            lineMsisdn = subscriber.msisdn;
        }
    }

    /** The line a session start identifies (null: none, the start is refused). */
    public void setLineMsisdn(String msisdn) {
        this.lineMsisdn = msisdn;
    }

    /** The tariff types listed in the tariffs file. */
    public void setTariffs(List<String> tariffTypes) {
        tariffs.clear();
        tariffs.addAll(tariffTypes);
    }

    /** Serves these bytes as the tariffs file as they are. */
    public void setTariffsFile(byte[] bytes) {
        this.tariffsFile = bytes;
    }

    /* ---------------------------------------------------------------- dispatch */

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            if (path == null || path.isEmpty()) {
                path = "/";
            }
            String query = ex.getRequestURI().getRawQuery();
            if (query == null) {
                query = "";
            }
            Map<String, List<String>> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                headers.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
            boolean upload = path.startsWith("/testfolder/") && path.endsWith(".php");
            long[] length = new long[1];
            byte[] body = readBody(ex.getRequestBody(), upload ? 0 : MAX_KEPT_BODY, length);
            Request request = new Request(method, path, query, headers, body, length[0]);
            received.add(request);
            route(ex, request);
        } catch (IOException e) {
            // The client went away (an interrupted download or upload).
        } catch (RuntimeException e) {
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, Request r) throws IOException {
        String path = r.path;
        Matcher m;
        if (isStorePath(path)) {
            handleStore(ex, r);
        } else if ((m = CONFIG_FILE.matcher(path)).matches()) {
            sendStored(ex, r, configFiles.get(Long.parseLong(m.group(1))));
        } else if ((m = TASK_FILE.matcher(path)).matches()) {
            sendStored(ex, r, taskFiles.get(Long.parseLong(m.group(1))));
        } else if (path.startsWith("/mobile_clients/configs/")) {
            handleSpeedtestConfig(ex, r);
        } else if (path.equals("/ip")) {
            String address = ex.getRemoteAddress().getAddress().getHostAddress();
            send(ex, 200, "text/plain", address.getBytes(StandardCharsets.UTF_8));
        } else if ((m = TESTVEC.matcher(path)).matches()) {
            handleDownload(ex, r, fileSize(m.group(1), m.group(2)));
        } else if (path.startsWith("/testfolder/") && path.endsWith(".php")) {
            handleUpload(ex, r);
        } else if (path.equals("/testfolder/smallfile.gif")) {
            handlePingTarget(ex, r, "image/gif", smallGif());
        } else if (path.equals("/favicon.ico")) {
            handlePingTarget(ex, r, "image/x-icon", favicon());
        } else if (path.startsWith(feedbackPath)) {
            handleFeedback(ex, r, path.substring(feedbackPath.length()));
        } else if (path.equals("/mint/session/start")) {
            handleMintStart(ex, r);
        } else if (path.startsWith(SUBSCRIPTIONS_PREFIX)) {
            handleSubscription(ex, r, path.substring(SUBSCRIPTIONS_PREFIX.length()));
        } else if (path.equals("/speedtest/misc_vfst_tariffs.txt")) {
            handleTariffsFile(ex, r);
        } else if (path.equals("/")) {
            sendPage(ex, r, "index");
        } else if ((m = WEB_PAGE.matcher(path)).matches()) {
            sendPage(ex, r, m.group(1));
        } else {
            send(ex, 404, "text/plain", ("no route for " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean isStorePath(String path) {
        return path.equals(storePath) || path.equals(storePath.replaceAll("/+$", ""));
    }

    /* ---------------------------------------------------------------- monitoring backend */

    private void handleStore(HttpExchange ex, Request r) throws IOException {
        if (!"POST".equals(r.method)) {
            send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        List<RemoteTask> tasks;
        synchronized (pendingTasks) {
            tasks = new ArrayList<>(pendingTasks);
            pendingTasks.clear();
        }
        long configId = -1;
        for (Long id : configFiles.keySet()) {
            configId = Math.max(configId, id);
        }
        Long announced = announcedConfigId;
        if (announced != null) {
            configId = announced;
        }
        StringBuilder json = new StringBuilder();
        // "length" confirms how many bytes arrived; the app takes 0 as a failed upload.
        json.append("{\"status\":200,\"length\":").append(r.bodyLength);
        if (configId > 0 || announced != null) {
            json.append(",\"configId\":").append(configId);
        }
        json.append(",\"tasks\":[");
        for (int i = 0; i < tasks.size(); i++) {
            RemoteTask t = tasks.get(i);
            json.append(i > 0 ? "," : "").append("{\"id\":").append(t.id)
                    .append(",\"campaign_id\":").append(quote(t.campaignId))
                    .append(",\"max_age_seconds\":").append(t.maxAgeSeconds).append('}');
        }
        json.append("]}");
        sendJson(ex, 200, json.toString());
    }

    private void sendStored(HttpExchange ex, Request r, byte[] bytes) throws IOException {
        if (bytes == null) {
            send(ex, 404, "text/plain", ("nothing at " + r.path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/octet-stream", bytes);
        }
    }

    /* ---------------------------------------------------------------- speed-test server */

    /** The server list, every list pointing back at the host the request was sent to. */
    public String speedtestConfigJson(String base) {
        if (speedtestConfigJson != null) {
            return speedtestConfigJson;
        }
        // "copy" takes the entry of the same MCC range from speedtest_server_url; ping copies get
        // /testfolder/smallfile.gif appended by the app.
        return "{\"speedtest_server_url\":[" + quote("0;" + base + ";0;") + "],"
                + "\"speedtest_server_url_downlink\":[\"0;copy;0;\"],"
                + "\"speedtest_server_url_uplink\":[\"0;copy;0;\"],"
                + "\"speedtest_server_url_ping\":[\"0;copy;0;\"],"
                + "\"speedtest_server_url_website\":[\"0;copy;0;\"]}";
    }

    private void handleSpeedtestConfig(HttpExchange ex, Request r) throws IOException {
        if (speedtestConfigFile != null) {
            send(ex, 200, "application/octet-stream", speedtestConfigFile);
            return;
        }
        byte[] envelope = appEnvelope(speedtestConfigJson(requestBase(ex)));
        if (envelope == null) {
            send(ex, 503, "text/plain", "the app's config codec is not on the classpath; set the file".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/octet-stream", envelope);
        }
    }

    /** "testvec_250M" is 250 MiB, "testvec_050M" 50 MiB, "testvec_00512" 512 KiB. */
    static long fileSize(String digits, String unit) {
        long n = Long.parseLong(digits);
        switch (unit) {
            case "G":
                return n << 30;
            case "M":
                return n << 20;
            default:
                return n << 10;
        }
    }

    private void handleDownload(HttpExchange ex, Request r, long size) throws IOException {
        if (!"GET".equals(r.method) && !"HEAD".equals(r.method)) {
            send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        long start = 0;
        long end = size - 1;
        int status = 200;
        Headers out = ex.getResponseHeaders();
        out.set("Content-Type", "application/octet-stream");
        out.set("Accept-Ranges", "bytes");
        out.set("Cache-Control", "no-store");
        String range = r.header("Range");
        if (range != null) {
            long[] span = parseRange(range, size);
            if (span == null) {
                out.set("Content-Range", "bytes */" + size);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            start = span[0];
            end = span[1];
            status = 206;
            out.set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        long length = end - start + 1;
        if ("HEAD".equals(r.method)) {
            out.set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, length);
        OutputStream os = ex.getResponseBody();
        long pos = start;
        while (pos <= end) {
            int offset = (int) (pos % PATTERN.length);
            int count = (int) Math.min(PATTERN.length - offset, end - pos + 1);
            os.write(PATTERN, offset, count);
            pos += count;
            downloadedBytes.addAndGet(count);
        }
        os.close();
    }

    /** One "bytes=a-b", "bytes=a-" or "bytes=-n" range, or null when it cannot be served. */
    static long[] parseRange(String header, long size) {
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(header.trim());
        if (!m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            return null;
        }
        long start;
        long end;
        if (m.group(1).isEmpty()) {
            long suffix = Long.parseLong(m.group(2));
            start = Math.max(0, size - suffix);
            end = size - 1;
        } else {
            start = Long.parseLong(m.group(1));
            end = m.group(2).isEmpty() ? size - 1 : Math.min(size - 1, Long.parseLong(m.group(2)));
        }
        if (start >= size || start > end) {
            return null;
        }
        return new long[]{start, end};
    }

    private void handleUpload(HttpExchange ex, Request r) throws IOException {
        if (!"POST".equals(r.method)) {
            send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        uploadedBytes.addAndGet(r.bodyLength);
        send(ex, 200, "text/plain", ("received=" + r.bodyLength).getBytes(StandardCharsets.UTF_8));
    }

    /** Honours If-Modified-Since against the time the server started. */
    private void handlePingTarget(HttpExchange ex, Request r, String type, byte[] bytes) throws IOException {
        long lastModified = startedAt / 1000 * 1000;
        ex.getResponseHeaders().set("Last-Modified", httpDate(lastModified));
        String since = r.header("If-Modified-Since");
        if (since != null) {
            try {
                long sinceMs = httpDateFormat().parse(since.trim()).getTime();
                if (lastModified <= sinceMs) {
                    ex.sendResponseHeaders(304, -1);
                    return;
                }
            } catch (Exception ignored) {
                // An unreadable date is ignored, as HTTP says.
            }
        }
        send(ex, 200, type, bytes);
    }

    /** A 1x1 GIF. */
    static byte[] smallGif() {
        return new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
                0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff,
                0x21, (byte) 0xf9, 4, 1, 0, 0, 0, 0,
                0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0,
                2, 2, 0x44, 1, 0, 0x3b};
    }

    /** A 1x1 icon: ICO header with one 32-bit BMP image. */
    static byte[] favicon() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int bmpSize = 40 + 4 + 4;
        writeLe(b, 0, 2);
        writeLe(b, 1, 2);
        writeLe(b, 1, 2);
        b.write(1);
        b.write(1);
        b.write(0);
        b.write(0);
        writeLe(b, 1, 2);
        writeLe(b, 32, 2);
        writeLe(b, bmpSize, 4);
        writeLe(b, 22, 4);
        writeLe(b, 40, 4);
        writeLe(b, 1, 4);
        writeLe(b, 2, 4);
        writeLe(b, 1, 2);
        writeLe(b, 32, 2);
        writeLe(b, 0, 4);
        writeLe(b, 8, 4);
        writeLe(b, 0, 4);
        writeLe(b, 0, 4);
        writeLe(b, 0, 4);
        writeLe(b, 0, 4);
        writeLe(b, 0xffe60000, 4);
        writeLe(b, 0, 4);
        return b.toByteArray();
    }

    private static void writeLe(ByteArrayOutputStream b, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            b.write((value >>> (8 * i)) & 0xff);
        }
    }

    /** A small page for the web timing: text, a style sheet and an image from this server. */
    private void sendPage(HttpExchange ex, Request r, String name) throws IOException {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(escapeHtml(name))
                .append("</title><style>body{font-family:sans-serif;margin:1em}p{line-height:1.4}</style></head><body>");
        html.append("<h1>").append(escapeHtml(name)).append("</h1>");
        Random random = new Random(name.hashCode());
        for (int i = 0; i < 20; i++) {
            html.append("<p>");
            for (int w = 0; w < 60; w++) {
                html.append(Long.toString(random.nextLong() & 0xffffffL, 36)).append(' ');
            }
            html.append("</p>");
        }
        html.append("<img src=\"/testfolder/smallfile.gif\" width=\"16\" height=\"16\" alt=\"\">");
        html.append("</body></html>");
        send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /* ---------------------------------------------------------------- feedback server */

    private void handleFeedback(HttpExchange ex, Request r, String service) throws IOException {
        try {
            answerFeedback(ex, r, service);
        } catch (IllegalArgumentException e) {
            // A query that does not decode.
            send(ex, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answerFeedback(HttpExchange ex, Request r, String service) throws IOException {
        switch (service) {
            case "s2":
                sendJson(ex, 200, comparison(decodeHashedQuery(r.query)));
                break;
            case "sr2":
                sendJson(ex, 200, othersNear(decodeHashedQuery(r.query)));
                break;
            case "a":
                if (!"POST".equals(r.method) || r.body == null) {
                    send(ex, 405, "text/plain", new byte[0]);
                    return;
                }
                sendJson(ex, 200, qualityScores(decodeQualityQuery(r.bodyText())));
                break;
            default:
                send(ex, 404, "text/plain", ("no feedback service " + service).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The speed-test queries: 16 characters of hash, then Base64 of "key=value;" pairs
     * (app's DataCodec.encodeBase64WithHash). Leading '?' are skipped. The hash is checked with the
     * app's own DataCodec when it is on the classpath.
     */
    static Map<String, String> decodeHashedQuery(String rawQuery) {
        String q = rawQuery;
        try {
            q = URLDecoder.decode(rawQuery.replace("+", "%2B"), "UTF-8");
        } catch (Exception ignored) {
        }
        while (q.startsWith("?")) {
            q = q.substring(1);
        }
        if (q.length() <= 16) {
            throw new IllegalArgumentException("query too short");
        }
        String text = new String(Base64.getDecoder().decode(q.substring(16)), StandardCharsets.UTF_8);
        byte[] expected = appHashedEncoding(text);
        if (expected != null && !new String(expected, StandardCharsets.UTF_8).equals(q)) {
            throw new IllegalArgumentException("query hash does not match");
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : text.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    /** The quality query: Base64 of "c=..&k=..&t=a&lat=..&lon=..". */
    static Map<String, String> decodeQualityQuery(String body) {
        String text = new String(Base64.getDecoder().decode(body.trim()), StandardCharsets.UTF_8);
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    private static final String[] RATS = {"2g", "3g", "4g", "5g"};

    /**
     * Results near lat/lon of the query, in the country cc when given (blank = any). The values of
     * "pv" and "ct" filter: "wifi"/"mobile" by connection, a RAT label by RAT, anything else by
     * operator; either key may carry either.
     */
    private List<Result> near(Map<String, String> q, boolean filter) {
        double lat = parseDouble(q.get("lat"), Double.NaN);
        double lon = parseDouble(q.get("lon"), Double.NaN);
        String cc = q.containsKey("cc") ? q.get("cc") : q.get("c");
        cc = cc == null ? "" : cc.trim();
        String connection = null;
        String rat = null;
        String operator = null;
        if (filter) {
            for (String key : new String[]{"pv", "ct"}) {
                String v = q.get(key);
                if (v == null || v.isEmpty()) {
                    continue;
                }
                if (v.equals("wifi") || v.equals("mobile")) {
                    connection = v;
                } else if (java.util.Arrays.asList(RATS).contains(v)) {
                    rat = v;
                } else {
                    operator = v;
                }
            }
        }
        List<Result> list = new ArrayList<>();
        for (Result res : results) {
            if (!Double.isNaN(lat) && !Double.isNaN(lon) && distanceKm(lat, lon, res.latitude, res.longitude) > radiusKm) {
                continue;
            }
            if (!cc.isEmpty() && res.countryCode != null && !res.countryCode.equalsIgnoreCase(cc)) {
                continue;
            }
            if (connection != null && res.isWifi() != connection.equals("wifi")) {
                continue;
            }
            if (rat != null && !rat.equalsIgnoreCase(res.rat)) {
                continue;
            }
            if (operator != null && (res.operator == null || !operator.equalsIgnoreCase(res.operator))) {
                continue;
            }
            list.add(res);
        }
        if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
            final double la = lat;
            final double lo = lon;
            list.sort((a, b) -> Double.compare(distanceKm(la, lo, a.latitude, a.longitude), distanceKm(la, lo, b.latitude, b.longitude)));
        }
        return list;
    }

    /** "s2": medians of the results near the location, "m" over mobile and "w" over wifi ones. */
    String comparison(Map<String, String> q) {
        List<Result> list = near(q, false);
        StringBuilder fbk = new StringBuilder();
        appendComparison(fbk, "d", list, 0);
        appendComparison(fbk, "u", list, 1);
        appendComparison(fbk, "p", list, 2);
        appendComparison(fbk, "vl", list, 3);
        appendComparison(fbk, "vs", list, 4);
        appendComparison(fbk, "vtp", list, 5);
        return "{\"res\":" + list.size() + ",\"fbk\":[" + fbk + "]}";
    }

    private static double value(Result r, int field) {
        switch (field) {
            case 0:
                return r.download;
            case 1:
                return r.upload;
            case 2:
                return r.ping;
            case 3:
                return r.videoLoss;
            case 4:
                return r.videoSpeed;
            default:
                return r.videoTransferTime;
        }
    }

    private static void appendComparison(StringBuilder fbk, String type, List<Result> list, int field) {
        List<Double> mobile = new ArrayList<>();
        List<Double> wifi = new ArrayList<>();
        for (Result r : list) {
            double v = value(r, field);
            if (field >= 3 && v < 0) {
                continue;
            }
            (r.isWifi() ? wifi : mobile).add(v);
        }
        if (mobile.isEmpty() && wifi.isEmpty()) {
            return;
        }
        fbk.append(fbk.length() > 0 ? "," : "").append("{\"t\":\"").append(type).append('"');
        if (!mobile.isEmpty()) {
            fbk.append(",\"m\":").append(number(median(mobile)));
        }
        if (!wifi.isEmpty()) {
            fbk.append(",\"w\":").append(number(median(wifi)));
        }
        fbk.append('}');
    }

    /**
     * "sr2": the results of others near the location (nearest first, at most 100), and as
     * reference values the medians of download, upload and ping, for mobile and for wifi.
     */
    String othersNear(Map<String, String> q) {
        List<Result> list = near(q, true);
        StringBuilder json = new StringBuilder("{");
        String[] keys = {"td", "tu", "tp"};
        for (int wifi = 0; wifi < 2; wifi++) {
            for (int field = 0; field < 3; field++) {
                List<Double> values = new ArrayList<>();
                for (Result r : list) {
                    if (r.isWifi() == (wifi == 1)) {
                        values.add(value(r, field));
                    }
                }
                if (!values.isEmpty()) {
                    json.append(json.length() > 1 ? "," : "").append('"').append(keys[field]).append(wifi == 1 ? "-wifi" : "")
                            .append("\":").append((long) Math.round(median(values)));
                }
            }
        }
        json.append(json.length() > 1 ? "," : "").append("\"fbk\":[");
        for (int i = 0; i < list.size() && i < 100; i++) {
            Result r = list.get(i);
            json.append(i > 0 ? "," : "").append("{\"lat\":").append(number(r.latitude))
                    .append(",\"lon\":").append(number(r.longitude))
                    .append(",\"d\":").append(r.download)
                    .append(",\"u\":").append(r.upload)
                    .append(",\"p\":").append(number(r.ping))
                    .append(",\"rat\":").append(quote(r.rat == null ? "" : r.rat))
                    .append(",\"mno\":").append(quote(r.operator == null ? "" : r.operator)).append('}');
        }
        return json.append("]}").toString();
    }

    /**
     * "a": network quality near the location, per tag "m" over the mobile results and "w" over the
     * wifi ones (left out without such results), each as the share falling short (0 best, 1 worst),
     * as app.quality.QualityScores and the usage screens read them: data from the median download
     * (100 000 and more gives 0), voice from the median ping (20 ms 0, 500 ms 1), sig the share of
     * results not on 4G/5G, cov the share of results with no download.
     */
    String qualityScores(Map<String, String> q) {
        List<Result> mobile = new ArrayList<>();
        List<Result> wifi = new ArrayList<>();
        for (Result r : near(q, false)) {
            (r.isWifi() ? wifi : mobile).add(r);
        }
        if (mobile.isEmpty() && wifi.isEmpty()) {
            return "{\"qos\":[]}";
        }
        String[] tags = {"sig", "data", "voice", "cov"};
        double[] m = mobile.isEmpty() ? null : shortfalls(mobile);
        double[] w = wifi.isEmpty() ? null : shortfalls(wifi);
        StringBuilder qos = new StringBuilder();
        for (int i = 0; i < tags.length; i++) {
            qos.append(i > 0 ? "," : "").append("{\"t\":\"").append(tags[i]).append('"');
            if (m != null) {
                qos.append(",\"m\":").append(number(Math.round(m[i] * 100) / 100.0));
            }
            if (w != null) {
                qos.append(",\"w\":").append(number(Math.round(w[i] * 100) / 100.0));
            }
            qos.append('}');
        }
        return "{\"qos\":[" + qos + "]}";
    }

    /** The shortfalls of sig, data, voice and cov over {@code list}, in that order. */
    private static double[] shortfalls(List<Result> list) {
        List<Double> down = new ArrayList<>();
        List<Double> ping = new ArrayList<>();
        int modern = 0;
        int noService = 0;
        for (Result r : list) {
            down.add((double) r.download);
            ping.add(r.ping);
            if ("4G".equalsIgnoreCase(r.rat) || "5G".equalsIgnoreCase(r.rat)) {
                modern++;
            }
            if (r.download <= 0) {
                noService++;
            }
        }
        int n = list.size();
        return new double[]{
                1 - (double) modern / n,
                1 - clamp(Math.log10(1 + median(down) / 1000.0) / Math.log10(101), 0, 1),
                clamp((median(ping) - 20) / 480.0, 0, 1),
                (double) noService / n};
    }

    /* ---------------------------------------------------------------- carrier API */

    private void handleMintStart(HttpExchange ex, Request r) throws IOException {
        if (!"POST".equals(r.method)) {
            send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        String body = r.body == null ? "" : r.bodyText();
        Matcher m = Pattern.compile("\"authMethod\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        String authMethod = m.find() ? m.group(1) : null;
        String msisdn = lineMsisdn;
        Subscriber subscriber = msisdn == null ? null : subscribers.get(msisdn);
        // "AAA" is the network's own identification of the line; without a known line it fails.
        if (!"AAA".equals(authMethod) || subscriber == null) {
            sendJson(ex, 401, "{\"error\":\"unauthorized\",\"authMethod\":" + quote(authMethod == null ? "" : authMethod) + "}");
            return;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, msisdn);
        Headers out = ex.getResponseHeaders();
        out.add("Set-Cookie", "mint-session-id=" + session + "; Path=/; HttpOnly");
        out.add("Set-Cookie", "mint-auth-level=network; Path=/");
        out.add("Set-Cookie", "vfct=" + Integer.toHexString(session.hashCode()) + "; Path=/");
        int userId = Math.abs(msisdn.hashCode() % 1000000);
        sendJson(ex, 200, "{\"authLevel\":\"network\",\"msisdn\":" + quote(msisdn) + ",\"userId\":" + userId + "}");
    }

    /** The msisdn of the session cookie, or null. */
    private String sessionMsisdn(Request r) {
        List<String> cookies = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : r.headers.entrySet()) {
            if ("Cookie".equalsIgnoreCase(e.getKey())) {
                cookies.addAll(e.getValue());
            }
        }
        for (String header : cookies) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("mint-session-id")) {
                    return sessions.get(kv[1]);
                }
            }
        }
        return null;
    }

    private void handleSubscription(HttpExchange ex, Request r, String rest) throws IOException {
        String[] parts = rest.split("/");
        if (parts.length != 2 || !"GET".equals(r.method)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String msisdn = URLDecoder.decode(parts[0], "UTF-8");
        String owner = sessionMsisdn(r);
        if (owner == null) {
            sendJson(ex, 401, "{\"error\":\"no session\"}");
            return;
        }
        if (!owner.equals(msisdn)) {
            sendJson(ex, 403, "{\"error\":\"not the line of this session\"}");
            return;
        }
        Subscriber s = subscribers.get(msisdn);
        if (s == null) {
            sendJson(ex, 404, "{\"error\":\"unknown subscriber\"}");
            return;
        }
        if (parts[1].equals("subscriber-details")) {
            sendJson(ex, 200, "{\"subscriptionVBO\":" + subscriptionVbo(s) + "}");
        } else if (parts[1].equals("tariff-plan")) {
            String marketCode = queryParam(r.query, "marketCode");
            if (marketCode == null || !marketCode.equals(s.marketCode)) {
                sendJson(ex, 404, "{\"error\":\"no tariff plan for market code\"}");
                return;
            }
            sendJson(ex, 200, "{\"subscriptionVBO\":[" + subscriptionVbo(s) + "]}");
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static String subscriptionVbo(Subscriber s) {
        return "{\"accountId\":" + quote(s.accountId) + ",\"type\":\"mobile\",\"subscriptions\":[{\"details\":{\"marketCode\":"
                + quote(s.marketCode) + "},\"customerProduct\":{\"tariffDetails\":{\"code\":" + quote(s.tariffCode)
                + ",\"description\":" + quote(s.tariffDescription) + ",\"name\":" + quote(s.tariffName)
                + ",\"type\":" + quote(s.tariffType) + "}}}]}";
    }

    private void handleTariffsFile(HttpExchange ex, Request r) throws IOException {
        if (tariffsFile != null) {
            send(ex, 200, "text/plain", tariffsFile);
            return;
        }
        byte[] envelope = appEnvelope(tariffsJson());
        if (envelope == null) {
            send(ex, 503, "text/plain", "the app's config codec is not on the classpath; set the file".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/plain", envelope);
        }
    }

    /** The tariffs file before the envelope. */
    public String tariffsJson() {
        StringBuilder json = new StringBuilder("{\"tariffs\":[");
        for (int i = 0; i < tariffs.size(); i++) {
            json.append(i > 0 ? "," : "").append(quote(tariffs.get(i)));
        }
        return json.append("]}").toString();
    }

    /* ---------------------------------------------------------------- the app's own codecs */

    /**
     * The config envelope the app reads (app.config.ConfigDecoder.decodeWithDefaults): Base64 of a
     * 4-byte header, version 1, then the JSON run through the app's own plain codec, as
     * app.config.ConfigRegistry builds it. Null when the app's codec is not on the classpath.
     */
    static byte[] appEnvelope(String json) {
        try {
            Class<?> codecClass = Class.forName("app.config.PlainCodec");
            Field instance = codecClass.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            Method transform = codecClass.getDeclaredMethod("transform", byte[].class);
            transform.setAccessible(true);
            byte[] body = (byte[]) transform.invoke(instance.get(null), (Object) json.getBytes(StandardCharsets.UTF_8));
            byte[] envelope = new byte[body.length + 4];
            envelope[3] = 1;
            System.arraycopy(body, 0, envelope, 4, body.length);
            return Base64.getEncoder().encode(envelope);
        } catch (Throwable e) {
            return null;
        }
    }

    /** The app's com.tm.util.DataCodec.encodeBase64WithHash(text), or null when it cannot run here. */
    static byte[] appHashedEncoding(String text) {
        try {
            Class<?> codec = Class.forName("com.tm.util.DataCodec");
            return (byte[]) codec.getMethod("encodeBase64WithHash", String.class).invoke(null, text);
        } catch (Throwable e) {
            return null;
        }
    }

    /* ---------------------------------------------------------------- helpers */

    private static byte[] readBody(InputStream in, int keep, long[] length) throws IOException {
        ByteArrayOutputStream kept = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        long total = 0;
        int n;
        boolean overflow = keep == 0;
        while ((n = in.read(buffer)) != -1) {
            total += n;
            if (!overflow) {
                if (kept.size() + n > keep) {
                    overflow = true;
                } else {
                    kept.write(buffer, 0, n);
                }
            }
        }
        in.close();
        length[0] = total;
        return overflow ? null : kept.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** "http://<Host header>", the address the client used for this server. */
    private String requestBase(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null && !host.isEmpty() ? host : "127.0.0.1:" + getPort());
    }

    private static String queryParam(String query, String name) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                try {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (Exception e) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return null;
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    b.append("\\\"");
                    break;
                case '\\':
                    b.append("\\\\");
                    break;
                case '\n':
                    b.append("\\n");
                    break;
                case '\r':
                    b.append("\\r");
                    break;
                case '\t':
                    b.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
            }
        }
        return b.append('"').toString();
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String number(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15) {
            return String.valueOf((long) d);
        }
        return String.valueOf(d);
    }

    private static double parseDouble(String s, double fallback) {
        try {
            return s == null ? fallback : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }

    static double median(List<Double> values) {
        List<Double> sorted = new ArrayList<>(values);
        Collections.sort(sorted);
        int n = sorted.size();
        return n % 2 == 1 ? sorted.get(n / 2) : (sorted.get(n / 2 - 1) + sorted.get(n / 2)) / 2;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static SimpleDateFormat httpDateFormat() {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }

    private static String httpDate(long ms) {
        return httpDateFormat().format(new Date(ms));
    }

    /* ---------------------------------------------------------------- main */

    /** Usage: LocalServer [port] (default 8089). Runs until stopped. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final LocalServer server = new LocalServer();
        server.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("LocalServer listening on " + server.baseUrl());
        Thread.currentThread().join();
    }
}
