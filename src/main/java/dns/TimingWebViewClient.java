/*
 * Reports a WebView's page-load progress to a Handler as messages with integer codes. start posts
 * two messages due after webViewTo ms: 509 with the timeout text and 400 with the scheduling time.
 * onPageStarted sends 402 with its time. A finished page or an error cancels the pending 509 and
 * 400, sends 403 with the finish time or 507 with the error code, and posts another 400 one second
 * later. Callback exceptions are logged, not thrown.
 */
package dns;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.tm.monitoring.RoMonitor;
import netinfo.StorageInfo;

public final class TimingWebViewClient extends WebViewClient {

	private final Handler handler;

	public TimingWebViewClient(Handler handler, int webViewTimeoutMs) {
		this.handler = handler;
		this.webViewTo = webViewTimeoutMs;
	}

	private final int webViewTo;

	/**
	 * Both methods lock on this, so cancelling and scheduling the pending 509 and 400 messages
	 * never interleave.
	 */
	private void removeTimeouts() {
		synchronized (this) {
			this.handler.removeMessages(509);
			this.handler.removeMessages(400);
		}
	}

	private void scheduleTimeouts() {
		synchronized (this) {
			Message msg;

			msg = this.handler.obtainMessage(509, "web_TO:" + webViewTo);
			handler.sendMessageDelayed(msg, webViewTo);

			msg = this.handler.obtainMessage(400, StorageInfo.getCurrentTimeMillis());
			handler.sendMessageDelayed(msg, webViewTo);
		}
	}

	private void scheduleFinishCheck() {
		// This 400 carries no object, unlike the one from scheduleTimeouts, which carries the
		// scheduling time.
		this.handler.sendEmptyMessageDelayed(400, 1000);
	}

	public void start() {
		scheduleTimeouts();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		try {
			// Remove timeouts and broadcast the final message
			removeTimeouts();

			long finishTs = StorageInfo.getCurrentTimeMillis();

			handler.obtainMessage(403, finishTs).sendToTarget();

			// Trigger another timeout for the finished callback
			scheduleFinishCheck();
		} catch (Exception e) {
			RoMonitor.logException(e);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		try {
			long startTs = StorageInfo.getCurrentTimeMillis();
			handler.obtainMessage(402, startTs).sendToTarget();
		} catch (Exception e) {
			RoMonitor.logException(e);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		try {
			removeTimeouts();

			handler.obtainMessage(507, String.valueOf(errorCode)).sendToTarget();

			scheduleFinishCheck();
		} catch (Exception e) {
			RoMonitor.logException(e);
		}
	}
}
