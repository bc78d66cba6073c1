/*
 * Sends heartbeat uploads and handles their replies. Each send method sets the upload type, uses
 * HeartBeatData.serialize() as the identifier and posts the request asynchronously through
 * ServerHelper. onResponse then stamps the transmission time, keeps any JSON reply and saves the
 * data through HeartBeatPrefs. Depending on the reply it may also switch heartbeats off.
 */
package app.heartbeat;

import diag.report.ServerHelper;
import diag.report.UploadListener;
import diag.report.UploadRequest;
import diag.report.UploadResult;

import com.tm.monitoring.RoMonitor;
import com.tm.util.DebugLog;

import java.util.List;

import netinfo.StorageInfo;

public class HeartBeatSender implements UploadListener {
  private UploadRequest requestBuilder;
  private HeartBeatData heartBeatData;

  HeartBeatSender(HeartBeatData heartBeatData) {
    this.heartBeatData = heartBeatData;
    // The request is built once per sender; the send methods only overwrite its type and
    // identifier before uploading.
    requestBuilder = new UploadRequest(this).asDebug().setEnabled(false).setLabel("");
  }

  @Override
  public void onSuccess(UploadResult result) {

  }

  @Override
  public void onPendingData(List pending) {

  }

  @Override
  public void onResponse(UploadResult result) {
    heartBeatData.lastTransmissionTs = StorageInfo.getCurrentTimeMillis();
    if (result.hasJson()) {
      heartBeatData.lastTransmissionResponse = result.getJson().toString();
    }
    HeartBeatPrefs.saveState(heartBeatData);

    // A JSON reply without configId while in plain ACTIVE_MODE is taken as a switch-off. Code 0 is
    // saved, which deactivateIfNeeded treats as deactivation only in ACTIVE_MODE, and the state
    // machine is notified; strict mode ignores such replies.
    if (result.hasJson()
        && !result.getJson().has("configId")
        && heartBeatData.state == HeartBeatMonitor.HeartBeatState.ACTIVE_MODE) {
      // this is deactivations response
      HeartBeatMonitor.applyActivation(false, 0L);
      RoMonitor.getStateMachine().onHeartbeat();
    }
  }

  @Override
  public void onFailure(UploadResult result) {

  }

  @Override
  public void onRetryDelay(long delay) {
    DebugLog.logVerbose("RO.HeartBeat", "HeartBeat: onConfigResponse - " + delay);
    // The delay value is compared against the deactivation code, and only that exact value turns
    // heartbeats off.
    if (HeartBeatMonitor.isDeactivationCode(delay)) {
      HeartBeatMonitor.applyActivation(false, delay);
      RoMonitor.getStateMachine().onHeartbeat();
    }
  }

  void sendActiveHeartBeat() {
    DebugLog.logVerbose("RO.HeartBeat", "send heartbeat");
    requestBuilder.setType(UploadRequest.UploadType.HEART_BEAT_ACTIVE)
        .setIdentifier(heartBeatData.serialize());
    ServerHelper.uploadAsync(requestBuilder);
  }

  void sendInitialHeartBeat() {
    DebugLog.logVerbose("RO.HeartBeat", "send initial heartbeat");
    requestBuilder.setType(UploadRequest.UploadType.HEART_BEAT_ON)
        .setIdentifier(heartBeatData.serialize());
    ServerHelper.uploadAsync(requestBuilder);
  };

  void sendDeactivationHeartBeat() {
    DebugLog.logVerbose("RO.HeartBeat", "send deactivation heartbeat");
    requestBuilder
        .setType(UploadRequest.UploadType.HEART_BEAT_OFF)
        .setIdentifier(heartBeatData.serialize());
    ServerHelper.uploadAsync(requestBuilder);
  }
}
