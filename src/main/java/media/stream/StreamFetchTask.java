/*
 * Downloads a page from an endpoint, extracts every stream description it contains and posts one
 * chosen ParsedStream to a Handler. Once run passes its initial check, its finally block calls
 * selectBest, so a failed download still posts a message, with a null stream. Streams come from
 * JSON objects found line by line, and each object is searched for three kinds of stream data.
 * selectBest prefers the configured resolution rank and otherwise takes the highest rank seen.
 */
package media.stream;

import android.os.Handler;

import app.measurement.SpeedTestConfig;
import app.probe.CancellableTask;
import app.video.Resolution;

import com.tm.monitoring.RoMonitor;
import com.tm.util.DataCodec;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamFetchTask extends CancellableTask {

    /**
     * Matches from the first {" on a line through the last } on it, and only when at least two
     * colons lie in between.
     */
    private static Pattern jsonPattern = Pattern.compile("\\{\\\".*\\:.*\\:.*\\}");

    private boolean active = true;
    private final byte[] buffer;
    private HttpURLConnection connection = null;
    private InputStream inputStream = null;
    private final Handler handler;
    private URL url = null;
    private String body = "";
    private SpeedTestConfig config;

    /**
     * A malformed endpoint clears active, so run does nothing and the handler gets no message.
     */
    public StreamFetchTask(Handler handler, String endpoint, SpeedTestConfig config) {
        this.handler = handler;
        buffer = new byte[128];
        this.config = config;
        try {
            this.url = new URL(endpoint);
        } catch (MalformedURLException mue) {
            active = false;
        }
    }

    // Prefers a stream with a usable URI and a higher resolution rank
    private ParsedStream pickBetter(ParsedStream current, ParsedStream address) {
        // A candidate whose getUri is null is never chosen. The rank comparison is strict, so a
        // later stream of equal rank is ignored, while one of higher rank replaces current.
        Resolution newQual = address != null ? address.getQualityLevel() : Resolution.UNKNOWN;
        Resolution oldQual = current != null ? current.getQualityLevel() : Resolution.UNKNOWN;
        if ((current == null &&
                address != null &&
                address.getUri() != null) ||
                (address != null &&
                        address.getUri() != null &&
                        newQual.getRank() > oldQual.getRank()))
            return address;
        else
            return current;
    }

    private List parseFormatStreamMap(JSONObject json) {
        JSONArray jsonArray = getJsonArray(json, "fmt_stream_map");
        if (jsonArray != null) {
            return parseFormats(jsonArray);
        } else
            return new ArrayList();
    }

    /**
     * The value found is itself JSON text, so it is parsed again and its formats array is searched
     * recursively. Text that fails to parse yields an empty list.
     */
    private List parseStreamingData(JSONObject json) {
        String data = findFirstString(json, new String[]{
                "player_response", "streamingData"});
        if (data != null && data.length() > 0) {
            try {
                JSONObject item = new JSONObject(data);
                JSONArray formats = getJsonArray(item, "formats");
                if (formats != null) {
                    return parseFormats(formats);
                }
            } catch (JSONException ignore) {
            }
        }
        return new ArrayList();
    }

    private List parseEncodedStreams(JSONObject json) {
        String encStrms = findString(json, "url_encoded_fmt_stream_map");
        if (encStrms != null) {
            return parseQueryStreams(encStrms);
        } else
            return new ArrayList();
    }

    private JSONArray getJsonArray(JSONObject json, String name) {
        return (JSONArray) findValue(json, name, JSONArray.class);
    }

    // Looks up the key here, otherwise searches nested objects recursively
    private Object findValue(JSONObject json, String name, Class type) {
        Object obj = null;
        boolean match = json.has(name);
        try {
            if (!match) {
                Iterator keys = json.keys();
                while (keys.hasNext() && !match) {
                    String key = (String) keys.next();
                    if (json.get(key) instanceof JSONObject) {
                        obj = findValue(json.getJSONObject(key), name, type);
                        match = obj != null;
                    }
                }
            } else if (type == String.class)
                obj = json.getString(name);
            else if (type == JSONArray.class)
                obj = json.getJSONArray(name);
        } catch (JSONException ignore) {
        }
        return obj;
    }

    private String findString(JSONObject json, String name) {
        return (String) findValue(json, name, String.class);
    }

    /**
     * Keeps the value of the last name that yields a non-empty string, so when both names are
     * found the streamingData value is used. Returns null when no name yields one.
     */
    private String findFirstString(JSONObject json, String[] names) {
        String value = null;
        for (String name : names) {
            String prop = findString(json, name);
            if (prop != null && prop.length() > 0) {
                value = prop;
            }
        }
        return value;
    }

    // Collects JSON objects embedded in the lines of the response
    private static List parseJsonObjects(String body) {
        List jsons = new ArrayList();
        // Each line is matched on its own, so an object spread across several lines is never
        // collected.
        String[] lines = body.split("\n");
        for (String line : lines) {
            Matcher matcher = jsonPattern.matcher(line);
            try {
                if (matcher.find()) {
                    String match = matcher.group();
                    jsons.add(new JSONObject(match));
                }
            } catch (JSONException ignore) {
            }
        }
        return jsons;
    }

    // Posts the stream with the configured resolution, else the best one found
    private void selectBest(String body) {
        // The loop stops at the first stream whose rank equals the configured resolution and that
        // has a URI, and later streams never reach pickBetter. If no stream matches, the best one
        // pickBetter kept is posted, or null when the list is empty.
        List streams = parseStreams(body);
        ParsedStream present = null;
        if (streams != null && streams.size() > 0) {
            int requested = config.getVideoRes();
            ParsedStream current = null;
            for (Object stream : streams) {
                ParsedStream vs = (ParsedStream) stream;
                current = pickBetter(current, vs);
                Resolution quality = vs.getQualityLevel();
                if (quality.getRank() == requested && vs.getUri() != null) {
                    present = vs;
                    break;
                }
            }
            if (present == null) {
                present = current;
            }
        }
        // The message carries the chosen stream as its obj, and that stream may be null.
        handler.obtainMessage(706, present).sendToTarget();
    }

    private List parseFormats(JSONArray formats) {
        List jsons = new ArrayList();
        for (int i = 0; i < formats.length(); i++) {
            try {
                JSONObject json = formats.getJSONObject(i);
                ParsedStream stream = ParsedStream.fromJson(json, config.getVideoTitle());
                jsons.add(stream);
            } catch (JSONException je) {
                RoMonitor.logException(je);
            }
        }
        return jsons;
    }

    private List parseQueryStreams(String body) {
        List streams = new ArrayList();
        if (body != null && body.length() > 0) {
            // Each comma-separated chunk is one stream's query string, which matches extractParam
            // also stopping at commas.
            String[] s = body.split(",");
            for (String aS : s) {
                ParsedStream stream = ParsedStream.fromQuery(aS, config.getVideoTitle());
                streams.add(stream);
            }
        }
        return streams;
    }

    @Override
    public void interrupt() {
        // Clears active and closes the stream and connection that run reads from.
        active = false;
        DataCodec.closeQuietly(inputStream);
        if (connection != null) connection.disconnect();
    }

    List parseStreams(String body) {
        // For each object the sources are appended in a fixed order: fmt_stream_map, then
        // url_encoded_fmt_stream_map, then streamingData. An exception in one source skips the
        // later sources for that object only.
        List streams = new ArrayList();
        List jsons = parseJsonObjects(body);
        for (Object item : jsons) {
            JSONObject json = (JSONObject) item;
            try {
                streams.addAll(parseFormatStreamMap(json));
                streams.addAll(parseEncodedStreams(json));
                streams.addAll(parseStreamingData(json));
            } catch (Exception e) {
                RoMonitor.logException(e);
            }
        }
        return streams;
    }

    @Override
    public void run() {
        if (!Thread.currentThread().isInterrupted()
                && active) {
            try {
                this.connection = (HttpURLConnection) this.url.openConnection();
            } catch (Exception e) {
                active = false;
            }

            try {
                this.connection.setRequestMethod("GET");
            } catch (Exception e) {
                active = false;
            }

            try {
                this.connection.connect();
            } catch (Exception e) {
                active = false;
            }
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();

                this.inputStream = this.connection.getInputStream();
                // Reads until read returns 0 or -1 and appends only the bytes actually read.
                for (int bytesRead = inputStream.read(buffer); bytesRead > 0; bytesRead = inputStream.read(buffer))
                    baos.write(buffer, 0, bytesRead);

                baos.flush();
                // toString decodes the bytes with the platform default charset.
                body = baos.toString();
            } catch (Exception e) {
                RoMonitor.logException(e);
            } finally {
                // Runs even when connecting or reading failed. In that case body is still empty,
                // parseStreams finds no objects and a null stream is posted.
                selectBest(body);
                DataCodec.closeQuietly(baos);
                DataCodec.closeQuietly(inputStream);
                if (this.connection != null) {
                    this.connection.disconnect();
                }
                active = false;
            }
            active = false;
        }
    }
}
