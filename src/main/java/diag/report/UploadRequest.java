package diag.report;

import app.config.CoreConfig;
import com.tm.monitoring.RoMonitor;

/**
 * One message for the monitoring server, run by UploadTask. The label is the message text (null
 * means: only drain the stored queue). Priority 102 sends at once even on a restricted network,
 * 103 sends the text raw, without header, report or counters. A compressed request is stored in
 * the queue when it cannot be sent; a forced one is never sent at once.
 */
public class UploadRequest {

	/** Category of the ordinary store messages. */
	public static final int CATEGORY_DEFAULT = 0;
	/** Category of debug messages (heartbeats), sent to the debug landing zone. */
	public static final int CATEGORY_DEBUG = 1;
	/** Category of speed-test results. */
	public static final int CATEGORY_SPEEDTEST = 2;

	/** Kind of message, stored with a queued message as its code. */
	public enum UploadType {
		NONE(0),
		DAILY(1),
		APP_UPDATE(2),
		AUTOSPEEDTEST(3),
		HEART_BEAT_ON(4),
		HEART_BEAT_ACTIVE(5),
		HEART_BEAT_OFF(6);

		private final int code;

		UploadType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/** NONE for an unknown code. */
		public static UploadType fromCode(int code) {
			for (UploadType type : values()) {
				if (type.code == code) {
					return type;
				}
			}
			return NONE;
		}
	}

	String label;
	String identifier;
	int priority;
	boolean forced;
	boolean enabled = true;
	boolean compressed = true;
	int attempt;
	int count;
	long timestamp;
	int categoryCode = CATEGORY_DEFAULT;
	UploadListener listener;
	UploadType type = UploadType.NONE;
	private TxFlags config = new TxFlags();

	public UploadRequest() {
	}

	public UploadRequest(UploadListener listener) {
		this.listener = listener;
	}

	public UploadRequest asDebug() {
		this.categoryCode = CATEGORY_DEBUG;
		return this;
	}

	public UploadRequest asSpeedtest() {
		this.categoryCode = CATEGORY_SPEEDTEST;
		return this;
	}

	/**
	 * A short diagnostic notification: sent as its identifier (see setTag) without the full
	 * report.
	 */
	public UploadRequest asNotification() {
		this.enabled = false;
		this.label = "";
		return this;
	}

	/** As asNotification, and sent at once (priority 102) because a reply is awaited. */
	public UploadRequest asRequest() {
		asNotification();
		this.priority = 102;
		return this;
	}

	/** A dump: the body (see setBody) is sent raw (priority 103), without header or report. */
	public UploadRequest asDump() {
		this.enabled = false;
		this.priority = 103;
		return this;
	}

	/** The text sent before the label, as setIdentifier. */
	public UploadRequest setTag(String tag) {
		return setIdentifier(tag);
	}

	/** The message text, as setLabel. */
	public UploadRequest setBody(String body) {
		return setLabel(body);
	}

	/** The category that picks the server (see ServerHelper.buildRequestKey). */
	public int getCategory() {
		return categoryCode;
	}

	/** The path of the store service, appended to the server key. */
	public String getPayloadName() {
		CoreConfig config = RoMonitor.getCoreConfig();
		return config != null ? config.getStoreUrl() : "";
	}

	public TxFlags getConfig() {
		return config;
	}

	public UploadRequest setConfig(TxFlags config) {
		this.config = config;
		return this;
	}

	public UploadListener getListener() {
		return listener;
	}

	public String getLabel() {
		return label;
	}

	public UploadRequest setLabel(String label) {
		this.label = label;
		return this;
	}

	public UploadRequest setIdentifier(String identifier) {
		this.identifier = identifier;
		return this;
	}

	public int getPriority() {
		return priority;
	}

	public UploadRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public UploadRequest setForced(boolean forced) {
		this.forced = forced;
		return this;
	}

	public UploadRequest setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public UploadRequest setCount(int count) {
		this.count = count;
		return this;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public UploadRequest setTimestamp(long timestamp) {
		this.timestamp = timestamp;
		return this;
	}

	public int getCategoryCode() {
		return categoryCode;
	}

	public UploadRequest setCategoryCode(int categoryCode) {
		this.categoryCode = categoryCode;
		return this;
	}

	public UploadType getType() {
		return type;
	}

	public UploadRequest setType(UploadType type) {
		this.type = type;
		return this;
	}
}
