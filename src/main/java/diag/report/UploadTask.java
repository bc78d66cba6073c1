package diag.report;

import com.tm.monitoring.SdkVersionTracker;
import com.tm.monitoring.RoMonitor;
import com.tm.util.MonitoringDatabase;

import app.response.ServerResponseParser;
import app.store.AppPrefs;
import app.store.TrafficCounters;
import app.store.TrafficStatsStore;
import diag.report.UploadRequest.UploadType;
import netinfo.NetworkUtils;
import netinfo.StorageInfo;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Runs one UploadRequest. A null label drains the stored queue. Otherwise the label becomes a
 * message that is sent now, stored for later, or dropped.
 */
class UploadTask implements Runnable {

    /**
     * Static, so run() never overlaps across UploadTask instances. Loading, draining and saving
     * the tx counters stay in step.
     */
    private final static Object runLock = new Object();
    /**
     * Shared by every callback and by the clearing of event.listener, so a per-request listener is
     * never cleared mid-notification.
     */
    private final static Object notifyLock = new Object();

    private final UploadRequest task;

    /**
     * Uploads task to server
     *
     * @param task Upload task
     */
    UploadTask(UploadRequest task) {
        this.task = task;
    }

    /**
     * Save current version code after an SDK update
     */
    private void reportUpdate() {
        // Runs after every run(), and only records anything when the tracker reports an update.
        if (SdkVersionTracker.getUpdateType() == SdkVersionTracker.VersionChangeType.UPDATED) {
            AppPrefs.setLastVersionCode(RoMonitor.getAppVersionCode());
        }
    }

    /**
     * Clear report text of the upload task
     */
    private void clearPending() {
        task.label = null;
    }

    /**
     * Delete old messages from database
     *
     * @param stats Traffic statistics
     */
    private static void extendDeadline(final TrafficCounters stats) {
        // delete old messages from database
        MonitoringDatabase connector = RoMonitor.getConfiguration();
        if (connector.getTxMessageCount() > 0) {
            // 30 days in milliseconds: 30 × 24 × 3600 × 1000 = 2,592,000,000.
            int deleted = connector.deleteTxMessagesOutsideRange(2592000000L);
            // Messages pruned here are added to the dropped counter, so they are counted even
            // though never sent.
            if (deleted > 0) {
                stats.setTxDropped(stats.getTxDropped() + deleted);
            }
        }
    }

    /**
     * Handle server response
     *
     * @param parser    Server response parser
     * @param event     Upload request
     * @param response JSON response object
     */
    private void handleResponse(final ServerResponseParser parser, final UploadRequest event, final JSONObject response) {
        // server time
        long serverTime = parser.getServerTime(response);
        // Listeners hear about server time only when the parser returns a value above -1.
        if (serverTime > -1) {
            notifyTimeSent(event.getListener(), serverTime);
        }
        List pendingData = parser.getTasks(response);
        // An empty task list produces no callback.
        if (pendingData.size() > 0) {
            notifyBatch(event.getListener(), pendingData);
        }
    }

    /**
     * Notify all listeners about next retry
     */
    private void notifyTimeSent(UploadListener eventListener, long time) {
        synchronized (notifyLock) {
            if (eventListener != null) {
                eventListener.onRetryDelay(time);
            }
            // The per-request listener is called first, then each global listener, all under
            // notifyLock.
            List<UploadListener> listeners = ServerHelper.listeners;
            if (!listeners.isEmpty()) {
                for (UploadListener listener : listeners) {
                    listener.onRetryDelay(time);
                }
            }
        }
    }

    /**
     * Notify all listeners about pending data
     */
    private void notifyBatch(UploadListener eventListener, List tasks) {
        synchronized (notifyLock) {
            if (eventListener != null) {
                eventListener.onPendingData(tasks);
            }
            List<UploadListener> listeners = ServerHelper.listeners;
            if (!listeners.isEmpty()) {
                for (UploadListener listener : listeners) {
                    listener.onPendingData(tasks);
                }
            }
        }
    }

    /**
     * Notify all listeners about a failed upload
     */
    private void notifyBegin(UploadListener eventListener, UploadResult data) {
        // Despite the name, this delivers onFailure.
        synchronized (notifyLock) {
            if (eventListener != null) {
                eventListener.onFailure(data);
            }
            List<UploadListener> listeners = ServerHelper.listeners;
            if (!listeners.isEmpty()) {
                for (UploadListener listener : listeners) {
                    listener.onFailure(data);
                }
            }
        }
    }

    /**
     * Notify all listeners that a request is about to be sent
     */
    private void notifyEnd(UploadListener eventListener, UploadResult data) {
        // Despite the name, this delivers onSuccess. It is called before the POST, with only the
        // key set.
        synchronized (notifyLock) {
            if (eventListener != null) {
                eventListener.onSuccess(data);
            }
            List<UploadListener> listeners = ServerHelper.listeners;
            if (!listeners.isEmpty()) {
                for (UploadListener listener : listeners) {
                    listener.onSuccess(data);
                }
            }
        }
    }

    /**
     * Notify all listeners about response
     *
     * @param data {@link UploadResult}
     */
    private void notifyResult(UploadListener eventListener, UploadResult data) {
        synchronized (notifyLock) {
            if (eventListener != null) {
                eventListener.onResponse(data);
            }
            List<UploadListener> listeners = ServerHelper.listeners;
            if (!listeners.isEmpty()) {
                for (UploadListener listener : listeners) {
                    listener.onResponse(data);
                }
            }
        }
    }

    /**
     * Send data to server
     *
     * @param event     Upload request
     * @param startup   Monitoring startup date
     * @param stats     Traffic statistics
     * @param flush     Whether a header is prepended to the payload
     * @return true if upload succeeded, otherwise - false
     */
    private boolean sendRequest(final UploadRequest event, final Date startup, final TrafficCounters stats, final boolean flush) {
        // Stays false if anything throws before the response is validated.
        boolean success = false;
        try {
            String key = ServerHelper.buildRequestKey(event.getCategory());
            String name = event.getPayloadName();
            // Priority 103 turns off the header, the report wrapper and all counter updates.
            boolean addHeader = event.priority != 103;
            boolean addReport = event.priority != 103;
            boolean throwException = event.priority != 103;
            // A null label is sent as the literal text "null".
            String data = event.label != null ? event.label : "null";
            // The header is prepended only on queued resends (flush), never for priority 103.
            if (flush && addHeader) {
                data = ReportBuilder.buildHeader(true, startup) + data;
            }
            data = PayloadEncoder.buildMessage(data, true, addReport, addHeader, stats, event.getConfig(), event.type);
            // update last daily message packed timestamp
            if (event.type == UploadType.DAILY) {
                // Recorded before sending, so the timestamp moves even when the upload fails.
                TrafficStatsStore.setLastDailyMessagePackedTs(StorageInfo.getCurrentTimeMillis());
            }
            UploadResult requestInfo = new UploadResult();
            try {
                try {
                    requestInfo.setKey(key);
                    notifyEnd(event.listener, requestInfo);
                    byte[] response = null;
                    String cause = "";
                    try {
                        // A failed POST leaves response null and fills cause. Parsing still runs,
                        // and isValidResponse decides success.
                        response = ServerHelper.httpPost(key + name, data, event.attempt);
                    } catch (IOException e) {
                        // Falls back to "IOException" so a failure never reaches the parser with
                        // an empty cause.
                        cause = e.getMessage() != null ? e.getMessage() : "IOException";
                        RoMonitor.logException(e);
                    }
                    // A null body is parsed as an empty string rather than skipped.
                    String jsonData = response != null ? new String(response) : "";
                    ServerResponseParser parser = new ServerResponseParser();
                    JSONObject json = parser.parseResponse(jsonData);
                    success = parser.isValidResponse(cause, json);
                    if (success) {
                        requestInfo.setJson(json);
                        notifyResult(event.listener, requestInfo);

                        handleResponse(parser, event, json);
                    } else {
                        requestInfo.setValue(cause);
                        notifyBegin(event.listener, requestInfo);
                    }
                } catch (Exception e) {
                    RoMonitor.logException(e);
                    requestInfo.setValue("caught " + e.getClass().getSimpleName() + " exception");
                    notifyBegin(event.listener, requestInfo);
                }
                // update tx counters
                try {
                    // Counters are touched only when stats exist and priority is not 103. Errors
                    // here are logged without changing success.
                    if (stats != null && throwException) {
                        if (success) {
                            // A header-carrying success resets the counters to success=1,
                            // failed=0, dropped=0. Other successes only increment success.
                            if (addHeader) {
                                stats.setTxSuccess(1);
                                stats.setTxFailed(0);
                                stats.setTxDropped(0);
                            } else {
                                stats.getAndIncrementTxSuccess();
                            }
                        } else {
                            // increment number of failed requests
                            stats.getAndIncrementTxFailed();
                            // increment number of dropped requests if it went beyond maximum number of attempts
                            if (event.getConfig().getTxAttempted() >= 10) {
                                // Dropped counts a failure once the stored attempt count is at
                                // least 10.
                                stats.getAndIncrementTxDropped();
                            }
                        }
                    }
                } catch (Exception e) {
                    RoMonitor.logException(e);
                }
            } catch (Exception e) {
                RoMonitor.logException(e);
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
        synchronized (notifyLock) {
            // The listener is detached so a later send of the same request reaches only global
            // listeners.
            event.listener = null;
        }
        return success;
    }

    /**
     * Send all pending data
     *
     * @param stats Traffic statistics
     */
    private void drainQueue(final TrafficCounters stats) {
        try {
            int attempts = 0;
            MonitoringDatabase connector = RoMonitor.getConfiguration();
            // Old messages are pruned first so the loop never sends them.
            extendDeadline(stats);
            int prevId = -1;
            // At most 60 messages are sent per drain, even if the store keeps growing.
            while (attempts < 60 && connector.getTxMessageCount() > 0) {
                attempts++;
                UploadRequest msg = new UploadRequest();
                if (!connector.loadTxMessage(msg)) {
                    return;
                }
                // The same id loaded twice means the previous delete had no effect. Stopping
                // prevents an endless resend.
                if (attempts > 1 && prevId == msg.count) {
                    break;
                }
                prevId = msg.count;
                // increment prior sending attempts counter in message flags
                int sent = msg.getConfig().incrementTxAttempted();
                // decrypt report text
                msg.label = PayloadEncoder.decryptField(msg.label);
                // Queued messages always start with attempt 0 for the POST.
                msg.attempt = 0;
                // flush=true prepends the header, and the label was decrypted above because it is
                // stored encrypted.
                boolean success = sendRequest(msg, StorageInfo.getCurrentDate(), stats, true);
                if (!success) {
                    // delete from DB only totally failed messages (after some attempts in case of errors)
                    if (sent >= 10) {
                        connector.deleteTxMessage(msg.count);
                    } else {
                        // update tx_flags in DB (for incremented sent attempts)
                        connector.updateTxFlags(msg.count, msg.getConfig().pack());
                    }
                    // The drain stops at the first failure; later messages wait for the next
                    // drain.
                    return;
                }
                // If the delete fails, the drain stops instead of risking a duplicate send.
                if (!connector.deleteTxMessage(msg.count)) {
                    return;
                }
            }
        } catch (Exception e) {
            RoMonitor.logException(e);
        }
    }

    /**
     * Whether current upload task can be immediately sent
     *
     * @return true can be sent now, otherwise - false
     */
    private boolean shouldSendNow() {
        // send if not temporary restricted or requested immediate sending
        return (NetworkUtils.isUnrestrictedNetwork() || task.priority == 102) & !task.forced;
    }

    @Override
    public void run() {
        MonitoringDatabase connector = RoMonitor.getConfiguration();
        // Held for the whole load–process–save cycle. clearPending and reportUpdate run after it
        // is released.
        synchronized (runLock) {
            try {
                // get tx counters from settings
                TrafficCounters stats = TrafficStatsStore.loadTxCounters();
                // Inner errors are only logged, so saveStats below still persists counters changed
                // before the failure.
                try {
                    // if report text is null, then it is signal to flush tx messages queue
                    if (task.label == null) {
                        drainQueue(stats);
                    } else {
                        // get start date
                        Date startup = StorageInfo.getCurrentDate();
                        // set message number if necessary
                        if (task.priority != 103) {
                            // Each non-103 message takes the current tx number, then the counter
                            // advances.
                            task.getConfig().setMessageNumber(stats.getTxNumber());
                            stats.getAndIncrementTxNumber();
                        }
                        // process message data (add header to message)
                        if (task.enabled) {
                            // When enabled is set, the full report is prepended. Otherwise only a
                            // non-empty identifier is.
                            task.label = ReportBuilder.buildReport(true, startup) + task.label;
                        } else {
                            // if message not packed, then add simple message header
                            if (task.identifier != null && task.identifier.length() > 0) {
                                task.label = task.identifier + task.label;
                            }
                        }
                        // message saved as pending task
                        boolean queueAsTask = task.compressed;
                        // check if message should be sent immediately
                        if (shouldSendNow()) {
                            // increment messages sending attempts counter
                            task.getConfig().incrementTxAttempted();
                            // send tx message
                            // if success, then after sending also send all postponed messages from DB
                            if (sendRequest(task, startup, stats, false)) {
                                // Reached only if shouldSendNow held: forced unset, and either an
                                // unrestricted network or priority 102. After a successful send,
                                // the queue is drained and this task is not stored.
                                drainQueue(stats);
                                queueAsTask = false;
                            }
                        }
                        // save message to queue
                        if (queueAsTask) {
                            // delete old postponed messages from DB
                            extendDeadline(stats);
                            // save message to DB if messages in queue is less than max number
                            if (connector.getTxMessageCount() < 60) {
                                // Queueing happens only when compressed is set and there was no
                                // successful send. Queued tasks are stamped with the monitoring
                                // start date, not the current time.
                                task.timestamp = startup.getTime();
                                // Stored encrypted; drainQueue decrypts before sending.
                                task.label = PayloadEncoder.encryptField(task.label);
                                connector.insertTxMessage(task);
                            } else {
                                // With 60 or more stored messages, the new one is discarded and
                                // counted as dropped.
                                stats.getAndIncrementTxDropped();
                            }
                        }
                    }
                } catch (Exception e) {
                    RoMonitor.logException(e);
                }
                // update TX statistics
                TrafficStatsStore.saveStats(stats, RoMonitor.getServiceStateValue());
            } catch (Exception e) {
                RoMonitor.logException(e);
            }
        }
        // Nulling the label means running the same request again only drains the queue.
        clearPending();
        reportUpdate();
    }
}
