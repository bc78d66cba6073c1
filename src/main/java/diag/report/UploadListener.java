package diag.report;

import java.util.List;

/**
 * Told about an upload by UploadTask: once before the POST (onSuccess, with the key set), then
 * onResponse for a valid server reply or onFailure; the reply's retry delay and pending remote
 * tasks follow.
 */
public interface UploadListener {

	void onSuccess(UploadResult result);

	void onFailure(UploadResult result);

	void onResponse(UploadResult result);

	void onPendingData(List tasks);

	void onRetryDelay(long delay);
}
