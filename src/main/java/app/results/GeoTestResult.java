package app.results;

import network.NetworkTypes;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * A test of another user near a location, as sent by the feedback server ("fbk" entries): position,
 * download/upload values, ping, network class and operator, plus the reference values of its
 * connection type. Kept in the foreign-test cache as the JSON object of toJson.
 * <p>
 * The download and upload values are held as the record's speeds, the ping as its average delay,
 * so the map views show them like the user's own results.
 */
public class GeoTestResult extends TestResult {

    private NetworkTypes.NetworkType networkType = NetworkTypes.NetworkType.UNKNOWN;
    private double pingMedian;

    public GeoTestResult(long id) {
        super(id);
    }

    public NetworkTypes.NetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(NetworkTypes.NetworkType networkType) {
        this.networkType = networkType;
    }

    /**
     * Network class of the test, e.g. "fbk.4G" or "fbk.WIFI".
     */
    public String getIdentifier() {
        return "fbk." + networkType.getLabel();
    }

    public void setDownloadTime(int download) {
        setSpeed(download);
    }

    public void setUploadTime(int upload) {
        setSpeedUpload(upload);
    }

    public void setPing(double ping) {
        setAvgValue(ping);
    }

    public double getPingMedian() {
        return pingMedian;
    }

    public void setPingMedian(double pingMedian) {
        this.pingMedian = pingMedian;
    }

    public void setOperator(String operator) {
        setNetworkProvider(operator);
    }

    public void setFeedbackDownloadTime(int feedbackDownload) {
        setFeedbackDl(feedbackDownload);
    }

    public void setFeedbackUploadTime(int feedbackUpload) {
        setFeedbackUl(feedbackUpload);
    }

    public void setFeedbackPingTime(int feedbackPing) {
        setFeedbackPing(feedbackPing);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", getId());
            json.put("type", getType());
            json.put("lat", getLatitude());
            json.put("lon", getLongitude());
            json.put("d", getSpeed());
            json.put("u", getSpeedUpload());
            json.put("p", getPing());
            json.put("pm", pingMedian);
            json.put("rat", networkType.getId());
            json.put("mno", getNetworkProvider());
            json.put("ct", getConnectionType());
            json.put("td", getFeedbackDl());
            json.put("tu", getFeedbackUl());
            json.put("tp", getFeedbackPing());
        } catch (JSONException e) {
            Timber.d(e, "toJson: ");
        }
        return json;
    }

    /**
     * Reverses toJson; missing keys keep their defaults.
     */
    public void fromJson(JSONObject json) {
        setStartTime(json.optLong("id", getId()));
        setType(json.optInt("type", getType()));
        setLatitude(json.optDouble("lat", 0));
        setLongitude(json.optDouble("lon", 0));
        setSpeed(json.optInt("d", 0));
        setSpeedUpload(json.optInt("u", 0));
        setAvgValue(json.optDouble("p", 0));
        pingMedian = json.optDouble("pm", 0);
        networkType = NetworkTypes.NetworkType.fromId(json.optInt("rat", NetworkTypes.NetworkType.UNKNOWN.getId()));
        setNetworkProvider(json.has("mno") ? json.optString("mno") : null);
        setConnectionType(json.optInt("ct", 0));
        setFeedbackDl(json.optInt("td", 0));
        setFeedbackUl(json.optInt("tu", 0));
        setFeedbackPing(json.optInt("tp", 0));
    }
}
