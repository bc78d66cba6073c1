package usage.tracking;

import android.app.usage.UsageEvents;

/**
 * One usage event (android.app.usage.UsageEvents.Event) as the reports read it: time, package and
 * kind of event.
 */
public class UsageEventRecord {

	/** The event kinds the reports look at, by their UsageEvents.Event code; OTHER for the rest. */
	public enum EventType {
		USER_INTERACTION(7),
		SCREEN_INTERACTIVE(15),
		SCREEN_NON_INTERACTIVE(16),
		OTHER(-1);

		private final int code;

		EventType(int code) {
			this.code = code;
		}

		public static EventType fromCode(int code) {
			for (EventType type : values()) {
				if (type.code == code) {
					return type;
				}
			}
			return OTHER;
		}
	}

	private final long timestamp;
	private final String packageName;
	private final EventType type;

	/** Copies the fields of the platform event, which the platform reuses while iterating. */
	public UsageEventRecord(UsageEvents.Event event) {
		this(event.getTimeStamp(), event.getPackageName(), EventType.fromCode(event.getEventType()));
	}

	public UsageEventRecord(long timestamp, String packageName, EventType type) {
		this.timestamp = timestamp;
		this.packageName = packageName;
		this.type = type;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getPackageName() {
		return packageName;
	}

	public EventType getType() {
		return type;
	}
}
