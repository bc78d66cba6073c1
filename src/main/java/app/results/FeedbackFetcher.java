/*
 * Fetches speed test feedback for a location and hands it to a listener on the main thread.
 * fetchFeedback stores the listener and location, picks "mobile" or "wifi" from the current
 * connection and asks a QualityRequester, which reports back through onResult, onNoResult or
 * onFailure. onResult parses the JSON into GeoTestResult entries, each stamped with the wifi or
 * mobile reference times kept in this object's fields, and then posts either the list or an error
 * to the listener. Every failure path ends in the listener's onFailure with CONNECTION_FAILED or
 * EXTRACTION_FAILED.
 */
package app.results;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.quality.QualityRequester;

import netinfo.NetworkUtils;

import logging.Logger;


import network.NetworkTypes;

public class FeedbackFetcher implements QualityRequester.ResultListener {

    /**
     * Set on each fetchFeedback call and read only when a result is delivered, so a later call
     * replaces the listener and location that pending results go to.
     */
    private FeedbackListener listener;
    private Location location;

    /**
     * Reference times from the last parsed response; they start at 0, and a response missing a key
     * keeps the earlier value.
     */
    private int mobileDownloadTime = 0;
    private int mobileUploadTime = 0;
    private int mobilePingTime = 0;

    private int wifiDownloadTime = 0;
    private int wifiUploadTime = 0;
    private int wifiPingTime = 0;

    /**
     * Returns null both when the response has no "fbk" array and when any JSON step throws, so
     * notifyFeedback reports EXTRACTION_FAILED; reference times read before an exception stay
     * updated.
     */
    private List parseFeedback(JSONObject json) {
        try {
            List feedbackItems = null;
            if (json.has("td")) {
                mobileDownloadTime = json.optInt("td", 0);
            }
            if (json.has("tu")) {
                mobileUploadTime = json.optInt("tu", 0);
            }
            if (json.has("tp")) {
                mobilePingTime = json.optInt("tp", 0);
            }

            if (json.has("td-wifi")) {
                wifiDownloadTime = json.optInt("td-wifi", 0);
            }
            if (json.has("tu-wifi")) {
                wifiUploadTime = json.optInt("tu-wifi", 0);
            }
            if (json.has("tp-wifi")) {
                wifiPingTime = json.optInt("tp-wifi", 0);
            }

            if (json.has("fbk")) {
                JSONArray array = json.getJSONArray("fbk");

                feedbackItems = new ArrayList<GeoTestResult>();

                int size = array.length();

                // One generator serves every entry of the array, giving each its own timestamp
                // offset.
                Random rand = new Random();

                for (int i = 0; i < size; i++) {
                    JSONObject entry = array.getJSONObject(i);
                    GeoTestResult info = parseFeedbackItem(rand, entry);
                    feedbackItems.add(info);
                }
                return feedbackItems;
            } else {
                return null;
            }
        } catch (JSONException error) {
            Logger.logException(error, "extractFeedback: ");
        }
        return null;
    }

    private void notifyConnectionFailed() {
        if (this.listener != null) {
            this.listener.onFailure(FeedbackError.CONNECTION_FAILED);
        }
        
    }

    private void notifyFeedback(List feedbackList) {
        if (this.listener != null) {
            if (feedbackList != null) {
                listener.onFeedback(location, feedbackList);
            } else {
              listener.onFailure(FeedbackError.EXTRACTION_FAILED);
            }
        }
    }

    /**
     * Upper-cases with Locale.ROOT so matching does not depend on the device language; for example
     * "wifi" becomes "WIFI" and maps to CLASS_WIFI, while an unlisted label such as "lte" gives
     * UNKNOWN.
     */
    private static NetworkTypes.NetworkType parseNetworkType(String networkType) {
        networkType = networkType.toUpperCase(Locale.ROOT);

        NetworkTypes.NetworkType type;

        switch (networkType) {
            case "2G":
                type = NetworkTypes.NetworkType.CLASS_2G;
                break;
            case "3G":
                type = NetworkTypes.NetworkType.CLASS_3G;
                break;
            case "4G":
                type = NetworkTypes.NetworkType.CLASS_4G;
                break;
            case "5G":
                type = NetworkTypes.NetworkType.CLASS_5G;
                break;
            case "WIFI":
                type = NetworkTypes.NetworkType.CLASS_WIFI;
                break;
            default:
                type = NetworkTypes.NetworkType.UNKNOWN;
                break;
        }

        return type;
    }

    private GeoTestResult parseFeedbackItem(Random rand, JSONObject entry) throws JSONException {

        // create fake timestamp
        long timestamp = System.currentTimeMillis();
        // Adds a random offset of 0 to 9999 ms, so entries parsed in the same millisecond usually
        // get different timestamps.
        timestamp += rand.nextInt(10000);

        GeoTestResult info = new GeoTestResult(timestamp);
        if (entry.has("lat")) {
            info.setLatitude(entry.optDouble("lat", 0));
        }
        if (entry.has("lon")) {
            info.setLongitude(entry.optDouble("lon", 0));
        }

        if (entry.has("d")) {
            info.setDownloadTime(entry.optInt("d", 0));
        }
        if (entry.has("u")) {
            info.setUploadTime(entry.optInt("u", 0));
        }

        if (entry.has("p")) {
            // The single ping value fills both the ping and the ping median.
            double ping = entry.optDouble("p", 0);
            info.setPing(ping);
            info.setPingMedian(ping);
        }
        if (entry.has("rat")) {
            info.setNetworkType(parseNetworkType(entry.getString("rat")));
        }
        if (entry.has("mno")) {
            info.setOperator(entry.getString("mno"));
        }

        // entries take the reference times of their connection type
        if (info.getIdentifier().contains(".WIFI")) {
            info.setConnectionType(1);

            info.setFeedbackDownloadTime(wifiDownloadTime);
            info.setFeedbackUploadTime(wifiUploadTime);
            info.setFeedbackPingTime(wifiPingTime);
        } else {
            info.setConnectionType(0);

            info.setFeedbackDownloadTime(mobileDownloadTime);
            info.setFeedbackUploadTime(mobileUploadTime);
            info.setFeedbackPingTime(mobilePingTime);
        }
        return info;
    }
    /**
     * Posts to the main looper so listener callbacks run on the UI thread, whichever thread the
     * requester calls back on.
     */
    private static void runOnMainThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    @Override
    public void onNoResult() {
        // An empty result is treated like a connection failure.
        onFailure();
    }

    @Override
    public void onResult(JSONObject result) {
        // Parsing happens on the calling thread; only the listener notification is posted.
        List feedbackList = parseFeedback(result);
        runOnMainThread(() -> notifyFeedback(feedbackList));
    }

    @Override
    public void onFailure() {
        runOnMainThread(this::notifyConnectionFailed);
    }

    public void fetchFeedback(Location location, FeedbackListener listener) {
        this.listener = listener;
        this.location = location;

        // A null location fails at once with CONNECTION_FAILED, without sending a request.
        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();

            String connection;
            String operator = null;

            // Any state that is not cellular, including no connection, sends "wifi" with a null
            // operator; on cellular the operator argument is the label of the current network
            // type.
            if (NetworkUtils.isCellularConnected()) {
                connection = "mobile";
                operator = NetworkTypes.fromType(NetworkUtils.getCurrentNetworkType().getNetworkType()).getLabel();
            } else {
                connection = "wifi";
            }

            QualityRequester requester = new QualityRequester();
            requester.requestSpeedTestOthers(this, lat, lon, connection, operator);
        } else {
            onFailure();
        }
    }

    public interface FeedbackListener {

        void onFeedback(Location location, List feedback);

        void onFailure(FeedbackError error);

    }

    public enum FeedbackError {
        EXTRACTION_FAILED,
        CONNECTION_FAILED,
        LOCATION_INVALID
    }

}
