package app.results;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.connectivity.IadQueryResult;
import speedtest.AverageMode;
import speedtest.TestType;

/**
 * One speed-test record: filled step by step while a test runs, stored as a row of the Speedtest
 * table and shown by the result, history and map screens. The date (the test's start time) is
 * also its id.
 * <p>
 * Speeds are in kbit/s. The delay values (min/avg/max/stddev) come from the HTTP delay step, the
 * matching aux values from the ICMP ping step; the table stores each pair packed in one column.
 * The network type is the connection type (0 mobile, 1 Wi-Fi), the subtype the radio network
 * type code. The three feedback values are the references the server sent for download, upload
 * and ping.
 */
public class TestResult {

    /** config bits: which steps the test ran */
    private static final int STEP_DOWNLOAD = 1;
    private static final int STEP_UPLOAD = 2;
    private static final int STEP_PING = 4;
    private static final int STEP_HTTPING = 8;
    private static final int STEP_WEB = 16;
    private static final int STEP_VIDEO = 32;

    private long date;
    private int type = TestType.USER_INITIATED.getCode();

    private int filesize;
    private int speed;
    private int filesizeUpload;
    private int speedUpload;

    private double minValue;
    private double minAux;
    private double avgValue;
    private double avgAux;
    private double maxValue;
    private double maxAux;
    private double stddevValue;
    private double stddevAux;

    private double longitude;
    private double latitude;

    private String website;
    private int websiteSize;
    private int websiteTime;

    private int feedbackDl;
    private int feedbackUl;
    private int feedbackPing;

    private int networkType;
    private int networkSubtype;
    private String networkProvider;

    private String videoTitle;
    private String videoQuality;
    private String videoResolution;
    private long videoLength;
    private long videoLoadTime;
    private long videoThroughput;
    private long videoData;
    private int videoStallCount;
    private long videoStallTime;
    private int videoFbStallTime;
    private int videoFbLoadTime;
    private int videoFbThroughput;

    private int config;
    private AverageMode throughputCalc = AverageMode.fromCode(0);
    private IadQueryResult iadQueryResult;

    private String serverUrl;
    private int stopTime;
    private int downloadSamples;
    private int uploadSamples;

    public TestResult(long date) {
        this.date = date;
    }

    public TestResult(long date, TestType type) {
        this.date = date;
        setType(type);
    }

    // --- identity and time

    public long getDate() {
        return date;
    }

    public long getTimestamp() {
        return date;
    }

    public long getTime() {
        return date;
    }

    public long getId() {
        return date;
    }

    public void setStartTime(long startTime) {
        this.date = startTime;
    }

    /**
     * The TestType code: 0 user-initiated, 1 automatic.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setType(TestType type) {
        this.type = type.getCode();
    }

    // --- download / upload

    public int getFilesize() {
        return filesize;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }

    /**
     * Received volume of the download step in KiB.
     */
    public void setDataVolume(int kib) {
        this.filesize = kib;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setDownloadResult(int kbps) {
        this.speed = kbps;
    }

    public int getDownloadKbps() {
        return speed;
    }

    public int getDownloadSpeed() {
        return speed;
    }

    public int getDownloadRate() {
        return speed;
    }

    public int getDownloadRating() {
        return speed;
    }

    public int getFilesizeUpload() {
        return filesizeUpload;
    }

    public void setFilesizeUpload(int filesizeUpload) {
        this.filesizeUpload = filesizeUpload;
    }

    public int getSpeedUpload() {
        return speedUpload;
    }

    public void setSpeedUpload(int speedUpload) {
        this.speedUpload = speedUpload;
    }

    public void setUploadResult(int kbps) {
        this.speedUpload = kbps;
    }

    public int getUploadKbps() {
        return speedUpload;
    }

    public int getUploadSpeed() {
        return speedUpload;
    }

    public int getUploadRate() {
        return speedUpload;
    }

    public int getUploadRating() {
        return speedUpload;
    }

    public int getStopTime() {
        return stopTime;
    }

    /**
     * Duration of the download step in ms.
     */
    public void setStopTime(int stopTime) {
        this.stopTime = stopTime;
    }

    public int getDownloadSamples() {
        return downloadSamples;
    }

    public void setDownloadSamples(int downloadSamples) {
        this.downloadSamples = downloadSamples;
    }

    public int getUploadSamples() {
        return uploadSamples;
    }

    public void setUploadSamples(int uploadSamples) {
        this.uploadSamples = uploadSamples;
    }

    public AverageMode getThroughputCalc() {
        return throughputCalc;
    }

    public void setThroughputCalc(AverageMode throughputCalc) {
        this.throughputCalc = throughputCalc;
    }

    public void setAverageMode(AverageMode mode) {
        this.throughputCalc = mode;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    // --- delay (HTTP) and ping (ICMP)

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public void setMinDelay(double minDelay) {
        this.minValue = minDelay;
    }

    public double getAvgValue() {
        return avgValue;
    }

    public void setAvgValue(double avgValue) {
        this.avgValue = avgValue;
    }

    public void setMeanDelay(double meanDelay) {
        this.avgValue = meanDelay;
    }

    public double getPingMs() {
        return avgValue;
    }

    public double getPing() {
        return avgValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public void setMaxDelay(double maxDelay) {
        this.maxValue = maxDelay;
    }

    public double getStddevValue() {
        return stddevValue;
    }

    public void setStddevValue(double stddevValue) {
        this.stddevValue = stddevValue;
    }

    public void setStdDeviation(int stdDeviation) {
        this.stddevValue = stdDeviation;
    }

    public double getMinAux() {
        return minAux;
    }

    public void setMinAux(double minAux) {
        this.minAux = minAux;
    }

    public void setPingMin(double pingMin) {
        this.minAux = pingMin;
    }

    public double getAvgAux() {
        return avgAux;
    }

    public void setAvgAux(double avgAux) {
        this.avgAux = avgAux;
    }

    public void setPingAvg(double pingAvg) {
        this.avgAux = pingAvg;
    }

    public double getMaxAux() {
        return maxAux;
    }

    public void setMaxAux(double maxAux) {
        this.maxAux = maxAux;
    }

    public void setPingMax(double pingMax) {
        this.maxAux = pingMax;
    }

    public double getStddevAux() {
        return stddevAux;
    }

    public void setStddevAux(double stddevAux) {
        this.stddevAux = stddevAux;
    }

    public void setPingJitter(double jitter) {
        this.stddevAux = jitter;
    }

    // --- location

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * A record without a fix keeps 0/0.
     */
    public boolean hasLocation() {
        return latitude != 0d || longitude != 0d;
    }

    // --- web step

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public int getWebsiteSize() {
        return websiteSize;
    }

    public void setWebsiteSize(int websiteSize) {
        this.websiteSize = websiteSize;
    }

    public int getWebsiteTime() {
        return websiteTime;
    }

    public void setWebsiteTime(int websiteTime) {
        this.websiteTime = websiteTime;
    }

    // --- server feedback (reference values)

    public int getFeedbackDl() {
        return feedbackDl;
    }

    public void setFeedbackDl(int feedbackDl) {
        this.feedbackDl = feedbackDl;
    }

    public void setFeedbackDownload(int feedbackDownload) {
        this.feedbackDl = feedbackDownload;
    }

    public int getSpeedReference() {
        return feedbackDl;
    }

    public int getFeedbackUl() {
        return feedbackUl;
    }

    public void setFeedbackUl(int feedbackUl) {
        this.feedbackUl = feedbackUl;
    }

    public void setFeedbackUpload(int feedbackUpload) {
        this.feedbackUl = feedbackUpload;
    }

    public int getUploadReference() {
        return feedbackUl;
    }

    public int getFeedbackPing() {
        return feedbackPing;
    }

    public void setFeedbackPing(int feedbackPing) {
        this.feedbackPing = feedbackPing;
    }

    public int getPingReference() {
        return feedbackPing;
    }

    // --- network

    /**
     * 0 mobile, 1 Wi-Fi.
     */
    public int getConnectionType() {
        return networkType;
    }

    public void setConnectionType(int connectionType) {
        this.networkType = connectionType;
    }

    public int getNetworkSubtype() {
        return networkSubtype;
    }

    public void setNetworkSubtype(int networkSubtype) {
        this.networkSubtype = networkSubtype;
    }

    public int getNetworkTypeCode() {
        return networkSubtype;
    }

    public int getNetworkCode() {
        return networkSubtype;
    }

    public int getRawNetworkType() {
        return networkSubtype;
    }

    public String getNetworkProvider() {
        return networkProvider;
    }

    public void setNetworkProvider(String networkProvider) {
        this.networkProvider = networkProvider;
    }

    public String getOperator() {
        return networkProvider;
    }

    // --- video step

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(String videoQuality) {
        this.videoQuality = videoQuality;
    }

    public String getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(String videoResolution) {
        this.videoResolution = videoResolution;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    public void setDuration(long duration) {
        this.videoLength = duration;
    }

    public long getVideoLoadTime() {
        return videoLoadTime;
    }

    public void setVideoLoadTime(long videoLoadTime) {
        this.videoLoadTime = videoLoadTime;
    }

    public void setLoadTime(long loadTime) {
        this.videoLoadTime = loadTime;
    }

    public long getVideoThroughput() {
        return videoThroughput;
    }

    public void setVideoThroughput(long videoThroughput) {
        this.videoThroughput = videoThroughput;
    }

    public void setAverageBitrate(long averageBitrate) {
        this.videoThroughput = averageBitrate;
    }

    public long getVideoData() {
        return videoData;
    }

    public void setVideoData(long videoData) {
        this.videoData = videoData;
    }

    public void setBytesTransferred(long bytes) {
        this.videoData = bytes;
    }

    public int getVideoStallCount() {
        return videoStallCount;
    }

    public void setVideoStallCount(int videoStallCount) {
        this.videoStallCount = videoStallCount;
    }

    public void setStallCount(int stallCount) {
        this.videoStallCount = stallCount;
    }

    public long getVideoStallTime() {
        return videoStallTime;
    }

    public void setVideoStallTime(long videoStallTime) {
        this.videoStallTime = videoStallTime;
    }

    public void setStallTime(long stallTime) {
        this.videoStallTime = stallTime;
    }

    public int getVideoFbStallTime() {
        return videoFbStallTime;
    }

    public void setVideoFbStallTime(int videoFbStallTime) {
        this.videoFbStallTime = videoFbStallTime;
    }

    public void setVideoLoss(int videoLoss) {
        this.videoFbStallTime = videoLoss;
    }

    public int getVideoFbLoadTime() {
        return videoFbLoadTime;
    }

    public void setVideoFbLoadTime(int videoFbLoadTime) {
        this.videoFbLoadTime = videoFbLoadTime;
    }

    public void setVideoTransferTime(long videoTransferTime) {
        this.videoFbLoadTime = (int) videoTransferTime;
    }

    public int getVideoFbThroughput() {
        return videoFbThroughput;
    }

    public void setVideoFbThroughput(int videoFbThroughput) {
        this.videoFbThroughput = videoFbThroughput;
    }

    public void setVideoSpeed(int videoSpeed) {
        this.videoFbThroughput = videoSpeed;
    }

    // --- steps run

    public int getConfig() {
        return config;
    }

    public void setConfig(int config) {
        this.config = config;
    }

    public void setDlEnabled(boolean enabled) {
        setStep(STEP_DOWNLOAD, enabled);
    }

    public void setUlEnabled(boolean enabled) {
        setStep(STEP_UPLOAD, enabled);
    }

    public void setPingEnabled(boolean enabled) {
        setStep(STEP_PING, enabled);
    }

    public void setHttpingEnabled(boolean enabled) {
        setStep(STEP_HTTPING, enabled);
    }

    public void setWebEnabled(boolean enabled) {
        setStep(STEP_WEB, enabled);
    }

    public void setVideoEnabled(boolean enabled) {
        setStep(STEP_VIDEO, enabled);
    }

    private void setStep(int bit, boolean enabled) {
        config = enabled ? (config | bit) : (config & ~bit);
    }

    // --- router (IAD) query

    public IadQueryResult getIadQueryResult() {
        return iadQueryResult;
    }

    public void setIadQueryResult(IadQueryResult iadQueryResult) {
        this.iadQueryResult = iadQueryResult;
    }

    public void setQueryResult(IadQueryResult queryResult) {
        this.iadQueryResult = queryResult;
    }

    public IadQueryResult getWifiScanResult() {
        return iadQueryResult;
    }

    // --- screen of the device the test ran on (the web step needs a usable screen)

    /** Width in dp. */
    public int getScreenWidth() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.round(metrics.widthPixels / metrics.density);
    }

    /** Height in dp. */
    public int getScreenHeight() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.round(metrics.heightPixels / metrics.density);
    }

    public int getScreenPixels() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels * metrics.heightPixels;
    }

    /** Area in dp². */
    public int getScreenArea() {
        return getScreenWidth() * getScreenHeight();
    }
}
