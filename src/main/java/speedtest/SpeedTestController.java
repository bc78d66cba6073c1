/*
 * Drives a SpeedTestRunner one step at a time and turns its numeric result events into listener
 * callbacks and result objects. The constructor records which steps are pending in pendingWait,
 * pendingTests, websiteDelay and instantDelay. measurementListener receives every runner event and
 * sends it to a handler; most handlers build a result and then call onTestRun, which starts the
 * next pending step and marks it consumed. The order is: the initial wait step, then each
 * measurement in array order, then the website test, then the instant measurement, then
 * completeTest. The listener is set to null on finish or cancel, so later events reach no caller.
 */
package speedtest;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.compat.ServiceRegistry;
import app.measurement.MeasurementController;
import app.measurement.ResultListener;
import app.measurement.SpeedTestConfig;
import app.measurement.SpeedTestRunner;
import app.result.PingResult;
import app.result.TestResult;
import app.result.ThroughputResult;
import app.result.WebsiteResult;

import app.cellinfo.CellIdentityWrapper;
import app.cell.info.CellInfo2;

import com.tm.monitoring.RoMonitor;

import dns.TimingWebViewClient;
import dns.ValueContainer;

import monitoring.log.ApiCallTracker;

import netinfo.NetworkUtils;
import netinfo.StorageInfo;

import ixnebex.IxneBexContext;

import network.NetworkTypes;

import platform.api.TelephonyAccess;

import speedtest.SpeedTestListener.CancelReason;
import speedtest.SpeedTestListener.ErrorReason;

import java.util.concurrent.TimeUnit;

/**
 * Provides advanced controlling of the speed test with setting up the test and retrieving
 * results. Cannot be instantiated directly, an instance can be obtained only using {@link
 * SpeedTestFactory}.
 *
 * <p>The output of the speed test can be obtained through the callbacks implemented in {@link
 * speedtest.SpeedTestListener}.
 */
public class SpeedTestController extends BaseSpeedTest {

  /**
   * Tracks problems with website measurement by counting how many times the WebView/Webclient have
   * been used.
   */
  private int websiteAttempts;

  /**
   * Cleared to null once the test finishes or is cancelled, which is why every callback site
   * checks it for null.
   */
  private SpeedTestListener listener;

  /** Handles the main speed test logic. */
  private final SpeedTestRunner runner;

  /**
   * Starts at 0, so the first onTestRun runs step 0; it is then set to -1 to mark the wait as
   * done.
   */
  private int pendingWait;

  /**
   * Indexed by TaskType ordinal, each slot holds the runner step for that measurement, or 0 when
   * it is not scheduled. Its five slots cover DOWNLOAD to PING_DNS; WEBSITE is driven by
   * websiteDelay instead.
   */
  private int[] pendingTests = new int[]{0, 0, 0, 0, 0};

  /** Indicates the order in which should the tasks be carried out. */
  private TaskType[] taskTypes = new TaskType[]{
      TaskType.DOWNLOAD,
      TaskType.UPLOAD,
      TaskType.PING_HTTP,
      TaskType.PING_ICMP,
      TaskType.PING_DNS,
      TaskType.WEBSITE
  };

  /** Runner step of the website test, 0 if it is not pending. */
  private int websiteDelay;

  /** Runner step of the instant measurement, 0 if it is not pending. */
  private int instantDelay;

  /** Provides the required information about the current location of the device. */
  private Location location;

  /** Provides some assisting information about the network status. */
  private NetworkInfo2 networkInfo;

  /** Contains the result of the last performed tests. */
  private ThroughputResult downloadResult;

  private ThroughputResult uploadResult;

  private PingResult icmpPingResult;

  private PingResult httpPingResult;

  private WebsiteResult websiteResult;

  /**
   * Holds a code in 501..509 from the runner, or 508 from reportMissingWebView. onTestRun resets
   * it to 0 before each measurement, and fillResult marks a result successful only while it is at
   * most 0.
   */
  private int errorCode;

  /**
   * Two readings from code-24 events; fillResult uses slot 0 as the start signal and slot 1 as the
   * end signal, and Integer.MIN_VALUE means no reading.
   */
  private int[] instantMeasures = {Integer.MIN_VALUE, Integer.MIN_VALUE};

  /**
   * Alternates 0, 1, 0, so a third reading overwrites the first.
   */
  private int instantIndex = 0;

  /**
   * Every event first goes to notifyTaskProgress, with the second argument forwarded as the
   * progress percentage, and is then dispatched by its code.
   */
  private final ResultListener measurementListener = new ResultListener() {
    @Override
    public void onResult(int result, int testId, Bundle bundle) {
      notifyTaskProgress(result, testId, bundle);
      switch (result) {
        // Code 0 reports the runner start time as the test id, then onTestRun runs the pending
        // wait step.
        case 0:
          if (listener != null) {
            listener.onSpeedtestStarted(Long.toString(runner.getTestStartTime()));
            logDebug("onSpeedtestDidStart", runner.getTestStartTime());
          }
          onTestRun();
          break;
        case 2:
          onTestFinished(bundle);
          break;
        case 24:
          if (bundle.containsKey("INSTANT_MEASURE")) {
            instantMeasures[instantIndex] = bundle.getInt("INSTANT_MEASURE", 0);
            instantIndex = (instantIndex + 1) % 2;
          }
          break;
        // Download codes 102 and 103 also lie inside the download range of taskTypeForCode, so
        // they produce a progress callback before the finish handling.
        case 102:
        case 103:
          onDownloadFinished(result);
          break;
        case 202:
        case 203:
          onUploadFinished(result);

          break;
        case 300:
          onIcmpPingFinished();
          break;
        case 312:
          onHttpPingFinished();
          break;
        case 400:
          onWebsiteFinished();
          break;
        case 602:
          onTestAborted();
          break;
        case 802:
          onTaskSkipped();
          break;
        case 1000:
          if (listener != null) {
            listener.onServerRequestFinished();
            logDebug("onSpeedtestServerRequestDidFinish");
          }
          break;
        case 1001:
          if (listener != null) {
            listener.onServerRequestStarted();
            logDebug("onSpeedtestServerRequestDidStart");
          }
          break;
        case 1002:
          handleSkipReason(bundle);
          break;
        default:
          break;
      }
      // Checked after the switch; these codes have no case of their own, so the only effect is
      // that later results built by fillResult are marked failed.
      if (result >= 501 && result <= 509) {
        errorCode = result;
      }
    }
  };

  /**
   * Constructs an instance of {@link speedtest.SpeedTestController} with the given parameters.
   *
   * @param context any valid context.
   * @param listener {@link speedtest.SpeedTestListener} to obtain speed test related parameters.
   * @param stConfig a configuration of the speed test
   */
  SpeedTestController(Context context, SpeedTestListener listener, SpeedTestConfig stConfig) {
    super(context, stConfig);
    this.listener = listener;
    this.stConfig = stConfig;
    // The runner reports through eventLog from the base class, and this controller receives its
    // events through measurementListener.
    runner = SpeedTestRunner.createWithReporter(context, stConfig, eventLog);
    runner.addListener(measurementListener);

    int downloadIdx = TaskType.DOWNLOAD.ordinal();
    int uploadIdx = TaskType.UPLOAD.ordinal();
    int pingIdx = TaskType.PING_ICMP.ordinal();
    int httpPingIdx = TaskType.PING_HTTP.ordinal();
    int dnsIdx = TaskType.PING_DNS.ordinal();

    // Step numbers per measurement: download 2, upload 3, HTTP ping 6, ICMP ping 4, DNS 12.
    if (stConfig.isDl()) {
      pendingTests[downloadIdx] = 2;
    }
    if (stConfig.isUl()) {
      pendingTests[uploadIdx] = 3;
    }
    if (stConfig.isHttping()) {
      pendingTests[httpPingIdx] = 6;
    }
    if (stConfig.isPing()) {
      pendingTests[pingIdx] = 4;
    }
    if (stConfig.isDnsRequest()) {
      pendingTests[dnsIdx] = 12;
    }

    pendingWait = 0;
    // A nonzero value both schedules the website test and gives the runner step it uses.
    websiteDelay =
        (stConfig.isWeb() ? 5 : 0);
    instantDelay =
        (stConfig.isFeedback() ? 10 : 0);
  }

  /**
   * Builds a fresh NetworkInfo2. For example, operator "12345" gives MCC "123" and MNC "45", while
   * "123" gives only the MCC. The SIM operator is used when the network operator has fewer than
   * three characters. CID and LAC are set only for a CellInfo2; RAT is set for any cell. Any
   * exception leaves the remaining fields null. The method also refreshes the location field as a
   * side effect.
   */
  private NetworkInfo2 collectNetworkInfo() {
    NetworkInfo2 networkInfo = new NetworkInfo2();
    networkInfo.wifi = NetworkUtils.isWifiConnected();
    try {
      TelephonyAccess telephony = ServiceRegistry.getDataSignalProvider();
      String netOperator = telephony.getNetworkOperator();
      if (netOperator.length() < 3) {
        netOperator = telephony.getSimOperator();
      }
      int opLen = netOperator.length();
      if (opLen >= 3) {
        networkInfo.mcc = netOperator.substring(0, 3);
        if (opLen > 3) {
          networkInfo.mnc = netOperator.substring(3);
        }
      }

      CellIdentityWrapper cell = RoMonitor.getSessionRecord(telephony);
      if (cell != null) {
        if (cell instanceof CellInfo2) {
          CellInfo2 gsm = (CellInfo2) cell;
          networkInfo.cid = toHex(gsm.getCid());
          networkInfo.lac = String.valueOf(gsm.getLac());
        }
        networkInfo.rat = NetworkTypes.getRatName(cell.getNetworkType());
      }
    } catch (Exception ignore) {
    }
    location = runner.getAccurateLocation();
    return networkInfo;
  }

  /**
   * Returns the value without leading zeros, so 4660 becomes "1234"; negative values become
   * sixteen hex digits.
   */
  static String toHex(long id) {
    return Long.toHexString(id);
  }

  /**
   * Zeroing instantDelay after the step starts keeps onTestRun from starting the instant
   * measurement again.
   */
  private void startInstantMeasure() {
    runner.runStep(instantDelay);
    instantDelay = 0;
    if (listener instanceof MeasurementController) {
      ((MeasurementController)listener).prepare();
    }
  }

  /**
   * Maps 101..199 to download, 201..299 to upload, 301..309 to ICMP ping, 311..312 to HTTP ping
   * and 401..403 to website. Any other code returns null and gets no progress callback: 100, 200,
   * 300, 310 and 400, for example, as well as codes for DNS.
   */
  private static TaskType taskTypeForCode(final int code) {
    // Checks code interval
    if (100 < code && code < 200) {
      return TaskType.DOWNLOAD;
    }
    if (200 < code && code < 300) {
      return TaskType.UPLOAD;
    }
    if (300 < code && code < 310) {
      return TaskType.PING_ICMP;
    }
    if (310 < code && code <= 312) {
      return TaskType.PING_HTTP;
    }
    if (400 < code && code <= 403) {
      return TaskType.WEBSITE;
    }
    return null;
  }

  /**
   * Setting 508 makes the website result that follows report failure; the exception is logged, not
   * thrown.
   */
  private void reportMissingWebView() {
    errorCode = 508;
    NullPointerException exc = new NullPointerException("WebView is null");
    Log.e("SpeedTest", "SpeedTestListener#getWebView returns null!", exc);
    RoMonitor.logException(exc);
  }

  private void onDownloadFinished(final int code) {
    downloadResult = new ThroughputResult();
    fillResult(downloadResult);
    downloadResult.setThroughput(runner.getDownloadResult());
    if (listener != null) {
      listener.onTaskFinished(TaskType.DOWNLOAD, downloadResult);
      logDebug("onSpeedtestTaskDidFinish", TaskType.DOWNLOAD + " " + downloadResult.toString());
    }
    // For 103 with skipping enabled the chain does not advance here; it moves on only when another
    // event that calls onTestRun arrives, such as 802 or 602.
    if (code != 103 || !stConfig.isSkip()) {
      onTestRun();
    }
  }

  private void onTaskSkipped() {
    onTestRun();
  }

  private void onTestAborted() {
    if (listener instanceof MeasurementController) {
      ((MeasurementController)listener).stop();
    }
    onTestRun();
  }

  /**
   * Maps the runner's min, mean and trimmed delays into the min, average and best fields.
   */
  private void onHttpPingFinished() {
    httpPingResult = new PingResult();
    fillResult(httpPingResult);
    httpPingResult.setMinMs(runner.getMinDelay());
    httpPingResult.setAvgMs(runner.getMeanDelay());
    httpPingResult.setBestMs(runner.getTrimmedDelay());
    if (listener != null) {
      listener.onTaskFinished(TaskType.PING_HTTP, httpPingResult);
      logDebug("onSpeedtestTaskDidFinish", TaskType.PING_HTTP, httpPingResult);
    }
    onTestRun();
  }

  private void onIcmpPingFinished() {
    icmpPingResult = new PingResult();
    fillResult(icmpPingResult);
    icmpPingResult.setMinMs(runner.getPingMin());
    icmpPingResult.setAvgMs(runner.getPingAvg());
    // The best field receives the runner's jitter value.
    icmpPingResult.setBestMs(runner.getPingJitter());
    if (listener != null) {
      listener.onTaskFinished(TaskType.PING_ICMP, icmpPingResult);
      logDebug("onSpeedtestTaskDidFinish", TaskType.PING_ICMP, icmpPingResult);
      // The router result is passed on only when a listener exists and is a MeasurementController.
      if (runner.getRouterResult() != null) {
        if (listener instanceof MeasurementController) {
          ((MeasurementController)listener).setCallback(runner.getRouterResult());
        }
      }
    }
    onTestRun();
  }

  private void notifyTaskProgress(int event, double progress, Bundle data) {
    TaskType type = taskTypeForCode(event);
    if (type != null) {
      if (listener != null) {
        // Download and upload report the running average and other tasks the instant value; a
        // missing key gives 0.
        long value = (type == TaskType.DOWNLOAD || type == TaskType.UPLOAD)
            ? data.getLong("AVERAGE_MEASURE", 0L)
            : data.getLong("INSTANT_MEASURE", 0L);
        // The runner reports percent, so 50 becomes 0.5.
        double donePerc = progress / 100.0;
        listener.onTaskProgress(type, donePerc, value);
        logDebug("onSpeedtestTask", type, donePerc, value);

        if (listener instanceof MeasurementController) {
          ValueContainer values = new ValueContainer();
          values.avgVal = data.getLong("AVERAGE_MEASURE", 0L);
          values.instantVal = data.getLong("INSTANT_MEASURE", 0L);
          ((MeasurementController)listener).onMeasurement(type, donePerc, values);
        }
      }
    }
  }

  /**
   * Reports a cancel when the bundle carries CANCEL_REASON and a normal finish otherwise, then
   * detaches the runner listener and clears the listener field.
   */
  private void onTestFinished(Bundle data) {
    runner.unregisterCallback();
    if (listener != null) {
      String id = Long.toString(runner.getTestStartTime());
      if (data.containsKey("CANCEL_REASON")) {
        CancelReason reason = CancelReason.fromCode(data.getInt("CANCEL_REASON"));
        listener.onSpeedtestCancelled(id, reason);
        logDebug("onSpeedtestDidCancel", id, reason);
      }
      else {
        listener.onSpeedtestFinished(id);
        logDebug("onSpeedtestDidFinish", id);
      }
    }
    runner.removeListener();
    listener = null;
  }

  private void onUploadFinished(final int code) {
    uploadResult = new ThroughputResult();
    fillResult(uploadResult);
    uploadResult.setThroughput(runner.getUploadResult());
    if (listener != null) {
      listener.onTaskFinished(TaskType.UPLOAD, uploadResult);
      logDebug("onSpeedtestTaskDidFinish", TaskType.UPLOAD, uploadResult);
    }
    if (code != 203 || !stConfig.isSkip()) {
      onTestRun();
    }
  }

  private void onWebsiteFinished() {
    // The counter makes only the first finish event after startWebsiteTest, which resets it to 0,
    // build and report a result; a repeated code 400 is ignored.
    if (websiteAttempts == 0) {
      ++websiteAttempts;

      websiteResult = new WebsiteResult();
      fillResult(websiteResult);
      websiteResult.setLoadingTime(runner.getDownloadDuration());
      if (listener != null) {
        WebView webView = listener.getWebView();
        if (webView != null) {
          // Detaching the client stops further timing callbacks from this page load.
          webView.setWebViewClient(null);
        }
        listener.onTaskFinished(TaskType.WEBSITE, websiteResult);
        logDebug("onSpeedtestTaskDidFinish", TaskType.WEBSITE, websiteResult);
      }
      onTestRun();
    }
  }

  /**
   * The start snapshot is the one onTestRun took before the step began, so networkInfo is set
   * before any measurement result is built.
   */
  private void fillResult(TestResult result) {
    networkInfo.setSignalDbm(instantMeasures[0]);
    result.setStart(networkInfo);

    NetworkInfo2 endNetworkInfo = collectNetworkInfo();
    endNetworkInfo.setSignalDbm(instantMeasures[1]);
    result.setEnd(endNetworkInfo);

    // Elapsed milliseconds since the runner start are converted to nanoseconds; for example, 1500
    // ms becomes 1,500,000,000 ns.
    result.setDuration(TimeUnit.MILLISECONDS.toNanos(StorageInfo.getCurrentTimeMillis() - runner.getStartTime()));
    // Success needs both that no stop happened and that no error code was recorded since the step
    // began.
    result.setSuccess(!stopped && errorCode <= 0);
  }

  private void startWebsiteTest() {
    WebView webView = null;
    if (listener != null) {
      listener.onTaskStarted(TaskType.WEBSITE);
      webView = listener.getWebView();
    }
    if (webView != null) {
      // The timing client is installed before the page loads so that the load is measured; the
      // website step runs before the load starts.
      TimingWebViewClient webClient = runner.createWebViewClient();
      webView.setWebViewClient(webClient);
      webView.setOnTouchListener(null);

      webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
      webView.clearCache(true);
      if (stConfig.isWebpagesJsEnabled()) {
        webView.getSettings().setJavaScriptEnabled(true);
      }

      runner.runStep(websiteDelay);
      // Clearing websiteDelay keeps onTestRun from starting the website test twice.
      websiteDelay = 0;
      websiteAttempts = 0;
      try {
        webClient.start();
        webView.loadUrl(runner.getServerUrl());
      }
      catch (Exception exc) {
        RoMonitor.logException(exc);
      }
    }
    else {
      // Without a WebView, a failed website result is still reported, and onWebsiteFinished
      // advances the chain.
      reportMissingWebView();
      websiteDelay = 0;
      websiteAttempts = 0;
      onWebsiteFinished();
    }
  }

  private void cancelWithReason(CancelReason reason) {
    // Uploading the partial result stays enabled for every reason except a user cancel.
    super.stop();
    runner.uploadEnabled = (reason != CancelReason.CANCELED_BY_USER);
    runner.cancel();
    runner.unregisterCallback();
    if (listener != null) {
      listener.onSpeedtestCancelled(Long.toString(runner.getTestStartTime()), reason);
      logDebug("onSpeedtestDidCancel", runner.getTestStartTime(), reason.name());
    }
    listener = null;
    // The paused flag, shared with onTestRun, makes the runner state notification happen at most
    // once, whether the test ends by cancel or by completion.
    if (hasRequiredPermissions()) {
      if (!paused) {
        runner.notifyState(reason);
      }
      paused = true;
    }
  }


  public enum TaskType {
    DOWNLOAD, UPLOAD, PING_HTTP, PING_ICMP, PING_DNS, WEBSITE
  }

  /**
   * Returns the id of the speed test if it has been executed before.
   * Returns null, if no speed test was run or it has been called from a heartbeat.
   */
  public Long getSpeedTestId() {
    // Returns null during a heartbeat even if a test has run.
    if (!IxneBexContext.isHeartbeat() && runner != null && runner.getOrCreateResult() != null) {
      return runner.getOrCreateResult().getId();
    }
    return null;
  }

  /*
   * ### CONTROL ###
   *
   */

  /**
   * Starts the speed test
   *
   * @return true if the speed test successfully started, cannot be considered as an way of
   * informing the user about the real start of the test
   */
  public boolean startSpeedtest() {
    long ts1 = ApiCallTracker.getElapsedTime();
    // The finally block logs the call duration even when startTest throws.
    try {
      return startTest();
    }
    finally {
      ApiCallTracker.logCallDuration("SpeedTest", "startSpeedtest",
          ts1, ApiCallTracker.getElapsedTime());
    }
  }

  @Override
  protected void stop() {
    cancelWithReason(CancelReason.CANCELED_BY_USER);
  }

  /**
   * {@inheritDoc}
   *
   * Runs the pending steps one at a time:
   * <ol>
   * <li>the initial runner step
   * <li>each measurement separately
   * <li>the website test in the WebView (if enabled)
   * <li>the instant measurement (if enabled)
   * </ol>
   * and completes the test when nothing is left.
   */
  @Override
  protected void onTestRun() {
    super.onTestRun();

    // The first call runs the initial wait step, or only reports NETWORK_NOT_CONNECTED when
    // offline; -1 makes every later call skip this block.
    if (pendingWait >= 0) {
      if (NetworkUtils.isNetworkConnected()) {
        runner.runStep(pendingWait);
      }
      else {
        reportState(ErrorReason.NETWORK_NOT_CONNECTED);
      }
      pendingWait = -1;
      return;
    }

    // Error code, signal readings and start snapshot are reset before each next step, so each
    // result covers only its own step.
    errorCode = 0;

    instantMeasures[0] = instantMeasures[1] = Integer.MIN_VALUE;
    instantIndex = 0;
    networkInfo = collectNetworkInfo();

    // Only the first scheduled slot starts per call; its slot is zeroed first so re-entry cannot
    // run it again, and losing the network cancels with CANCELED_RADIO_OFF.
    for (int i = 0; i < pendingTests.length; i++) {
      final int pendIdx = pendingTests[i];
      if (pendIdx > 0) {
        pendingTests[i] = 0;
        if (NetworkUtils.isNetworkConnected()) {
          if (listener != null) {
            listener.onTaskStarted(taskTypes[i]);
            logDebug("onSpeedtestTaskDidStart", taskTypes[i].toString());
          }
          runner.runStep(pendIdx);
        }
        else {
          cancelWithReason(CancelReason.CANCELED_RADIO_OFF);
        }
        return;
      }
    }

    // The website test starts only after every measurement slot is 0, and the instant measurement
    // only after that.
    if (websiteDelay > 0) {
      if (NetworkUtils.isNetworkConnected()) {
        startWebsiteTest();
      }
      else {
        cancelWithReason(CancelReason.CANCELED_RADIO_OFF);
      }
      return;

    }

    if (instantDelay > 0) {
      if (NetworkUtils.isNetworkConnected()) {
        startInstantMeasure();
      }
      else {
        cancelWithReason(CancelReason.CANCELED_RADIO_OFF);
      }
      return;
    }

    // The runner's completeTest is called only if no earlier cancel or completion set paused.
    if (!paused) {
      runner.completeTest();
    }
    paused = true;
  }

  /**
   * Cancels the speedtest.
   */
  public void cancelSpeedtest() {
    ApiCallTracker.logCall("SpeedTest", "cancelSpeedtest", ApiCallTracker.getElapsedTime());
    stop();
  }

  @Override
  protected void reportState(ErrorReason reason) {
    if (listener != null) {
      listener.onSpeedtestNotStarted(reason);
      logDebug("onSpeedTestDidNotStart", reason);
    }
  }

  @Override
  protected boolean startTest() {
    // The runner callback is registered only when the base class allows the test to start.
    boolean canStart = super.startTest();
    if (canStart) {
      runner.registerCallback();
    }
    return canStart;
  }
}
