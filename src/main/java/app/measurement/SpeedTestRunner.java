/*
 * Runs one speed-test session as a chain of steps: gateway and router probing, download, upload,
 * ICMP and gateway pings, HTTP delay, DNS, web page load, video playback and server feedback. Each
 * start method launches a background task or probe, and the task's results come back as messages
 * to handleMessage on this runner's handler. handleMessage stores values in the shared TestResult,
 * closes the step's block in the text report, and passes every message to the registered
 * ResultListener as a status code and a Bundle. runStep picks the next enabled step or skips
 * ahead. A cancellation or the final step posts message 1, which runs finishMeasurement to attach
 * location, send the result and upload the assembled report.
 */
package app.measurement;

import android.content.Context;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import app.cellsignal.CellSignalInfo;
import app.compat.ServiceRegistry;
import app.connectivity.HttpConnectionResult;
import app.connectivity.HttpIadQuery;
import app.connectivity.IadQueryResult;
import app.connectivity.PingResult;
import app.connectivity.UpnpQuery;
import app.probe.CancellableTask;
import app.probe.DnsLookupTask;
import app.probe.PreDownloadTask;
import app.probe.HttpDownloadTask;
import app.probe.IadStatusTask;
import app.probe.PingTask;
import app.probe.ProbeRecorder;
import app.probe.SpeedtestConfigTask;
import app.probe.UpnpCommonLinkTask;
import app.probe.VideoTestTask;
import app.quality.QualityRequester;
import app.result.ResultSender;
import speedtest.TestType;
import app.results.TestResult;
import app.speedtest.DnsServer;
import app.speedtest.ServerManager;
import app.store.SpeedTestStore;
import app.wifi.WifiInfoSnapshot;
import app.calltask.MutedSource;
import app.time.TimeFormatter;
import app.cellinfo.CellIdentityWrapper;
import app.cellinfo.CellInfoSample;
import config.RemoteConfig;
import diag.report.ServerHelper;
import diag.report.UploadRequest;
import dns.ConnectionInfo;
import dns.ConnectionResultList;
import dns.DnsRequestResult;
import dns.RequestResultList;
import dns.TimingWebViewClient;
import dns.TrafficLimits;
import dns.ValueBuffer;
import dns.VendorLookup;
import json.JsonBuilder;
import location.LocationUpdater;
import media.stream.ParsedStream;
import media.stream.VideoStream;
import monitoring.log.SpeedTestLog;
import netinfo.GeoLocator;
import netinfo.NetworkUtils;
import netinfo.StorageInfo;
import app.monitor.events.SignalListener;
import app.monitor.events.SpeedometerTracker;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.MonitoringReportBuilder;
import com.tm.monitoring.MonitoringReportBuilder.EnvPhase;
import com.tm.monitoring.SdkVersionTracker;
import com.tm.monitoring.RoMonitor;
import com.tm.monitoring.TrafficBytesCache;
import com.tm.util.NetworkTechnologyCalculator;
import speedtest.AverageMode;
import speedtest.SpeedTestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the steps of a speed test measurement: pings, download, upload, DNS,
 * website and video tests, and collects the report.
 *
 */
public final class SpeedTestRunner implements Handler.Callback, SignalListener, QualityRequester.ResultListener {

    /**
     * Version numbers written as v{...} at the top of report blocks. SPEEDTEST_VERSION goes into
     * SpeedTestDL and SpeedTestUL, DELAY into PingHTTP, MONITOR into WebDownload and CONFIG into
     * the SpeedTestConfig JSON. PING_VERSION goes into both PingICMP and PingGW.
     */
    private static final int SPEEDTEST_VERSION = 4;
    private static final int SPEEDTEST_DELAY_VERSION = 3;
    private static final int SPEEDTEST_MONITOR_VERSION = 1;
    private static final int SPEEDTEST_CONFIG_VERSION = 2;
    private static final int PING_VERSION = 5;
    /**
     * The code is the JSON key that handleFeedback reads from each feedback item.
     * finishDownloadTest sets WIFI or MOBILE only when a TestResult exists, and every other path
     * leaves UNKNOWN with its empty key.
     */
    private static enum NetworkType {
        MOBILE("m"), WIFI("w"), UNKNOWN("");

        final String code;

        NetworkType(String code) {
            this.code = code;
        }
    };

    /**
     * Limit in milliseconds. A ping or HTTP delay run whose minimum reaches 30000 is still written
     * to the report, but its values are not copied into the TestResult.
     */
    private static final double MAX_DELAY = 30000;

    private final Context context;
    private final SpeedTestConfig testConfig;

    /**
     * Every task result arrives as a message on this handler. handleMessage both advances the
     * session and forwards the message to the listener.
     */
    private final Handler handler;

    /**
     * Created lazily by getOrCreateResult. While it is null, most finish methods skip their
     * TestResult updates and their detailed report entries.
     */
    private TestResult result;

    /**
     * The single background probe currently running. Each start method overwrites both fields, and
     * cancel interrupts them.
     */
    private CancellableTask task;
    private Thread worker;

    private String startTimeText;
    private ProbeRecorder downloadTest;
    private ProbeRecorder uploadTest;

    /**
     * pingSamples is filled by HttpDownloadTask and read by message 312. httpRequests is filled by
     * DnsLookupTask and read by message 802.
     */
    private final ConnectionResultList pingSamples = new ConnectionResultList();
    private final RequestResultList httpRequests = new RequestResultList();

    private final ServerManager serverProvider;
    private final TrafficLimits dataLimit;

    /**
     * Buffer for the block of the step in progress. A start method clears it and opens a name{
     * block, and the matching finish method closes the block and copies it into fullResult.
     */
    private final StringBuilder resultBuilder = new StringBuilder(8 * 1024);
    /**
     * Report for the whole session. resetState and finishMeasurement clear it, and
     * buildResultString places monitor data and log entries in front of it.
     */
    private final StringBuilder fullResult = new StringBuilder();

    /**
     * Set by cancel and by sendCancelState(true). While it is set, finish methods write error code
     * 500 and skip storing measured values.
     */
    private boolean cancelled;



    private long startTime;

    /**
     * Written by notifyStateChanged. Message 2 reports it as CANCEL_REASON unless it is NONE.
     */
    private SpeedTestListener.CancelReason cancelReason = SpeedTestListener.CancelReason.NONE;

    private ResultListener listener;

    private LocationUpdater locationTracker;
    private CellSignalInfo signalInfo;

    private JSONObject responseJson;

    private long testStartTime;

    private NetworkType networkType = NetworkType.UNKNOWN;

    private int feedbackUpload;
    private int feedbackDownload;
    private int downloadResult = -1;
    private int uploadResult = -1;

    /**
     * errorCode holds the current step's error, taken from a probe or from messages 501 to 509,
     * and is reset between steps. delayErrorCode and pingErrorCode keep the HTTP delay and ICMP
     * ping errors, so finishMeasurement can still force the upload for them.
     */
    private int errorCode;
    private int delayErrorCode;
    private int pingErrorCode;

    /**
     * -1 means not measured. Step start methods and resetState set these to 0 before measuring.
     */
    private double pingMin = -1;
    private double pingMax = -1;
    private double pingAvg = -1;
    private double pingJitter;
    private final double pingTimeoutMs = 30 * 1000d;

    private double meanDelay = -1;
    private double minDelay = -1;
    private double maxDelay = -1;
    /**
     * Mean of the three smallest delays when exactly five HTTP delay samples exist. It stays 0 for
     * any other sample count.
     */
    private double trimmedDelay;
    String errorMessage;

    /**
     * Web load time in ms, from the first 402 timestamp to the 403 stop timestamp.
     */
    private int downloadDuration = -1;
    /**
     * sampleCount counts the filled ValueBuffer slots. packetCount counts stop events, so message
     * 403 is acted on only once per web test.
     */
    private int sampleCount;
    private int packetCount = 0;

    /**
     * Probe results in the probe's own units: the plain average and the 50th and 60th percentile
     * values. -1 means the probe has not finished.
     */
    private int downloadAvg = -1;
    private int downloadB50 = -1;
    private int downloadB60 = -1;

    private int uploadAvg = -1;
    private int uploadB50 = -1;
    private int uploadB60 = -1;

    /**
     * Timestamp buffers for the web test. Case 402 only ever fills slot 0.
     */
    private final ValueBuffer[] measurements;

    /**
     * startWebDownload stores baseline counter readings here. stopDownloadTiming replaces each
     * with the difference since that baseline.
     */
    private long totalRxBytes;
    private long totalTxBytes;
    private long mobileRxBytes;
    private long mobileTxBytes;
    private long uidRxBytes;
    private long uidTxBytes;
    /**
     * Uid of this app, used to read per-app traffic from TrafficBytesCache.
     */
    private final int appUid;

    /**
     * Extra log whose entries are serialized into the uploaded report, but only when hasEntries is
     * true.
     */
    private final SpeedTestLog reportSink;
    private final SpeedTestStore usageStats = SpeedTestStore.INSTANCE;

    /**
     * Router detection state. routerInfo is the Wi-Fi snapshot taken at detection, routerType is
     * the vendor cached for its BSSID, and routerResult is the parsed router reply.
     */
    private IadQueryResult routerResult;
    private WifiInfoSnapshot routerInfo = null;
    private VendorLookup.Vendor routerType = VendorLookup.Vendor.UNKNOWN;
    /**
     * Speedometer registry of the activity monitor. runStep(0) adds this runner and runStep(11)
     * removes it.
     */
    private final SpeedometerTracker monitorRegistry;
    private VideoTestTask videoTest = null;
    private MediaPlayer mediaPlayer;
    /**
     * Public switch. When it is false, finishMeasurement does not hand the TestResult to
     * ResultSender, but the diagnostic report upload still goes out.
     */
    public boolean uploadEnabled = true;
    /**
     * Connection snapshots taken at session start and before each enabled step. finishMeasurement
     * lets NetworkTechnologyCalculator pick one for the result.
     */
    private List networkInfoList = new ArrayList();

    /**
     * new Handler(this) binds to the Looper of the calling thread. The runner must therefore be
     * built on a thread that has a Looper, and handleMessage then runs on that thread.
     */
    private SpeedTestRunner(Context context, SpeedTestConfig testConfig, SpeedTestLog reportSink) {
        this.context = context;
        this.testConfig = testConfig;
        this.dataLimit = new TrafficLimits(testConfig);
        this.handler = new Handler(this);
        this.serverProvider = new ServerManager(testConfig);
        this.measurements = new ValueBuffer[128];
        this.appUid = context.getApplicationInfo().uid;
        this.reportSink = reportSink;
        this.monitorRegistry = RoMonitor.getInstance().getActivityMonitor().getSpeedometer();
    }

    /**
     * Starts the web page load step and opens a WebDownload block that stopDownloadTiming closes
     * later. Without a TestResult nothing is written and no baseline is taken.
     */
    private void startWebDownload() {
        sampleCount = 0;
        packetCount = 0;
        Arrays.fill(measurements, null);
        startTime = StorageInfo.getCurrentTimeMillis();
        resultBuilder.setLength(0);
        if (result != null) {
            resultBuilder.append("WebDownload{");
            resultBuilder.append("v{").append(SPEEDTEST_MONITOR_VERSION).append("}");
            resultBuilder.append("dt{").append(TimeFormatter.formatTime(startTime))
                .append("}");
            appendMonitorInfo(MonitoringReportBuilder.EnvPhase.PRE);
            // When the screen check fails, the block is closed at once with skipped{true} and
            // stored. The load counters and server URL are then left untouched.
            boolean invalid = !isResultValid();
            resultBuilder.append("skipped{").append(invalid).append("}");
            if (invalid) {
                resultBuilder.append("}");
                fullResult.append(resultBuilder.toString());

                return;
            }
            // Baseline traffic readings; stopDownloadTiming subtracts them after the page has
            // loaded.
            long ts = StorageInfo.getCurrentTimeMillis();
            uidRxBytes = TrafficBytesCache.getRxBytesAt(appUid, ts);
            uidTxBytes = TrafficBytesCache.getTxBytesAt(appUid, ts);
            mobileRxBytes = TrafficStats.getMobileRxBytes();
            mobileTxBytes = TrafficStats.getMobileTxBytes();
            totalRxBytes = TrafficStats.getTotalRxBytes();
            totalTxBytes = TrafficStats.getTotalTxBytes();

            // Cached so that getServerUrl returns the same server the web view is measuring.
            String serverUrl = serverProvider.getWebsiteServer().getBaseUrl();
            this.serverUrl = serverUrl;

            result.setServerUrl(serverUrl);
        }
    }

    /**
     * Set only by startWebDownload; getServerUrl falls back to the server list while it is empty.
     */
    private String serverUrl;

    /**
     * Handles the first web stop event. It writes the stop timestamp into the last slot of the
     * average values, and the duration is that stop minus the first instant value. For example,
     * first timestamp 1000 and stop 4500 give 3500 ms. The method then turns the traffic baselines
     * into deltas and closes the WebDownload block. It returns the duration, which is still the
     * earlier value when no timestamps were recorded.
     */
    private int stopDownloadTiming(long timestamp) {
        // Incremented before anything else, so case 403 ignores every later stop event of this
        // test.
        packetCount++;

        if (sampleCount > 0) {
            ValueBuffer buf = measurements[0];
            if (buf.getCount() > 0) {
                buf.getAverageValues()[buf.getCount() - 1] = timestamp;
                downloadDuration = (int) (buf.getAverageValues()[buf.getCount() - 1]
                        - buf.getInstantValues()[0]);

                if (result != null) {
                    result.setStopTime(downloadDuration);
                    long ts = StorageInfo.getCurrentTimeMillis();
                    uidRxBytes = TrafficBytesCache.getRxBytesAt(appUid, ts) - uidRxBytes;
                    uidTxBytes = TrafficBytesCache.getTxBytesAt(appUid, ts) - uidTxBytes;
                    mobileRxBytes = TrafficStats.getMobileRxBytes() - mobileRxBytes;
                    mobileTxBytes = TrafficStats.getMobileTxBytes() - mobileTxBytes;
                    totalRxBytes = TrafficStats.getTotalRxBytes() - totalRxBytes;
                    totalTxBytes = TrafficStats.getTotalTxBytes() - totalTxBytes;

                    // Data volume is in KiB: mobile received bytes on a cellular connection, total
                    // received bytes otherwise. For example, 2097152 bytes are stored as 2048.
                    if (NetworkUtils.isCellularNetwork(false)) {
                        result.setDataVolume((int) (mobileRxBytes / 1024));
                    } else {
                        result.setDataVolume((int) (totalRxBytes / 1024));
                    }

                    resultBuilder.append("urld{");
                    resultBuilder.append("c{").append(buf.getCount()).append("}");
                    // One entry per recorded timestamp, holding the server URL and the offset in
                    // ms from startTime.
                    for (int i = 0; i < buf.getCount(); ++i) {
                        resultBuilder.append("u").append(i).append("{")
                                .append(result.getServerUrl()).append("#")
                                .append((int) (buf.getInstantValues()[i] - startTime)).append("}");
                    }
                    resultBuilder.append("}");
                    resultBuilder.append("stopt{").append(downloadDuration).append("}");
                    resultBuilder.append("rxUid{").append(uidRxBytes).append("}");
                    resultBuilder.append("txUid{").append(uidTxBytes).append("}");
                    resultBuilder.append("rxM{").append(mobileRxBytes).append("}");
                    resultBuilder.append("txM{").append(mobileTxBytes).append("}");
                    resultBuilder.append("rxW{").append(totalRxBytes).append("}");
                    resultBuilder.append("txW{").append(totalTxBytes).append("}");
                }
            }
        }
        // The block is closed even when no timestamps arrived, so fullResult stays well nested.
        appendMonitorInfo(MonitoringReportBuilder.EnvPhase.POST);
        appendErrorInfo();
        resultBuilder.append("}");
        fullResult.append(resultBuilder.toString());

        return downloadDuration;
    }

    /**
     * Runs SpeedtestConfigTask on a worker thread when request mapping is enabled; the task
     * reports back through the handler.
     */
    private void startTimerThread() {
    	task = new SpeedtestConfigTask(handler);
    	worker = new Thread(task);
    	worker.start();
    }

    /**
     * Returns a clone of the remote speed-test configuration, so changes to the copy do not touch
     * the shared one. It falls back to a default SpeedTestConfig when the monitor, its config or
     * the speed-test section is missing, or when cloning throws.
     */
    public static SpeedTestConfig copyConfig() {
        SpeedTestConfig result = null;

        if ((RoMonitor.getInstance() != null)
                && (RoMonitor.getConfig() != null)
                && (RoMonitor.getConfig().getSpeedTestConfig() != null)) {
            try {
                result = RoMonitor.getConfig().getSpeedTestConfig().clone();
            } catch (Exception speedTestConfig) {
                RoMonitor.logException(speedTestConfig);
            }
        }
        if (result == null) {
            result = new SpeedTestConfig();
        }

        return result;
    }

    /**
     * Evaluates the TCP handshake delays collected by HttpDownloadTask and closes the PingHTTP
     * block. The mean is truncated to an integer. For delays 10, 20, 30, 40 and 50 the mean is 30,
     * the squared deviations add up to 1000, and the standard deviation is sqrt(200), about 14.14.
     * Values are stored only when the run was not cancelled and no sample reported an error. The
     * truncated mean is returned as a double.
     */
    private double analyzeDelaySamples(ConnectionResultList resultList) {
        double result = 0;
        double sumQuadrat = 0;
        double delaySum = 0;
        double delaySumWithoutMinimumAndMaximum = 0;
        double standardDerivation = 0;
        double min = 0;
        double max = 0;

        List results = resultList.getResults();
        int size = results.size();
        int[] delays = new int[size];
        int[] dataVolumes = new int[size];

        for (int i = 0; i < size; i++) {
            HttpConnectionResult connResult = (HttpConnectionResult) results.get(i);
            int delay = connResult.getTcpHandshakeDuration();

            // min is seeded from the first delay.
            if (i == 0) {
                min = delay;
            }
            min = Math.min(delay, min);
            // max starts at 0, so it is correct for non-negative delays.
            max = Math.max(delay, max);
            int error = connResult.getErrorCode();
            // When several samples fail, the last failing sample's code and message are kept.
            if (error > 0) {
                errorCode = connResult.getErrorCode();
                errorMessage = connResult.getErrorMessage();
            }

            delays[i] = delay;
            // The payload size is the Content-Length when it is positive; otherwise it is the
            // received bytes minus the header length.
            dataVolumes[i] = connResult.getContentLength() > 0 ?
                    connResult.getContentLength()
                        : connResult.getByteCount() - connResult.getHeaderLength();
            delaySum += delay;
        }
        if (size > 0) {
            result = (int) (delaySum / size);

            for (int i = 0; i < size; i++) {
                int delay = delays[i];
                sumQuadrat += (delay - result) * (delay - result);
            }
            standardDerivation = Math.sqrt(sumQuadrat / size);
            // With exactly five samples, the two largest (tmp[3] and tmp[4]) are removed from the
            // sum, and the remaining three are averaged. For 10, 20, 30, 40 and 50 this gives (150
            // - 40 - 50) / 3 = 20.
            if (size == 5) {
                int tmp[] = new int[size];
                System.arraycopy(delays, 0, tmp, 0, size);
                Arrays.sort(tmp);

                delaySumWithoutMinimumAndMaximum = (int) ((delaySum - tmp[3] - tmp[4]) / 3);
            }
        }
        // Copied here because errorCode is reset further down, before finishMeasurement reads the
        // error state.
        delayErrorCode = errorCode;
        if (!cancelled && (errorCode == 0)) {
            appendMonitorInfo(MonitoringReportBuilder.EnvPhase.POST);

            resultBuilder.append("delay{");
            for (int i = 0; i < size; i++) {
                resultBuilder.append(delays[i]);

                resultBuilder.append("#");
            }
            if (size > 0) {
                resultBuilder.append(result);

                resultBuilder.append("#");
                // Locale.US keeps a dot as the decimal separator whatever the device locale is.
                resultBuilder.append(String.format(Locale.US, "%.2f", standardDerivation));
            }
            resultBuilder.append("}");

            if (size > 0) {
                resultBuilder.append("len{");
                for (int i = 0; i < size; i++) {
                    resultBuilder.append(dataVolumes[i]);
                    resultBuilder.append("#");
                }
                resultBuilder.append("}");
            }
            for (int i = 0; i < size; i++) {
                resultBuilder.append("conn{");
                HttpConnectionResult connResult = (HttpConnectionResult) results.get(i);
                resultBuilder.append(connResult.getTDUMessage());

                resultBuilder.append("}");
            }
            meanDelay = result;
            minDelay = min;
            maxDelay = max;
            int standardDeviation = (int) standardDerivation;
            trimmedDelay = (int) delaySumWithoutMinimumAndMaximum;
            // Only runs whose minimum is below 30000 ms reach the TestResult; the report keeps the
            // raw values either way.
            if ((this.result != null) && (min < MAX_DELAY)) {
                this.result.setMeanDelay(meanDelay);
                this.result.setMinDelay(minDelay);
                this.result.setMaxDelay(maxDelay);
                this.result.setStdDeviation(standardDeviation);
            }
        }
        appendErrorInfo();
        // Cleared so the next step starts without this step's error.
        errorCode = 0;
        errorMessage = "";
        resultBuilder.append("}");
        fullResult.append(resultBuilder.toString());
        // A cancelled run is ended with reason NONE through message 1.
        if (cancelled) {
            sendCancelState(false);
        }

        return result;
    }

    /**
     * Starts the HTTP delay step: resets the delay values, opens the PingHTTP block and runs
     * HttpDownloadTask against the HTTP ping server. The task fills pingSamples, and message 312
     * evaluates them.
     */
    private void startPingHttp() {
        meanDelay = 0;
        minDelay = 0;
        maxDelay = 0;
        trimmedDelay = 0;
        delayErrorCode = 0;
        pingErrorCode = 0;
        sampleCount = 0;

        Arrays.fill(measurements, null);
        String url = serverProvider.getHttpPingServer().getBaseUrl();
        task = new HttpDownloadTask(handler, pingSamples, url,
                testConfig.getPingHttpCount(), testConfig.getPingHttpTimeout());
        worker = new Thread(task);
        startTime = StorageInfo.getCurrentTimeMillis();
        resultBuilder.setLength(0);
        resultBuilder.append("PingHTTP{");
        resultBuilder.append("v{").append(SPEEDTEST_DELAY_VERSION).append("}");
        resultBuilder.append("url{").append(url).append("}");
        resultBuilder.append("dt{").append(TimeFormatter.formatTime(startTime)).append("}");
        appendMonitorInfo(MonitoringReportBuilder.EnvPhase.PRE);
        worker.start();
    }

    /**
     * Sets up a started session. It stamps the start time on the TestResult, derives the request
     * id from that time, updates the daily counters and, for automatic tests, switches GPS
     * tracking on or off according to the remote permissions. Message 0 then reaches the listener
     * through the default case.
     */
    private void beginMeasurement() {
        testStartTime = StorageInfo.getCurrentTimeMillis();
        getOrCreateResult().setStartTime(testStartTime);
        result.setAverageMode(AverageMode.fromCode(testConfig.getTputMethod()));

        startTimeText = RequestIdFactory.generateId(testStartTime);

        updateNetworkCounters();

        RemoteConfig remoteConfig = RoMonitor.getPermissions();
        // GPS updates are requested only for automatic tests that the remote config allows.
        // Otherwise any earlier tracker is stopped and dropped, so getLocation falls back to the
        // monitor's location.
        if (testConfig.getTestType() == TestType.AUTOMATIC) {
            if (remoteConfig.isLocationGps()) {
                if (locationTracker == null) {
                    locationTracker = new LocationUpdater();
                }
                locationTracker.requestProvider("gps");
            } else {
                if (locationTracker != null) {
                    locationTracker.removeUpdates();
                }
                locationTracker = null;
            }
            ServiceRegistry.getSignalProvider().clearCellInfo();
        }
        if (remoteConfig.isUnusedFlag()) {
            RoMonitor.getInstance().scheduleDelayed(remoteConfig.getSpeedtestMode());
        }
        // resetState clears fullResult and pending messages first, so the SpeedTestConfig JSON
        // becomes the first block of the report.
        resetState();
        appendSpeedTestConfig();

        handler.sendEmptyMessage(0);
    }

    /**
     * Gate for the web test. It passes when web is forced; otherwise it needs a TestResult whose
     * screen is at least 200 wide and 100 high, with pixels of at least 153600 (240*640) and an
     * area of at least 76800 (320*240).
     */
    private boolean isResultValid() {
        if (testConfig.isForcedWeb()) {
            return true;
        } else if (result == null) {
            return false;
        } else if ((result.getScreenWidth() < 200) || (result.getScreenHeight() < 100)
                || (result.getScreenPixels() < 240 * 640) || (result.getScreenArea() < 320 * 240)) {
            return false;
        }
        return true;
    }

    /**
     * Starts the download step. It resets the session's result fields, opens the SpeedTestDL block
     * and starts the download probe against the downlink server with the download byte limit.
     */
    private void startDownloadTest() {
        cancelled = false;
        downloadResult = 0;
        uploadResult = 0;
        pingMin = 0;
        pingMax = 0;
        pingAvg = 0;
        meanDelay = 0;
        minDelay = 0;
        maxDelay = 0;
        downloadDuration = 0;
        networkType = NetworkType.UNKNOWN;
        downloadB50 = downloadAvg = uploadB50 = uploadAvg = -1;
        sampleCount = 0;
        errorCode = 0;
        responseJson = new JSONObject();
        Arrays.fill(measurements, null);
        resultBuilder.setLength(0);
        resultBuilder.append("SpeedTestDL{");
        resultBuilder.append("v{").append(SPEEDTEST_VERSION).append("}");
        resultBuilder.append("tputcalc{").append(testConfig.getTputMethod()).append("}");
        startTime = StorageInfo.getCurrentTimeMillis();
        // The recorder is created once per runner and then reused. Its stream count, averaging
        // mode and timeout therefore come from the config in force at first use.
        if (downloadTest == null) {
            downloadTest = new ProbeRecorder(handler, testConfig.getDlStreams(),
                                                AverageMode.fromCode(testConfig.getTputMethod()),
                                                true,
                                                testConfig.getDlTimeoutMs());
        }
        // INIT and PRE environment reports are written in this order before the transfer starts.
        appendMonitorInfo(MonitoringReportBuilder.EnvPhase.INIT);
        appendMonitorInfo(MonitoringReportBuilder.EnvPhase.PRE);
        downloadTest.start(serverProvider.getDownlinkServer(), dataLimit.getDownloadLimit());
    }

    /**
     * Collects the download probe's results, stores them in the TestResult and usage stats, closes
     * the SpeedTestDL block and returns the main result. An error with skip enabled ends the
     * session with CANCELED_ERROR; a cancelled run ends it with NONE.
     */
    private int finishDownloadTest() {
        downloadResult = downloadTest.getResult();
        downloadAvg = downloadTest.getAverage();
        downloadB50 = downloadTest.getPercentile50();
        downloadB60 = downloadTest.getPercentile60();
        int samples = downloadTest.getSampleCount();
        errorCode = downloadTest.getErrorCode();
        errorMessage = downloadTest.getErrorMessage();

        if (this.result != null) {
            this.result.setDownloadResult(downloadResult);
            this.result.setDownloadSamples(samples);
            usageStats.setLastMeasuredDownlinkSpeed(downloadResult);
            usageStats.setLastMeasuredDownlinkSpeedTs(this.result.getTimestamp());
            // Records the connection kind that handleFeedback later uses as its lookup key.
            networkType = !NetworkUtils.isCellularNetwork(false) ? NetworkType.WIFI : NetworkType.MOBILE;

            appendMonitorInfo(MonitoringReportBuilder.EnvPhase.POST);
            resultBuilder.append("maxDurationSec{")
                    .append(downloadTest.getMaxDurationSec())
                    .append("}");
            resultBuilder.append("maxDataVolumeMB{")
                    .append(downloadTest.getMaxDataVolumeMb())
                    .append("}");
            resultBuilder.append("url{").append(downloadTest.getUrl()).append("}");
            appendIrqs(resultBuilder, downloadTest.getIrqs());
            resultBuilder.append(downloadTest.getDetails());
            resultBuilder.append("clientResultMain{").append(downloadResult).append("}");
            resultBuilder.append("clientResultAvg{").append(downloadAvg).append("}");
            resultBuilder.append("clientResultB50{").append(downloadB50).append("}");
            resultBuilder.append("clientResultB60{").append(downloadB60).append("}");
            downloadTest.appendTo(resultBuilder);
            appendErrorInfo();
        }
        resultBuilder.append("}");
        fullResult.append(resultBuilder.toString());

        boolean error = errorCode > 0;
        // Ending the session here posts message 1. The step reply itself is still reported to the
        // listener.
        if ((error && testConfig.isSkip()) || cancelled) {
            sendCancelState(error);
        }

        return downloadResult;
    }

    /**
     * Upload counterpart of startDownloadTest. It uses the uplink server and the upload byte
     * limit, and its recorder is also created once and reused.
     */
    private void startUploadTest() {
        uploadResult = 0;
        sampleCount = 0;
        Arrays.fill(measurements, null);
        resultBuilder.setLength(0);
        resultBuilder.append("SpeedTestUL{");
        resultBuilder.append("v{").append(SPEEDTEST_VERSION).append("}");
        resultBuilder.append("tputcalc{").append(testConfig.getTputMethod()).append("}");
        startTime = StorageInfo.getCurrentTimeMillis();
        if (uploadTest == null) {
            uploadTest = new ProbeRecorder(handler, testConfig.getUlStreams(),
                                                AverageMode.fromCode(testConfig.getTputMethod()),
                                                false,
                                                testConfig.getUlTimeoutMs());
        }
        appendMonitorInfo(MonitoringReportBuilder.EnvPhase.INIT);
        appendMonitorInfo(MonitoringReportBuilder.EnvPhase.PRE);
        uploadTest.startUpload(serverProvider.getUplinkServer(), dataLimit.getUploadLimit());
    }

    /**
     * Upload counterpart of finishDownloadTest, without the usage-stat, network-type and limit
     * entries. The same skip-or-cancel rule ends the session.
     */
    private int finishUploadTest() {
        uploadResult = uploadTest.getResult();
        uploadAvg = uploadTest.getAverage();
        uploadB50 = uploadTest.getPercentile50();
        uploadB60 = uploadTest.getPercentile60();
        int samples = uploadTest.getSampleCount();
        errorCode = uploadTest.getErrorCode();
        errorMessage = uploadTest.getErrorMessage();

        if (this.result != null) {
            this.result.setUploadResult(uploadResult);
            this.result.setUploadSamples(samples);

            appendMonitorInfo(MonitoringReportBuilder.EnvPhase.POST);
            resultBuilder.append("url{").append(uploadTest.getUrl()).append("}");
            appendIrqs(resultBuilder, uploadTest.getIrqs());
            resultBuilder.append(uploadTest.getDetails());
            resultBuilder.append("clientResultMain{").append(uploadResult).append("}");
            resultBuilder.append("clientResultAvg{").append(uploadAvg).append("}");
            resultBuilder.append("clientResultB50{").append(uploadB50).append("}");
            resultBuilder.append("clientResultB60{").append(uploadB60).append("}");
            uploadTest.appendTo(resultBuilder);
            appendErrorInfo();
        }
        resultBuilder.append("}");
        fullResult.append(resultBuilder.toString());

        boolean error = errorCode > 0;
        if ((error && testConfig.isSkip()) || cancelled) {
            sendCancelState(error);
        }

        return uploadResult;
    }

    /**
     * Builds the text uploaded by finishMeasurement. When the config is a MutedSource, task
     * scheduler data is first added to fullResult. The result then starts with the monitor's
     * upload info, followed by the log JSON when it has entries, and ends with fullResult.
     */
    private String buildResultString() {
        if (testConfig instanceof MutedSource) {
            MonitorManager monitor = RoMonitor.getMonitorManager();
            if (monitor != null) {
                monitor.getTaskScheduler().appendTo(fullResult);
            }
        }

        StringBuilder report = new StringBuilder(50000);
        MonitorManager monitorManager = RoMonitor.getMonitorManager();
        if (monitorManager != null) {
            monitorManager.appendUploadInfo(report);
        }
        if (reportSink.hasEntries()) {
            JsonBuilder message = new JsonBuilder();
            reportSink.serialize(message);
            report.append(message.toString());
        }
        return report.append(fullResult).toString();
    }

    /**
     * Pings the default gateway with PingTask. Its result also arrives as message 304 and is told
     * apart from the ICMP ping by its URL.
     */
    private void startPingGateway() {
        String url = NetworkUtils.getDefaultGatewayAddress();

        String newApiGateway = "";
        // From API level 31 on, the gateway is also read from the route table and written to the
        // report alongside it; on older versions that entry stays empty.
        if (ServiceRegistry.isSdkAtLeast(31)) {
            newApiGateway = NetworkUtils.getGatewayFromRoutes();
        }

        task = new PingTask(handler, url, testConfig);
        worker = new Thread(task);
        startTime = StorageInfo.getCurrentTimeMillis();
        resultBuilder.setLength(0);
        resultBuilder.append("PingGW{");
        resultBuilder.append("v{").append(PING_VERSION).append("}");
        resultBuilder.append("url{").append(url).append("}");
        resultBuilder.append("gatewayNewAPI{").append(newApiGateway).append("}");
        resultBuilder.append("cmd{").append(((PingTask) task).joinArgs()).append("}");
        resultBuilder.append("dt{").append(TimeFormatter.formatTime(startTime)).append("}");
        appendMonitorInfo(MonitoringReportBuilder.EnvPhase.PRE);
        worker.start();
    }

    /**
     * Starts the ICMP ping step against the ICMP ping server. It is triggered by runStep(4) or
     * message 301, and its PingResult returns as message 304.
     */
    private void startPingIcmp() {
        resultBuilder.setLength(0);
        pingMin = 0;
        pingMax = 0;
        pingAvg = 0;
        pingJitter = 0;
        sampleCount = 0;
        Arrays.fill(measurements, null);
        String url = serverProvider.getIcmpPingServer().getBaseUrl();

        task = new PingTask(handler, url, testConfig);
        worker = new Thread(task);
        startTime = StorageInfo.getCurrentTimeMillis();
        resultBuilder.setLength(0);
        resultBuilder.append("PingICMP{");
        resultBuilder.append("v{").append(PING_VERSION).append("}");
        resultBuilder.append("url{").append(url).append("}");
        resultBuilder.append("cmd{").append(((PingTask) task).joinArgs()).append("}");
        resultBuilder.append("dt{").append(TimeFormatter.formatTime(startTime)).append("}");
        appendMonitorInfo(MonitoringReportBuilder.EnvPhase.PRE);
        worker.start();
    }

    /**
     * Stores an ICMP ping result. The error and message are always taken, but values are kept only
     * when the run was not cancelled and had no error. pingJitter receives the average of the
     * fastest pings, truncated, even when the min-time check keeps the other values out of the
     * TestResult. The PingICMP block is then closed.
     */
    private void handlePingResult(PingResult result) {
        pingErrorCode = result.getError();
        errorMessage = result.getErrorMsg();

        if (!cancelled && (pingErrorCode == 0)) {
            if ((this.result != null) && (result.getMinTime() < MAX_DELAY)) {
                pingMin = result.getMinTime();
                pingAvg = result.getAverageTime();
                pingMax = result.getMaxTime();
                double jitter = result.getStandardDeviation();

                this.result.setPingMax(pingMax);
                this.result.setPingMin(pingMin);
                this.result.setPingAvg(pingAvg);
                this.result.setPingJitter(jitter);
            }
            pingJitter = (int) result.getAverageOfFastest();
        }
        appendPingResult(result);
    }

    /**
     * Processes the router's HTTP status reply. A non-empty reply is stored Base64-encoded in an
     * IADHttp block of fullResult. The Base64 alphabet has no braces, so the raw text cannot break
     * the block nesting, and NO_WRAP keeps it on one line. A vendor not seen before is cached as
     * EASYBOX when parsing succeeds and NOT_SUPPORTED when it fails. A NOT_SUPPORTED BSSID matches
     * neither detection condition afterwards, so it is not probed again.
     */
    private void handleEasyBoxResponse(String result) {
        if ((result != null) && (result.length() > 0)) {
            String encoded = Base64.encodeToString(result.getBytes(), Base64.NO_WRAP);
            fullResult.append("IADHttp{")
                    .append(encoded)
                    .append("}");
        }
        routerResult = new HttpIadQuery(routerInfo);
        boolean supported = routerResult.parse(result);
        if ((this.result != null) && supported) {
            this.result.setQueryResult(routerResult);
        }
        if (routerInfo != null) {
            if (supported && (routerType == VendorLookup.Vendor.UNKNOWN)) {
                VendorLookup.getInstance().registerMac(routerInfo.getBssid(), VendorLookup.Vendor.EASYBOX);
            } else {
                if (!supported && (routerType == VendorLookup.Vendor.UNKNOWN)) {
                    VendorLookup.getInstance().registerMac(routerInfo.getBssid(),
                            VendorLookup.Vendor.NOT_SUPPORTED);
                }
            }
        }
    }

    /**
     * Step 1. On Wi-Fi it runs PreDownloadTask against the selected server. Otherwise it posts 320
     * with no payload, which the listener receives with status 0.
     */
    private void startGatewayTest() {
        getOrCreateResult().setStartTime(testStartTime);

        if (NetworkUtils.isWifiConnected()) {
            String serverHost = serverProvider.getSelectedServer().getBaseUrl();

            task = new PreDownloadTask(handler, serverHost);
            worker = new Thread(task);
            worker.start();
        } else {
            handler.obtainMessage(320, null).sendToTarget();
        }
    }

    /**
     * Processes the UPnP reply in the same way as handleEasyBoxResponse, in a UPnP block. Only
     * success is cached, as FRITZBOX; a failure leaves the vendor UNKNOWN, so case 99 can still
     * try the HTTP status probe.
     */
    private void handleFritzBoxResponse(String result) {
        if ((result != null) && (result.length() > 0)) {
            String encoded = Base64.encodeToString(result.getBytes(), Base64.NO_WRAP);
            fullResult.append("UPnP{")
                    .append(encoded)
                    .append("}");
        }
        routerResult = new UpnpQuery(routerInfo);
        boolean supported = routerResult.parse(result);
        if ((this.result != null) && supported) {
            this.result.setQueryResult(routerResult);
        }
        if ((routerInfo != null) && (supported && (routerType == VendorLookup.Vendor.UNKNOWN))) {
            VendorLookup.getInstance().registerMac(routerInfo.getBssid(), VendorLookup.Vendor.FRITZBOX);
        }
    }

    /**
     * Starts IadStatusTask against the default gateway when the current BSSID is cached as
     * EASYBOX, or when it is unknown and isIadTae is enabled. It returns true only when that task
     * was started. Without Wi-Fi connection info it returns false.
     */
    private boolean tryEasyBoxDetection() {
        WifiInfoSnapshot snapshot = ServiceRegistry.getDataUsageProvider().getConnectionInfo();
        routerInfo = snapshot;
        if (snapshot != null) {
            routerType = VendorLookup.getInstance().lookupVendor(routerInfo.getBssid());
            if (((routerType == VendorLookup.Vendor.UNKNOWN) && testConfig.isIadTae())
                    || (routerType == VendorLookup.Vendor.EASYBOX)) {
                String url = NetworkUtils.getDefaultGatewayAddress();
                task = new IadStatusTask(handler, url);
                worker = new Thread(task);
                worker.start();

                return true;
            }
        }

        return false;
    }

    /**
     * Appends the environment JSON for the given phase to the current block. For PRE and POST it
     * also sends the signal level to the listener.
     */
    private void appendMonitorInfo(MonitoringReportBuilder.EnvPhase phase) {
        JsonBuilder mInfo = buildMonitorInfo(phase);
        resultBuilder.append(mInfo.toString());

        sendStatusMessage(phase);
    }

    /**
     * UPnP counterpart of tryEasyBoxDetection. It runs UpnpCommonLinkTask when the BSSID is cached
     * as FRITZBOX, or when it is unknown and isIadTae is enabled.
     */
    private boolean tryFritzBoxDetection() {
        WifiInfoSnapshot snapshot = ServiceRegistry.getDataUsageProvider().getConnectionInfo();
        routerInfo = snapshot;
        if (snapshot != null) {
            routerType = VendorLookup.getInstance().lookupVendor(routerInfo.getBssid());
            if (((routerType == VendorLookup.Vendor.UNKNOWN) && testConfig.isIadTae())
                    || (routerType == VendorLookup.Vendor.FRITZBOX)) {
                String url = NetworkUtils.getDefaultGatewayAddress();
                task = new UpnpCommonLinkTask(handler, url);
                worker = new Thread(task);
                worker.start();

                return true;
            }
        }

        return false;
    }

    /**
     * Writes the step's error into the current block: 500 (0x1f4) when cancelled, otherwise the
     * error code when it is positive. The message is added only for uncancelled errors.
     */
    private void appendErrorInfo() {
        if ((errorCode > 0) || cancelled) {
            resultBuilder.append("errorCode{");
            if (cancelled) {
                resultBuilder.append(0x1f4);
            } else {
                resultBuilder.append(errorCode);
            }
            resultBuilder.append("}");
            if (!cancelled && (errorMessage != null) && !errorMessage.isEmpty()) {
                // Braces are removed because they delimit blocks in this report format.
                resultBuilder.append("errorMsg{")
                    .append(errorMessage.replace("{", "").replace("}", ""))
                    .append("}");
            }
        }
    }

    /**
     * Adds the probe's irqs list as JSON, or nothing when the list is empty.
     */
    private void appendIrqs(StringBuilder results, List irqs) {
        if (!irqs.isEmpty()) {
            JsonBuilder jsonBuilder = new JsonBuilder();
            jsonBuilder.addList("irqs", "irq", irqs);
            results.append(jsonBuilder.toString());
        }
    }

    /**
     * Closes a ping block with the POST environment, the single ping times and the error entries.
     * The error code comes from the result, while the message is whatever errorMessage holds at
     * this point.
     */
    private void appendPingResult(PingResult result) {
        appendMonitorInfo(MonitoringReportBuilder.EnvPhase.POST);
        JsonBuilder jb = new JsonBuilder();
        jb.addList("singlePings", "ping", result.getSinglePings());
        resultBuilder.append(jb);
        if ((result.getError() > 0) || cancelled) {
            resultBuilder.append("errorCode{");
            if (cancelled) {
                resultBuilder.append(0x1f4);
            } else {
                resultBuilder.append(result.getError());
            }
            resultBuilder.append("}");
            if (!cancelled && (errorMessage != null) && !errorMessage.isEmpty()) {
                resultBuilder.append("errorMsg{")
                    .append(errorMessage.replace("{", "").replace("}", ""))
                    .append("}");
            }
        }
        resultBuilder.append("}");
        fullResult.append(resultBuilder);
    }

    /**
     * Writes the session header: config version, test type, today's mobile and Wi-Fi counters, the
     * request id, the target servers, which steps are enabled, and the transfer limits in KiB.
     */
    private void appendSpeedTestConfig() {
        JsonBuilder jsonBuilder = new JsonBuilder();
        JsonBuilder stConfig = new JsonBuilder()
            .addInt("v", SPEEDTEST_CONFIG_VERSION)
            .addInt("stType", testConfig.getTestType().getCode())
            .addObject("stCounter", new JsonBuilder()
                .addInt("mobile", usageStats.getDailySpeedTestCounterMobile2())
                .addInt("wifi", usageStats.getDailySpeedTestCounterWifi2()))
            .addString("uid", startTimeText)
            .addValue("targets", serverProvider)
            .addObject("cfg", new JsonBuilder()
                .addInt("v", testConfig.getConfigVersion())
                .addBoolean("dl", testConfig.isDl())
                .addBoolean("ul", testConfig.isUl())
                .addBoolean("pingIcmp", testConfig.isPing())
                .addBoolean("pingHttp", testConfig.isHttping())
                .addBoolean("pingGw", testConfig.isPingGateway())
                .addBoolean("dns", testConfig.isDnsRequest())
                .addBoolean("website", testConfig.isWeb())
                .addBoolean("video", testConfig.isVideo())
                .addBoolean("queryFeedback", testConfig.isFeedback()))
            .addObject("limits", new JsonBuilder()
                .addLong("dlMaxkBytes", dataLimit.getDownloadLimit() / 1024)
                .addLong("ulMaxkBytes", dataLimit.getUploadLimit() / 1024));
        jsonBuilder.addObject("SpeedTestConfig", stConfig);
        fullResult.append(jsonBuilder.toString());
    }

    /**
     * Serializes the video task's own results as JSON onto the given buffer.
     */
    private void appendVideoResult(StringBuilder results, VideoTestTask videoTest) {
        JsonBuilder jb = new JsonBuilder();
        videoTest.serialize(jb);
        results.append(jb.toString());
    }

    /**
     * Clears everything left from an earlier session, including every message still queued on the
     * handler. It then starts networkInfoList with the current connection.
     */
    private void resetState() {
        handler.removeCallbacksAndMessages(null);
        sampleCount = 0;
        errorCode = 0;
        downloadResult = 0;
        uploadResult = 0;
        pingMin = 0;
        pingMax = 0;
        pingAvg = 0;
        meanDelay = 0;
        minDelay = 0;
        maxDelay = 0;
        downloadDuration = 0;
        networkType = NetworkType.UNKNOWN;
        downloadB50 = downloadAvg = uploadB50 = uploadAvg = -1;
        sampleCount = 0;
        errorCode = 0;
        responseJson = new JSONObject();
        Arrays.fill(measurements, null);
        fullResult.setLength(0);
        networkInfoList.clear();
        addNetworkInfo();
    }

    /**
     * Stores the reason and posts message 1. Case 1 then finishes the session and runs step 11,
     * which reports message 2 with this reason.
     */
    private void notifyStateChanged(SpeedTestListener.CancelReason reason) {
        cancelReason = reason;
        Message message = new Message();
        message.what = 1;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    /**
     * Uses a fresh SpeedTestLog, so the report has no extra log entries unless something adds
     * them.
     */
    public static SpeedTestRunner create(Context context, SpeedTestConfig config) {
        return new SpeedTestRunner(context, config, new SpeedTestLog());
    }

    /**
     * Lets the caller supply the log whose entries go into the uploaded report.
     */
    public static SpeedTestRunner createWithReporter(Context context, SpeedTestConfig config,
            SpeedTestLog reporter) {
        return new SpeedTestRunner(context, config, reporter);
    }

    /**
     * Decides whether an optional step runs. The minInterval value is compared with the last
     * stored downlink speed. The step runs when minInterval is 0 or less, when the last
     * measurement is more than 7200000 ms (2 h) old, or when the last speed is above minInterval.
     * For example, with minInterval 1000 and a last speed of 800 measured 30 minutes ago it
     * returns false; measured 3 hours ago it returns true.
     */
    private boolean shouldRunTest(long minInterval) {
        if (minInterval <= 0) {
            return true;
        }
        long measuredSpeed = usageStats.getLastMeasuredDownlinkSpeed2();
        long speedTestTimestamp = usageStats.getLastMeasuredDownlinkSpeedTs2();
        long timeDifference = Math.abs(StorageInfo.getCurrentTimeMillis() - speedTestTimestamp);
        if (timeDifference > 7200000) {
            return true;
        }
        return measuredSpeed > minInterval;
    }


    /**
     * Ends the session: true gives reason CANCELED_ERROR and also sets cancelled, false gives
     * NONE. Message 1 is only queued, so the flag is already set when finishMeasurement runs. An
     * error-ended session therefore never gets a forced upload.
     */
    private void sendCancelState(boolean z) {
        notifyStateChanged(z ? SpeedTestListener.CancelReason.CANCELED_ERROR : SpeedTestListener.CancelReason.NONE);
        if (z) {
            cancelled = true;
        }
    }

    /**
     * Starts the DNS step: DnsLookupTask fills httpRequests, and message 802 closes the DNSRequest
     * block opened here. When the server has addresses they are listed under dnsServerIps.
     */
    private void startDnsTest() {
        DnsServer dnsServer = serverProvider.getDnsServer();
        String url = dnsServer.getBaseUrl();
        task = new DnsLookupTask(handler, httpRequests, url, testConfig.getDnsCnt(),
                testConfig.getDnsLookup(), testConfig.getDnsPort(), testConfig.getDnsSocketTimeoutMs());
        worker = new Thread(task);
        startTime = StorageInfo.getCurrentTimeMillis();
        resultBuilder.setLength(0);
        resultBuilder.append("DNSRequest{");
        JsonBuilder header = new JsonBuilder()
                .addInt("v", 2)
                .addString("url", url)
                .addTimestamp("dt", startTime)
                .addBoolean("useOsDnsServer", dnsServer.isUrlDetected());
        if (!dnsServer.getAddresses().isEmpty()) {
            header.putList("dnsServerIps", dnsServer.getAddresses());
        }
        resultBuilder.append(header);
        appendMonitorInfo(MonitoringReportBuilder.EnvPhase.PRE);
        worker.start();
    }

    /**
     * Copies video metadata and playback statistics into the given result. Quality is copied only
     * for parsed streams, and resolution only when a format is known, as width x height. The title
     * is copied only when it is non-empty.
     */
    private void applyVideoInfo(VideoTestTask videoTest, TestResult result2) {
        VideoStream videoStream = videoTest.getStreamInfo();
        if (videoStream != null) {
            if (videoStream instanceof ParsedStream) {
                result2.setVideoQuality(((ParsedStream) videoStream).getQuality());
            }
            if (videoStream.getFormat() != null) {
                result2.setVideoResolution(videoStream.getFormat().getWidth() + "x" + videoStream.getFormat().getHeight());
            }
            if (((VideoStream) videoStream).getTitle().length() > 0) {
                result2.setVideoTitle(((VideoStream) videoStream).getTitle());
            }
        }
        result2.setDuration(videoTest.getDuration());
        result2.setAverageBitrate(videoTest.getAverageBitrate());
        result2.setBytesTransferred(videoTest.getBytesTransferred());
        result2.setLoadTime(videoTest.getLoadTime());
        result2.setStallTime(videoTest.getStallTime());
        result2.setStallCount(videoTest.getStallCount());
    }

    /**
     * Closes the DNS step: one request entry per lookup inside requests{}. The second brace closes
     * the DNSRequest block opened by startDnsTest.
     */
    private void appendRequests(RequestResultList requestResultList) {
        appendMonitorInfo(MonitoringReportBuilder.EnvPhase.POST);
        resultBuilder.append("requests{");
        List<DnsRequestResult> results = requestResultList.getResults();
        for (DnsRequestResult requestResult : results) {
            JsonBuilder jsonBuilder = new JsonBuilder();
            requestResult.serialize(jsonBuilder);
            resultBuilder.append("request{");
            resultBuilder.append(jsonBuilder.toString());
            resultBuilder.append("}");
        }
        resultBuilder.append("}");
        resultBuilder.append("}");
        fullResult.append(resultBuilder);
        if (cancelled) {
            sendCancelState(false);
        }
    }

    /**
     * Refreshes the server list and asks ConnectionGate whether a test may run. When it may not,
     * the reason code goes to the listener as message 1002 and the session is finished at once
     * without any steps.
     */
    private void startMeasurement() {
        serverProvider.refresh();
        SpeedTestListener.ErrorReason errorReason = ConnectionGate.evaluate(serverProvider.getSelectedServer(), testConfig);

        if (errorReason == SpeedTestListener.ErrorReason.NONE) {
            beginMeasurement();
        } else {
            handler.obtainMessage(1002, errorReason.getCode()).sendToTarget();
            finishMeasurement();
        }
    }

    /**
     * Applies the server's feedback reply. Each fbk item names its kind in t, and the value is
     * read under the key of the measured network kind. For example,
     * {"res":0,"fbk":[{"t":"d","w":52.7}]} on Wi-Fi sets the feedback download to 52. Any parse
     * error ends the loop silently and keeps the items already applied.
     */
    private void handleFeedback(JSONObject result) {
        responseJson = result;
        String key = networkType.code;
        if ((result != null) && (result.length() > 0)) {
            try {
                // The return value is unused; the call only requires an integer res field before
                // the items are read.
                responseJson.getInt("res");
                JSONArray feedbackArray = responseJson.getJSONArray("fbk");

                for (int i = 0; i < feedbackArray.length(); i++) {
                    JSONObject feedbackItem = feedbackArray.getJSONObject(i);
                    String feedbackType = feedbackItem.getString("t");

                    if ("d".equals(feedbackType)) {
                        feedbackDownload = (int) feedbackItem.getDouble(key);
                        this.result.setFeedbackDownload(feedbackDownload);
                    } else if ("u".equals(feedbackType)) {
                        feedbackUpload = (int) feedbackItem.getDouble(key);
                        this.result.setFeedbackUpload(feedbackUpload);
                    } else if ("p".equals(feedbackType)) {
                        int ping = (int) feedbackItem.getDouble(key);

                        this.result.setFeedbackPing(ping);
                    } else if ("vl".equals(feedbackType)) {
                        int videoLoss = (int) feedbackItem.getDouble(key);
                        this.result.setVideoLoss(videoLoss);
                    } else if ("vs".equals(feedbackType)) {
                        int videoSpeed = (int) feedbackItem.getDouble(key);
                        this.result.setVideoSpeed(videoSpeed);
                    } else if ("vtp".equals(feedbackType)) {
                        long videoTime = feedbackItem.getLong(key);
                        this.result.setVideoTransferTime(videoTime);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Posted whatever the reply held, so the listener always learns that the feedback step has
        // ended.
        handler.sendEmptyMessage(602);
    }

    /**
     * Appends a snapshot of the current connection, flagged by whether Wi-Fi is connected.
     */
    private void addNetworkInfo() {
        ConnectionInfo networkInfo = ConnectionInfo.create(NetworkUtils.isWifiConnected());

        networkInfoList.add(networkInfo);
    }

    /**
     * Feedback step. With a TestResult it asks QualityRequester using the current coordinates, or
     * 0,0 when no location is known. All three callbacks post 601. Without a TestResult, 601 is
     * posted at once with an empty reply.
     */
    private void sendLocationRequest() {
        Location location = getLocation();
        if (result != null) {
            double latitude = 0;
            double longitude = 0;
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            QualityRequester qualityRequester = new QualityRequester();
            qualityRequester.requestSpeedTest(this, latitude, longitude, 2000);
        } else {
            handler.obtainMessage(601, new JSONObject()).sendToTarget();
        }
    }

    /**
     * Updates the daily test counters. The current network kind counts 1. When TimeFormatter.dayOf
     * gives the same value for the stored timestamp and this start, the stored counts are added to
     * it; otherwise the counts start over. For example, stored Wi-Fi 3 and mobile 1 on the same
     * day, with a test on Wi-Fi, gives Wi-Fi 4 and mobile 1.
     */
    private void updateNetworkCounters() {
        boolean isMobileNetwork = NetworkUtils.isCellularNetwork(false);

        int dailySpeedTestYearDay = TimeFormatter.dayOf(usageStats.getSpeedTestTs2());
        int currentYearDay = TimeFormatter.dayOf(testStartTime);
        int mobileDataUsageCount = 0;
        int wifiDataUsageCount = 0;

        if (isMobileNetwork) {
            mobileDataUsageCount++;
        } else {
            wifiDataUsageCount++;
        }

        if (dailySpeedTestYearDay == currentYearDay) {
            wifiDataUsageCount += usageStats.getDailySpeedTestCounterWifi2();
            mobileDataUsageCount += usageStats.getDailySpeedTestCounterMobile2();
        }
        usageStats.setDailySpeedTestCounterWifi(wifiDataUsageCount);
        usageStats.setDailySpeedTestCounterMobile(mobileDataUsageCount);
        usageStats.setSpeedTestTs(testStartTime);
    }

    /**
     * Ends a session. It stops location updates, adds a location no older than 300 s, and sends
     * the TestResult when storing is enabled. It then uploads the report, marked as automatic when
     * that applies.
     */
    private void finishMeasurement() {
        RoMonitor.getInstance().flushLocations();
        if (locationTracker != null) {
            locationTracker.removeUpdates();
        }
        if (result != null) {
            Location location = getAccurateLocation();
            if (location != null) {
                result.setLatitude(location.getLatitude());
                result.setLongitude(location.getLongitude());
            }
            SdkVersionTracker.updateStoredVersion();

            // Network type, subtype and provider come from the snapshot chosen among all taken
            // during the session, not from the current connection.
            if (testConfig.isStoreToDb() && uploadEnabled) {
                ConnectionInfo bestNetwork = NetworkTechnologyCalculator.selectBest(networkInfoList);
                result.setConnectionType(bestNetwork.getSignal());
                result.setNetworkSubtype(bestNetwork.getCellCode());
                result.setNetworkProvider(bestNetwork.getOperator());
                result.setDlEnabled(testConfig.isDl());
                result.setUlEnabled(testConfig.isUl());
                result.setPingEnabled(testConfig.isPing());
                result.setHttpingEnabled(testConfig.isHttping());
                result.setWebEnabled(testConfig.isWeb());
                result.setVideoEnabled(testConfig.isVideo());
                ResultSender.send(result);
            }
            UploadRequest request = new UploadRequest().asSpeedtest();
            if (testConfig.getTestType() == TestType.AUTOMATIC) {
                request.setType(UploadRequest.UploadType.AUTOSPEEDTEST);
            }
            // An uncancelled session with any step error forces the upload.
            if (!cancelled && ((errorCode != 0) || (pingErrorCode != 0) || (delayErrorCode != 0))) {
                request.setForced(true);
            }
            request.setLabel(buildResultString());
            ServerHelper.uploadAsync(request);
        }
        resultBuilder.setLength(0);
        fullResult.setLength(0);
        cancelled = false;
        errorCode = 0;
        sampleCount = 0;
        Arrays.fill(measurements, null);
        // Removes any other queued message 1, so the session is not finished twice.
        handler.removeMessages(1);
    }

    /**
     * Ends the video test with the code of the message that stopped it. It stores the POST
     * environment, appends the video JSON to fullResult and copies the statistics into the
     * TestResult. Any exception is only logged.
     */
    private void finishVideoTest(int nextStep) {
        try {
            if (videoTest != null) {
                videoTest.endVideo(nextStep);
                videoTest.setSourceInfo(buildMonitorInfo(EnvPhase.POST));
                sendStatusMessage(EnvPhase.POST);
                startTime = StorageInfo.getCurrentTimeMillis();
                appendVideoResult(fullResult, videoTest);
                applyVideoInfo(videoTest, result);
            }
        } catch (Exception exception) {
            RoMonitor.logException(exception);
        }
    }

    /**
     * Message 708 is queued before the task exists; the listener receives it with status 0 through
     * the default case.
     */
    private void startVideoTest() {
        handler.sendEmptyMessage(708);
        videoTest = new VideoTestTask(testConfig, handler, mediaPlayer);
        videoTest.startTest();
    }

    /**
     * Environment report for a phase, built from the session start time, the latest data-radio
     * cell info and the best known location.
     */
    private JsonBuilder buildMonitorInfo(MonitoringReportBuilder.EnvPhase phase) {
        Location location = getLocation();
        return MonitoringReportBuilder.buildEnvReportFull(phase, testStartTime, this.signalInfo, location);
    }

    /**
     * Plays the stream delivered by message 706. When startVideo refuses it, message 723 ends the
     * test through finishVideoTest.
     */
    private void playVideo(VideoStream stream) {
        if (this.videoTest != null) {
            this.videoTest.setDeviceInfo(buildMonitorInfo(EnvPhase.PRE));
            sendStatusMessage(EnvPhase.PRE);
            if(!videoTest.startVideo(stream, context)) {
                handler.sendEmptyMessage(723);
            }
        }
    }


    public double getMeanDelay() {
        return meanDelay;
    }

    /**
     * Trimmed mean of the last HTTP delay run; 0 unless it had exactly five samples.
     */
    public double getTrimmedDelay() {
        return trimmedDelay;
    }

    public double getMinDelay() {
        return minDelay;
    }

    public IadQueryResult getRouterResult() {
        return routerResult;
    }


    /**
     * Prefers the monitor's valid location, but takes the GPS tracker's last fix when GeoLocator
     * rates that fix as better.
     */
    public Location getLocation() {
        Location location = RoMonitor.getValidLocation();
        if (locationTracker != null) {
            Location lastLocation = locationTracker.getLastLocation();
            if (GeoLocator.isBetterLocation(lastLocation, location)) {
                location = lastLocation;
            }
        }
        return location;
    }

    /**
     * Same as getLocation, but returns null when the fix is older than 300 seconds.
     */
    public Location getAccurateLocation() {
        Location location = getLocation();
        if (location != null && GeoLocator.getLocationAgeSeconds(location) <= 300L) {
            return location;
        }
        return null;
    }

    /**
     * Total planned test time in seconds as computed by the config.
     */
    public int getMaxMeasurements() {
        return testConfig.computeTotalDurationSec();
    }

    public double getPingMin() {
        return pingMin;
    }

    public double getPingAvg() {
        return pingAvg;
    }

    public double getPingJitter() {
        return pingJitter;
    }

    public double getPingMax() {
        return pingMax;
    }

    /**
     * Start of the step in progress; each step start overwrites it.
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Creates the TestResult on first use, stamped with the current time and the configured test
     * type. Later calls return the same object until the runner is discarded.
     */
    public TestResult getOrCreateResult() {
        if (result == null) {
            result = new TestResult(StorageInfo.getCurrentTimeMillis(), testConfig.getTestType());
        }
        return result;
    }

    public long getTestStartTime() {
        return testStartTime;
    }

    public int getUploadResult() {
        return uploadResult;
    }

    public int getDownloadDuration() {
        return downloadDuration;
    }

    /**
     * Returns the web server chosen at web start, or the current website server while none was
     * chosen.
     */
    public String getServerUrl() {
        return serverUrl != null && serverUrl.length() > 0 ? serverUrl : serverProvider.getWebsiteServer().getBaseUrl();
    }

    /**
     * The client gets this runner's handler and the web timeout from the config.
     */
    public TimingWebViewClient createWebViewClient() {
        return new TimingWebViewClient(handler, testConfig.getWebTimeoutMs());
    }

    /**
     * Sends message 24 with the cell signal level for PRE and POST phases. Nothing is sent while
     * no data-radio cell info has arrived.
     */
    void sendStatusMessage(EnvPhase phase) {
        if ((phase == EnvPhase.PRE) || (phase == EnvPhase.POST)) {
            if ((signalInfo != null) && (handler != null)) {
                Message m = new Message();
                m.what = 24;
                m.arg1 = signalInfo.getSignalLevel();

                handler.sendMessage(m);
            }
        }
    }

    /**
     * Ignored; only cell info updates feed signalInfo.
     */
    @Override
    public void onSignalStrengthChanged(CellIdentityWrapper cellIdentity, int sourceType) {
    }

    /**
     * Keeps only cell info that includes a data-radio sample, so the reported level refers to the
     * data connection.
     */
    @Override
    public void onCellInfoChanged(CellSignalInfo cellSignalInfo, int sourceType) {
        if (cellSignalInfo != null) {

            if (cellSignalInfo.hasSampleType(CellInfoSample.RadioType.DATA)) {
                this.signalInfo = cellSignalInfo;
            }
        }
    }

    /**
     * The three QualityRequester outcomes all lead to message 601; failure and no result pass an
     * empty reply, so handleFeedback applies nothing.
     */
    @Override
    public void onFailure() {
        handler.obtainMessage(601, new JSONObject()).sendToTarget();
    }

    @Override
    public void onResult(JSONObject result) {
        handler.obtainMessage(601, result).sendToTarget();
    }

    @Override
    public void onNoResult() {
        handler.obtainMessage(601, new JSONObject()).sendToTarget();
    }

    /**
     * Central dispatcher. Each message updates state and may start the next action. The message
     * number, possibly remapped, and a status code are then passed to the listener with a Bundle.
     * Branches that return early are not reported. An exception is logged and the listener is not
     * called.
     */
    @Override
    public boolean handleMessage(Message message) {
        Bundle data = new Bundle();
        // 100 stays as the reported status for step-finishing messages such as 102, 202, 304 and
        // 312; informational messages report 0.
        int statusCode = 100;
        int statusResponse = message.what;

        try {
            switch (statusResponse) {
                // Posted by notifyStateChanged: finish the session, then step 11 announces the end
                // with message 2.
                case 1:
                    finishMeasurement();
                    runStep(11);
                    statusCode = 0;
                    break;

                case 2:
                    if (cancelReason != SpeedTestListener.CancelReason.NONE) {
                        data.putInt("CANCEL_REASON", cancelReason.getCode());
                    }
                    statusCode = 0;
                    break;

                case 24:
                    data.putInt("INSTANT_MEASURE", message.arg1);
                    statusCode = 0;
                    break;

                // Task error codes. They become the current step's error, and the payload is the
                // error text.
                case 501:
                case 502:
                case 503:
                case 505:
                case 506:
                case 507:
                case 509:
                    errorCode = message.what;
                    errorMessage = (String) message.obj;
                    statusCode = 0;
                    break;

                // These progress messages carry a Long payload; 716, 717 and 721 carry an Integer
                // instead.
                case 700:
                case 718:
                case 719:
                case 720:
                case 724:
                    data.putLong("INSTANT_MEASURE", (Long) message.obj);
                    statusCode = 0;
                    break;

                // A null payload is passed on to playVideo as it is; any exception ends the video
                // test through message 725.
                case 706:
                    VideoStream videoStream = null;
                    try {
                        if (message.obj != null) {
                            videoStream = (VideoStream) message.obj;
                        }
                        playVideo(videoStream);
                    } catch (Exception exception) {
                        RoMonitor.logException(exception);
                        handler.sendEmptyMessage(725);
                    }
                    statusCode = 0;
                    break;

                // Messages that end the video test; the message number tells the task how playback
                // ended.
                case 709:
                case 722:
                case 723:
                case 725:
                    finishVideoTest(statusResponse);
                    statusCode = 0;
                    break;

                case 716:
                case 717:
                case 721:
                    data.putLong("INSTANT_MEASURE", (Integer) message.obj);
                    statusCode = 0;
                    break;

                // DNS lookups have finished; a failure while building the block is ignored, and
                // the listener is still told.
                case 802:
                    try {
                        appendRequests(httpRequests);
                    } catch (Exception ignored) {
                    }
                    statusCode = 0;
                    break;

                // Server list delivered by the config task; only a message carrying data replaces
                // the servers.
                case 2001:
                    if ((serverProvider != null) && (message.getData() != null)) {
                        serverProvider.loadServers(message.getData());
                    }
                    statusCode = 0;
                    break;

                // Start request from runStep(0). Only auto-start configs begin here; the others
                // wait for runStep(9).
                case 1000:
                    if (testConfig.isStart()) {
                        startMeasurement();
                    }
                    statusCode = 0;
                    break;

                case 1002:
                    data.putInt("skippedReason", (Integer) message.obj);
                    statusCode = 0;
                    break;

                // Throughput progress. The int[] carries the status code, the instant value and
                // the average value, in this order.
                case 101:
                case 201:
                case 311:
                    int[] receiveMessage = (int[]) message.obj;
                    statusCode = receiveMessage[0];

                    data.putLong("INSTANT_MEASURE", receiveMessage[1]);
                    data.putLong("AVERAGE_MEASURE", receiveMessage[2]);
                    break;

                // HTTP delay run finished. The truncated mean delay is reported, and an exception
                // leaves INSTANT_MEASURE out.
                case 312:
                    try {
                        long meanDelay = (long) analyzeDelaySamples(pingSamples);
                        data.putLong("INSTANT_MEASURE", meanDelay);
                    } catch (Exception ignored) {
                    }
                    break;

                // Web timestamp event. The first one creates a 10-entry buffer in slot 0. Each
                // timestamp is added without notifying the listener while the buffer has room.
                // When it is full, the listener gets status 50 and the timestamp is dropped.
                case 402:
                    ValueBuffer valueBuffer;
                    if (sampleCount == 0) {
                        valueBuffer = new ValueBuffer(10);
                        measurements[sampleCount++] = valueBuffer;
                    } else {
                        valueBuffer = measurements[0];
                    }
                    if ((valueBuffer.getCount() >= 0) && (valueBuffer.getCount() < valueBuffer.getInstantValues().length)) {

                        valueBuffer.getInstantValues()[valueBuffer.getCount()] = (Long)message.obj;
                        valueBuffer.setCount(valueBuffer.getCount() + 1);
                        return false;
                    } else {
                        statusCode = 50;
                    }
                    break;

                // Web load finished. Only the first stop is evaluated and reported; repeats return
                // without notifying the listener.
                case 403:
                    if (packetCount == 0) {
                        long totalDuration = stopDownloadTiming((Long) message.obj);
                        data.putLong("INSTANT_MEASURE", totalDuration);
                    } else {
                        return false;
                    }
                    break;

                // Download probe finished. The final result is reported as AVERAGE_MEASURE, and
                // the Integer payload as INSTANT_MEASURE.
                case 102:
                case 103:
                    int downloadRes = finishDownloadTest();
                    data.putLong("AVERAGE_MEASURE", downloadRes);
                    data.putLong("INSTANT_MEASURE", (Integer) message.obj);
                    break;

                // Upload probe finished; reported in the same way as the download.
                case 202:
                case 203:
                    int uploadRest = finishUploadTest();
                    data.putLong("AVERAGE_MEASURE", uploadRest);
                    data.putLong("INSTANT_MEASURE", (Integer) message.obj);
                    break;

                // UPnP reply from UpnpCommonLinkTask. When the HTTP status probe is started next,
                // nothing is reported yet. Otherwise the ping-step outcome is decided here: end on
                // a ping error with skip, or on cancel; else post 300.
                case 99:
                    handleFritzBoxResponse((String) message.obj);
                    if (tryEasyBoxDetection()) {
                        return false;
                    }
                    boolean shouldSkip = pingErrorCode > 0;
                    if ((shouldSkip && testConfig.isSkip()) || cancelled) {
                        sendCancelState(shouldSkip);
                    } else {
                        handler.sendEmptyMessage(300);
                    }
                    // reported to the listener as the end of the ping step
                    statusResponse = 304;
                    break;

                // Router HTTP status reply. It is always the last router probe, so the ping-step
                // outcome is decided here.
                case 98:
                    handleEasyBoxResponse((String) message.obj);
                    boolean skip = pingErrorCode > 0;
                    if ((skip && testConfig.isSkip()) || cancelled) {
                        sendCancelState(skip);
                    } else {
                        handler.sendEmptyMessage(300);
                    }
                    // reported to the listener as the end of the ping step
                    statusResponse = 304;
                    break;

                // A ping has finished. The tick loop of 302 and 303 is stopped first. An ICMP
                // result is stored, and on Wi-Fi the gateway ping follows without telling the
                // listener. A gateway result is closed and router detection starts: UPnP first,
                // then the HTTP status probe. The listener is only notified when no further probe
                // starts.
                case 304:
                    handler.removeMessages(303);
                    PingResult result = (PingResult) message.obj;
                    // Comparing with the ICMP server URL is the only thing telling the ICMP ping
                    // apart from the gateway ping.
                    if (serverProvider.getIcmpPingServer().getBaseUrl()
                            .equals(result.getUrl())) {
                        handlePingResult(result);
                        if (NetworkUtils.isWifiConnected()) {
                            startPingGateway();
                            return false;
                        }
                    } else {
                        appendPingResult(result);
                        if (tryFritzBoxDetection() || tryEasyBoxDetection()) {
                            return false;
                        }
                    }
                    // A ping error ends the session only when skip is enabled; otherwise message
                    // 300 is posted for the listener.
                    boolean error = pingErrorCode > 0;
                    if ((error && testConfig.isSkip()) || cancelled) {
                        sendCancelState(error);
                    } else {
                        handler.sendEmptyMessage(300);
                    }
                    break;

                case 301:
                    startPingIcmp();
                    statusCode = 0;
                    break;

                // 302 starts a tick every 500 ms. Each 303 reschedules itself until case 304
                // removes it.
                case 302:
                    handler.sendEmptyMessageDelayed(303, 500);
                    statusCode = 0;
                    break;

                case 303:
                    handler.sendEmptyMessageDelayed(303, 500);
                    statusCode = 0;
                    break;

                // Feedback request asked for by message.
                case 600:
                    sendLocationRequest();
                    statusCode = 0;
                    break;

                case 601:
                    handleFeedback((JSONObject) message.obj);
                    statusCode = 0;
                    break;

                // Unknown codes, including 0, 300, 320, 602 and 708, are only passed to the
                // listener with status 0.
                default:
                    statusCode = 0;
                    break;
            }

            // Locks on the listener object and checks it again inside the lock, so a listener
            // cleared by removeListener is not called.
            if (listener != null) {
                synchronized (listener) {
                    if (listener != null) {
                        listener.onResult(statusResponse, statusCode, data);
                    }
                }
            }
        } catch (Exception exception) {
            RoMonitor.logException(exception);
        }

        return false;
    }

    /**
     * Replaces any earlier listener; only one listener receives results.
     */
    public void addListener(ResultListener listener) {
        if (this.listener == null) {
            this.listener = listener;
        } else {
            synchronized (this.listener) {
                this.listener = listener;
            }
        }
    }


    /**
     * Registers this runner with the activity monitor so that cell and signal callbacks reach
     * onCellInfoChanged.
     */
    public void registerCallback() {

        RoMonitor.getInstance().getActivityMonitor().register(this);
    }

    /**
     * Drops every queued message and callback, including pending step results and the 303 tick.
     */
    public void removePendingMessages() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void removeListener() {
        if (listener == null) {
            return;
        }
        synchronized (listener) {
            listener = null;
        }
    }

    /**
     * Sets cancelled and stops whatever is running. It does not end the session itself: the next
     * finish handler sees the flag, writes error 500 and ends the session through sendCancelState.
     */
    public void cancel() {
        cancelled = true;
        if ((worker != null) && worker.isAlive()) {
            worker.interrupt();
            if (task != null) {
                task.interrupt();
                task = null;
            }

            worker = null;
        }
        if (downloadTest != null) {
            downloadTest.stop();
        }
        if (uploadTest != null) {
            uploadTest.stop();
        }
        if (videoTest != null) {
            videoTest.cancel();
        }
    }

    /**
     * Ends the session normally through message 1 with reason NONE.
     */
    public void completeTest() {
        notifyStateChanged(SpeedTestListener.CancelReason.NONE);
    }

    public void notifyState(SpeedTestListener.CancelReason state) {
        notifyStateChanged(state);
    }

    public int getDownloadResult() {
        return downloadResult;
    }

    /**
     * Runs a step or passes on to the next enabled one. The order is 1 gateway, 2 download, 3
     * upload, 4 ICMP ping, 6 HTTP delay, 12 DNS, 5 web, 8 video, 10 feedback. For example, with
     * only download and video enabled, runStep(3) moves on through 4, 6, 12 and 5 and starts the
     * video test at 8. The optional steps add a connection snapshot before starting.
     */
    public void runStep(int step) {
        switch (step) {
        // Opening step. The server config is fetched first when request mapping is enabled;
        // otherwise message 1000 starts the session directly.
        case 0:
            monitorRegistry.addSpeedometer(this);
                if (testConfig.isRequestMapping()) {
                    startTimerThread();
                } else {
                    handler.sendEmptyMessage(1000);
                }
            RoMonitor.getInstance().startSession2();
            break;

        case 1:
            if (testConfig.isPing()) {
                startGatewayTest();
            } else {
                runStep(2);
            }
            break;

        case 2:
            if (testConfig.isDl()) {
                addNetworkInfo();
                startDownloadTest();
            } else {
                runStep(3);
            }
            break;

        // Upload, ICMP ping, HTTP delay, web and video also require shouldRunTest to pass with
        // their own auto-eval threshold.
        case 3:
            if (testConfig.isUl() && shouldRunTest(testConfig.getAutoUlEval())) {
                addNetworkInfo();
                startUploadTest();
            } else {
                runStep(4);
            }
            break;

        case 5:
            if (testConfig.isWeb() && shouldRunTest(testConfig.getAutoWebEval())) {
                addNetworkInfo();
                startWebDownload();
            } else {
                runStep(8);
            }
            break;

        case 4:
            if (testConfig.isPing()
                    && shouldRunTest(testConfig.getAutoPingEval())) {
                addNetworkInfo();
                startPingIcmp();
            } else {
                runStep(6);
            }
            break;

        case 8:
            if (testConfig.isVideo()
                    && shouldRunTest(testConfig.getAutoVideoEval())) {
                addNetworkInfo();
                startVideoTest();
            } else {
                runStep(10);
            }
            break;

        case 6:
            if (testConfig.isHttping() && shouldRunTest(testConfig.getAutoPingEval())) {
                addNetworkInfo();
                startPingHttp();
            } else {
                runStep(12);
            }
            break;

        case 12:
            if (testConfig.isDnsRequest()) {
                addNetworkInfo();
                startDnsTest();
            } else {
                runStep(5);
            }
            break;

        // Last step: either fetch server feedback, or end the session with reason NONE.
        case 10:
            if (testConfig.isFeedback()) {
                sendLocationRequest();
            } else if (handler != null) {
                sendCancelState(false);
            }
            break;

        // Manual start for configs that do not start automatically through message 1000.
        case 9:
            if (!testConfig.isStart()) {
                startMeasurement();
            }
            break;

        // Announces the end with message 2 and removes this runner from the speedometer registry.
        case 11:
            handler.sendEmptyMessage(2);
            monitorRegistry.removeSpeedometer(this);
            break;
        }
    }

    /**
     * Counterpart of registerCallback; cell updates stop reaching this runner.
     */
    public void unregisterCallback() {
        RoMonitor.getInstance().getActivityMonitor().unregister(this);
    }

}
