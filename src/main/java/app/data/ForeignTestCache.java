/*
 * Persists a list of GeoTestResult entries in one app-private file and reads it back. On save, the
 * entries become a JSON array string, which is encoded as UTF-8, gzip-compressed and
 * Base64-encoded, and that text is written to the file. Loading undoes the same steps in reverse
 * order. saveAsync writes on a new thread, while loadEntries reads on an AsyncTask and hands the
 * list to the callback on the main thread.
 */
package app.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import app.results.GeoTestResult;

import com.tm.util.DataCodec;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.Charsets;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ForeignTestCache {

    public interface LoadCallback {
        void onLoaded(List<GeoTestResult> entries);
    }

    public static final class Defaults {
        public Defaults(DefaultConstructorMarker marker) {
            this();
        }

        private Defaults() {
        }
    }

    public static final Defaults DEFAULTS = new Defaults(null);
    /**
     * File name inside the app's private files directory, shared by clearCache, loadEntries and
     * saveAsync.
     */
    private static final String CACHE_FILE = "foreignTests.json";
    public static final int MAX_ENTRIES = 8;

    private final Context context;

    public ForeignTestCache(final Context context) {
        super();

        this.context = context;
    }

    private String decodeBase64Payload(final String file) {
        // NO_WRAP | DEFAULT equals NO_WRAP because DEFAULT is zero; the input must have the form
        // encodeBase64Payload produces, or decoding or decompression fails.
        final byte[] compressedData = Base64.decode(file, Base64.NO_WRAP | Base64.DEFAULT);
        final byte[] fileBytes = DataCodec.gzipUncompress(compressedData);

        return new String(fileBytes, Charsets.UTF_8);
    }

    private String encodeBase64Payload(final String file) {
        final byte[] fileBytes = file.getBytes(Charsets.UTF_8);
        final byte[] compressedData = DataCodec.gzipCompress(fileBytes);

        // NO_WRAP leaves no newlines in the output, so the file holds one continuous Base64
        // string.
        return Base64.encodeToString(compressedData, Base64.NO_WRAP | Base64.DEFAULT);
    }

    /**
     * Reads one char at a time until read returns -1 at end of stream, using the reader's default
     * charset, which suits the ASCII-only Base64 text; 1024 is only the starting capacity.
     */
    private StringBuilder readStream(final FileInputStream fis) throws IOException {
        final InputStreamReader isr = new InputStreamReader(fis);
        final StringBuilder sb = new StringBuilder(1024);

        int read;
        while ((read = isr.read()) != -1) {
            sb.append((char) read);
        }

        return sb;
    }

    public boolean clearCache() {
        // Returns true only when the cache file existed and was deleted.
        return context.deleteFile(CACHE_FILE);
    }

    /**
     * Calls toJson on each entry in list order; an empty list gives the string "[]".
     */
    public String toJson(final List<GeoTestResult> entries) {
        final JSONArray jsonEntries = new JSONArray();

        final Iterator<GeoTestResult> it = entries.iterator();
        while (it.hasNext()) {
            final JSONObject jsonEntry = it.next().toJson();

            jsonEntries.put(jsonEntry);
        }

        return jsonEntries.toString();
    }

    /**
     * Does not close fis; loadEntries closes it through try-with-resources.
     */
    public List readEntries(final FileInputStream fis) throws IOException, JSONException {
        final String streamData = readStream(fis).toString();
        final String payload = decodeBase64Payload(streamData);
        final JSONArray jsonArray = new JSONArray(payload);
        final ArrayList<GeoTestResult> entries = new ArrayList<>();

        final int entryCount = jsonArray.length();
        for (int i = 0; i < entryCount; i++) {
            // Each result is built with -1 and then filled from the JSON object at index i, so the
            // list keeps the file's order.
            final GeoTestResult result = new GeoTestResult(-1L);
            final JSONObject jsonEntry = jsonArray.getJSONObject(i);

            result.fromJson(jsonEntry);
            entries.add(result);
        }

        return entries;
    }

    public void loadEntries(final LoadCallback callback) {
        new AsyncTask<Void, Void, List>() {

            protected List doInBackground(final Void... params) {
                // try-with-resources closes the stream on every path; a missing file throws
                // FileNotFoundException, an IOException, so a run with no cache falls through to
                // the empty list.
                try (final FileInputStream fis = context.openFileInput(CACHE_FILE)) {
                    return readEntries(fis);
                } catch (IOException e) {
                    Timber.d(e, "readFromFileAsync: ");
                } catch (JSONException e) {
                    Timber.d(e, "readFromFileAsync: ");
                }

                // Fallback after a read or parse failure, so the callback gets an empty list
                // rather than null.
                return CollectionsKt.emptyList();
            }

            protected void onPostExecute(final List entries) {
                super.onPostExecute(entries);
                // Runs on the main thread after doInBackground, with either the stored entries or
                // the empty fallback.
                callback.onLoaded(entries);
            }
        }.execute();
    }

    /**
     * The caller gets no result or error back; failures are only logged.
     */
    public void saveAsync(final List entries) {
        new Thread(() -> {
            try {
                // MODE_PRIVATE replaces any earlier contents, and writeToStream closes the stream
                // itself.
                final FileOutputStream fos = context.openFileOutput(CACHE_FILE, Context.MODE_PRIVATE);

                writeToStream(fos, entries);
            } catch (IOException e) {
                Timber.d(e, "writeToFileAsync: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Closes fos in finally even when the write fails, so the stream passes to this method; the
     * IOException still reaches the caller.
     */
    public void writeToStream(final FileOutputStream fos, final List entries) throws IOException {
        final String json = toJson(entries);
        final String payload = encodeBase64Payload(json);

        try {
            fos.write(payload.getBytes(Charsets.UTF_8));
        } finally {
            fos.close();
        }
    }
}
