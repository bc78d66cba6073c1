package speedtest;

import android.webkit.WebView;

import app.result.TestResult;

/**
 * Informs the caller class about the important events which are part of the speed test. Passed
 * to {@link SpeedTestController} through {@link SpeedTestFactory}.
 */
public interface SpeedTestListener {
  /** The call has initiated a server request. */
  void onServerRequestStarted();

  /** The speed test has been stopped. */
  void onSpeedtestCancelled(String testId, CancelReason reason);

  /** The speed test cannot be executed. */
  void onSpeedtestNotStarted(ErrorReason reason);

  /** The server request is finished. */
  void onServerRequestFinished();

  /** The speed test started. */
  void onSpeedtestStarted(String testId);

  /**
   * Notifies the caller about the progress of an individual part of the speedtest.
   *
   * @param task indicates which part of the speedtest progress is provided
   * @param progress the progress of the task
   * @param metrics the measured value (the average for download and upload, the instant value
   *     otherwise)
   */
  void onTaskProgress(SpeedTestController.TaskType task, double progress, double metrics);

  /**
   * Informs the caller when a speedtest task is finished with the results of that task.
   *
   * @param task indicates which part of the speedtest is completed
   * @param result the result of the test
   */
  void onTaskFinished(SpeedTestController.TaskType task, TestResult result);

  /**
   * Called before each task begins. For WEBSITE it comes before getWebView is requested.
   */
  void onTaskStarted(SpeedTestController.TaskType taskType);

  /**
   * Informs the caller that the speed test has finished.
   */
  void onSpeedtestFinished(String testId);

  /**
   * This function is executed when a task tries to access the webview for its task.
   *
   * @return the WebView on which the website task should be executed
   */
  WebView getWebView();

  /** Provides explanations for why cannot a test be initiated. */
  enum ErrorReason {
    NONE(-1), SERVER_NOT_AVAILABLE(0), IN_ROAMING(1), DATA_COLLECTION_INACTIVE(2),
    MISSING_PERMISSIONS(3), DEACTIVATED_REMOTELY(4), NETWORK_NOT_CONNECTED(5),
    CANNOT_RUN_IN_WIFI(6), CANNOT_RUN_IN_MOBILE(7),
    CANNOT_RUN_ON_MOBILE_NETWORK_CLASS(8),
    CANNOT_RUN_ON_MOBILE_NETWORK_TYPE(9);

    /**
     * Holds the code lookup; the static fromCode delegates to it.
     */
    public static final Companion Companion = new Companion();

    private final int code;

    ErrorReason(int code) {
      this.code = code;
    }

    public static final ErrorReason fromCode(int code) {
      return Companion.fromCode(code);
    }

    public final int getCode() {
      return code;
    }

    public static final class Companion {
      private Companion() {
      }

      /**
       * Unknown codes, and -1 itself, give NONE.
       */
      public final ErrorReason fromCode(int code) {
        ErrorReason errorReason;
        switch (code) {
          case 0:
            errorReason = SERVER_NOT_AVAILABLE;
            break;
          case 1:
            errorReason = IN_ROAMING;
            break;
          case 2:
            errorReason = DATA_COLLECTION_INACTIVE;
            break;
          case 3:
            errorReason = MISSING_PERMISSIONS;
            break;
          case 4:
            errorReason = DEACTIVATED_REMOTELY;
            break;
          case 5:
            errorReason = NETWORK_NOT_CONNECTED;
            break;
          case 6:
            errorReason = CANNOT_RUN_IN_WIFI;
            break;
          case 7:
            errorReason = CANNOT_RUN_IN_MOBILE;
            break;
          case 8:
            errorReason = CANNOT_RUN_ON_MOBILE_NETWORK_CLASS;
            break;
          case 9:
            errorReason = CANNOT_RUN_ON_MOBILE_NETWORK_TYPE;
            break;
          default:
            errorReason = NONE;
            break;
        }
        return errorReason;
      }
    }
  }

  /**
   * Provides explanations about why a speed test has been cancelled.
   */
  enum CancelReason {
    NONE(-1), CANCELED_BY_USER(0), CANCELED_RADIO_OFF(1),
    CANCELED_ERROR(2);

    /**
     * Holds the code lookup; the static fromCode delegates to it.
     */
    public static final Companion Companion = new Companion();

    private final int code;

    CancelReason(int code) {
      this.code = code;
    }

    public static final CancelReason fromCode(int code) {
      return Companion.fromCode(code);
    }

    public final int getCode() {
      return code;
    }

    public static final class Companion {
      private Companion() {
      }

      /**
       * -1 gives NONE, 0 user cancel and 1 radio off. Every other value, e.g. 7 or -5, gives
       * CANCELED_ERROR.
       */
      public final CancelReason fromCode(int code) {
        CancelReason cancelReason;
        if (code == -1) {
          cancelReason = CancelReason.NONE;
        } else if (code != 0) {
          cancelReason = code != 1 ? CancelReason.CANCELED_ERROR : CancelReason.CANCELED_RADIO_OFF;
        } else {
          cancelReason = CancelReason.CANCELED_BY_USER;
        }
        return cancelReason;
      }
    }
  }
}
