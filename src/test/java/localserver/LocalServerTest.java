// Tests of the stand-in for the app's servers (localserver.LocalServer), for local runs and tests.
package localserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LocalServerTest {

    private LocalServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        server = new LocalServer();
        server.start(0);
        base = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static final class Reply {
        int status;
        byte[] body;
        HttpURLConnection connection;

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private Reply call(String method, String path, String body, String... headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        for (int i = 0; i + 1 < headers.length; i += 2) {
            c.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            c.setDoOutput(true);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            c.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(bytes);
            }
        }
        Reply r = new Reply();
        r.connection = c;
        r.status = c.getResponseCode();
        InputStream in = r.status < 400 ? c.getInputStream() : c.getErrorStream();
        r.body = in == null ? new byte[0] : readAll(in);
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void storeMessageIsKeptAndAnsweredWithLengthConfigIdAndTasksOnce() throws IOException {
        server.putConfigFile(7, "cfg7".getBytes(StandardCharsets.UTF_8));
        server.putConfigFile(12, "cfg12".getBytes(StandardCharsets.UTF_8));
        server.addRemoteTask(new LocalServer.RemoteTask(42, "camp-1", 600));

        Reply r = call("POST", "/Services/StoreMessage/", "hello report", "Content-Type", "text/plain; charset=utf-8");
        assertEquals(200, r.status);
        assertEquals("{\"status\":200,\"length\":12,\"configId\":12,\"tasks\":[{\"id\":42,\"campaign_id\":\"camp-1\",\"max_age_seconds\":600}]}", r.text());

        List<LocalServer.Request> stored = server.storedMessages();
        assertEquals(1, stored.size());
        assertEquals("hello report", stored.get(0).bodyText());
        assertEquals("text/plain; charset=utf-8", stored.get(0).header("content-type"));

        // The task is handed out once.
        Reply again = call("POST", "/Services/StoreMessage/", "second", "Content-Type", "text/plain");
        assertTrue(again.text().contains("\"length\":6"));
        assertTrue(again.text().endsWith("\"tasks\":[]}"));
        assertEquals(2, server.storedMessages().size());

        // A control code set by a test replaces the announced config id.
        server.setAnnouncedConfigId(5L);
        assertTrue(call("POST", "/Services/StoreMessage/", "x").text().contains("\"configId\":5,"));
    }

    @Test
    public void configAndTaskFilesAreServedWhenPutIn() throws IOException {
        server.putConfigFile(3, new byte[]{1, 2, 3});
        server.putTaskFile(9, new byte[]{9, 8});
        assertArrayEquals(new byte[]{1, 2, 3}, call("GET", "/mobile_clients/configs/3.cfg", null).body);
        assertArrayEquals(new byte[]{9, 8}, call("GET", "/mobile_clients/tasks/9.task", null).body);
        assertEquals(404, call("GET", "/mobile_clients/configs/4.cfg", null).status);
        assertEquals(404, call("GET", "/mobile_clients/tasks/1.task", null).status);
    }

    @Test
    public void speedtestConfigPointsBackAtTheServer() throws IOException {
        String json = server.speedtestConfigJson(base);
        assertTrue(json.contains("\"speedtest_server_url\":[\"0;" + base + ";0;\"]"));
        assertTrue(json.contains("\"speedtest_server_url_ping\":[\"0;copy;0;\"]"));
        server.setSpeedtestConfigFile("envelope".getBytes(StandardCharsets.UTF_8));
        assertEquals("envelope", call("GET", "/mobile_clients/configs/", null).text());
    }

    @Test
    public void downloadHasTheAskedSizeAndHonoursRanges() throws IOException {
        Reply whole = call("GET", "/testfolder/testvec_00512.bin?param=-123", null);
        assertEquals(200, whole.status);
        assertEquals(512 * 1024, whole.body.length);
        assertEquals("param=-123", server.received("/testfolder/testvec_00512.bin").get(0).query);

        Reply part = call("GET", "/testfolder/testvec_00512.bin", null, "Range", "bytes=100-199");
        assertEquals(206, part.status);
        assertEquals("bytes 100-199/524288", part.connection.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(whole.body, 100, 200), part.body);

        Reply head = call("HEAD", "/testfolder/testvec_250M.bin", null);
        assertEquals(200, head.status);
        assertEquals(String.valueOf(250L << 20), head.connection.getHeaderField("Content-Length"));

        assertEquals(416, call("GET", "/testfolder/testvec_00001.bin", null, "Range", "bytes=5000-").status);
    }

    @Test
    public void uploadIsCountedAndAnswered() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/testfolder/ds3jhgs7_02.php").openConnection();
        c.setDoOutput(true);
        c.setChunkedStreamingMode(0);
        byte[] chunk = new byte[1024];
        try (OutputStream out = c.getOutputStream()) {
            for (int i = 0; i < 300; i++) {
                out.write(chunk);
            }
        }
        assertEquals(200, c.getResponseCode());
        assertEquals("received=307200", new String(readAll(c.getInputStream()), StandardCharsets.UTF_8));
        assertEquals(307200, server.uploadedBytes());
        LocalServer.Request r = server.received("/testfolder/ds3jhgs7_02.php").get(0);
        assertEquals(307200, r.bodyLength);
        assertNull(r.body);
    }

    @Test
    public void pingTargetsAndPages() throws IOException {
        Reply gif = call("GET", "/testfolder/smallfile.gif", null);
        assertEquals(200, gif.status);
        assertEquals("GIF89a", new String(gif.body, 0, 6, StandardCharsets.US_ASCII));
        String lastModified = gif.connection.getHeaderField("Last-Modified");
        assertEquals(304, call("GET", "/favicon.ico", null, "If-Modified-Since", lastModified).status);
        assertEquals(200, call("GET", "/favicon.ico", null, "If-Modified-Since", "Mon, 01 Jan 2001 00:00:00 GMT").status);

        Reply page = call("GET", "/testpage_km/", null);
        assertEquals(200, page.status);
        assertTrue(page.text().contains("<title>testpage_km</title>"));
        assertTrue(page.text().contains("/testfolder/smallfile.gif"));
        assertEquals("127.0.0.1", call("GET", "/ip", null).text());
    }

    @Test
    public void rawPingRequestAsTheAppWritesItGetsContentLength() throws IOException {
        // The app's HTTP ping (dns.HttpFetcher) writes its request by hand and reads Content-Length.
        try (Socket s = new Socket("127.0.0.1", server.getPort())) {
            s.setSoTimeout(5000);
            s.getOutputStream().write(("GET /testfolder/smallfile.gif HTTP/1.1\r\nAccept-Encoding:gzip,deflate\r\nConnection:close\r\n"
                    + "Accept:*/*\r\nHost:127.0.0.1\r\nIf-Modified-Since:Mon, 14 Dec 2026 10:00:00 UTC\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            String reply = new String(readAll(s.getInputStream()), StandardCharsets.US_ASCII);
            assertTrue(reply, reply.startsWith("HTTP/1.1 200"));
            assertTrue(reply, reply.toLowerCase().contains("content-length: 43"));
        }
    }

    private static List<String> headerValues(HttpURLConnection c, String name) {
        for (java.util.Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
            if (name.equalsIgnoreCase(e.getKey())) {
                return e.getValue();
            }
        }
        return java.util.Collections.emptyList();
    }

    /** As the app's DataCodec.encodeBase64WithHash lays it out: 16 hash characters, then Base64. */
    /** The query as the app encodes it (its own DataCodec). */
    private static String hashed(String text) {
        return new String(com.tm.util.DataCodec.encodeBase64WithHash(text), StandardCharsets.UTF_8);
    }

    @Test
    public void feedbackIsComputedFromHeldResultsNearTheLocation() throws IOException {
        server.addResult(new LocalServer.Result(52.52, 13.40, "4G", "Op A", 40000, 10000, 30));
        server.addResult(new LocalServer.Result(52.53, 13.41, "4G", "Op A", 60000, 20000, 50));
        server.addResult(new LocalServer.Result(52.51, 13.39, "WIFI", "", 100000, 40000, 10));
        server.addResult(new LocalServer.Result(48.13, 11.57, "4G", "Op B", 5000, 1000, 90));

        Reply s2 = call("GET", "/Services/Feedback/s2?" + hashed("lat=52.52;lon=13.4;cc=  ;"), null);
        assertEquals(200, s2.status);
        assertEquals("{\"res\":3,\"fbk\":[{\"t\":\"d\",\"m\":50000,\"w\":100000},{\"t\":\"u\",\"m\":15000,\"w\":40000},"
                + "{\"t\":\"p\",\"m\":40,\"w\":10}]}", s2.text());

        // As the app sends it: its own '?' after the one of the URL.
        Reply sr2 = call("GET", "/Services/Feedback/sr2??" + hashed("lat=52.52;lon=13.4;cc=  ;pv=mobile;ct=4g;"), null);
        assertEquals(200, sr2.status);
        String t = sr2.text();
        assertTrue(t, t.startsWith("{\"td\":50000,\"tu\":15000,\"tp\":40,\"fbk\":[{\"lat\":52.52,\"lon\":13.4,\"d\":40000"));
        assertFalse(t, t.contains("WIFI"));
        assertFalse(t, t.contains("Op B"));

        String quality = Base64.getEncoder().encodeToString("c=DE&k=abc&t=a&lat=48.14&lon=11.58".getBytes(StandardCharsets.UTF_8));
        Reply a = call("POST", "/Services/Feedback/a", quality);
        assertEquals(200, a.status);
        assertTrue(a.text(), a.text().startsWith("{\"qos\":[{\"t\":\"sig\",\"m\":0},{\"t\":\"data\",\"m\":0.61}"));
        assertTrue(a.text(), a.text().endsWith("{\"t\":\"cov\",\"m\":0}]}"));

        assertEquals(400, call("GET", "/Services/Feedback/s2?short", null).status);

        Reply far = call("GET", "/Services/Feedback/s2?" + hashed("lat=0.0;lon=0.0;cc=  ;"), null);
        assertEquals("{\"res\":0,\"fbk\":[]}", far.text());
    }

    @Test
    public void carrierApiNeedsTheMintSession() throws IOException {
        server.putSubscriber(new LocalServer.Subscriber("491700000001", "MMC", "acc-1", "T1", "Red XL", "Red XL plan", "XL_RO"));
        server.setTariffs(Arrays.asList("RO", "ZR"));
        String details = "/api/enterprise-resources/core/bss/sub-nil/mobile/subscriptions/491700000001/subscriber-details";

        assertEquals(401, call("GET", details, null).status);

        Reply mint = call("POST", "/mint/session/start", "{\"authMethod\":\"AAA\",\"additionalParameters\":{\"deviceType\":\"Smartphone\"},\"byPIN\":false}",
                "Content-Type", "application/json");
        assertEquals(200, mint.status);
        assertTrue(mint.text(), mint.text().startsWith("{\"authLevel\":\"network\",\"msisdn\":\"491700000001\",\"userId\":"));
        StringBuilder cookie = new StringBuilder();
        for (String sc : headerValues(mint.connection, "Set-Cookie")) {
            cookie.append(cookie.length() > 0 ? "; " : "").append(sc.split(";")[0]);
        }
        assertTrue(cookie.toString().contains("vfct="));

        Reply d = call("GET", details, null, "Cookie", cookie.toString());
        assertEquals(200, d.status);
        assertEquals("{\"subscriptionVBO\":{\"accountId\":\"acc-1\",\"type\":\"mobile\",\"subscriptions\":[{\"details\":{\"marketCode\":\"MMC\"},"
                + "\"customerProduct\":{\"tariffDetails\":{\"code\":\"T1\",\"description\":\"Red XL plan\",\"name\":\"Red XL\",\"type\":\"XL_RO\"}}}]}}", d.text());

        String plan = "/api/enterprise-resources/core/bss/sub-nil/mobile/subscriptions/491700000001/tariff-plan";
        Reply p = call("GET", plan + "?marketCode=MMC", null, "Cookie", cookie.toString());
        assertEquals(200, p.status);
        assertTrue(p.text().startsWith("{\"subscriptionVBO\":[{\"accountId\":\"acc-1\""));
        assertEquals(404, call("GET", plan + "?marketCode=OTHER", null, "Cookie", cookie.toString()).status);
        assertEquals(403, call("GET", plan.replace("491700000001", "491700000002") + "?marketCode=MMC", null, "Cookie", cookie.toString()).status);

        assertEquals(401, call("POST", "/mint/session/start", "{\"authMethod\":\"PIN\"}").status);
        assertEquals("{\"tariffs\":[\"RO\",\"ZR\"]}", server.tariffsJson());
    }
}
