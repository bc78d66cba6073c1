package diag.report;

import java.util.List;

/**
 * UploadListener with empty callbacks; subclasses override the ones they need.
 */
public class UploadListenerAdapter implements UploadListener {

	@Override
	public void onSuccess(UploadResult result) {
	}

	@Override
	public void onFailure(UploadResult result) {
	}

	@Override
	public void onResponse(UploadResult result) {
	}

	@Override
	public void onPendingData(List tasks) {
	}

	@Override
	public void onRetryDelay(long delay) {
	}
}
