package usage.tracking;

import android.util.SparseArray;

import com.tm.util.Controller;
import com.tm.util.MonitoringDatabase;
import netinfo.StorageInfo;
import platform.api.TrafficStatsAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App usage per package and hour, counted from the user-interaction usage events since the last
 * collection. Run by the session's persist batch (see Controller): isEnabled collects the new
 * events and, as nothing is kept in the database, answers false. A report (appendTo) carries the
 * sessions and empties them. The hour key is the event time in hours since the epoch.
 */
public class UsageTrackerBase implements Controller {

	/** One hour in milliseconds. */
	private static final long HOUR_MS = 60 * 60 * 1000L;

	private final TrafficStatsAccess source;

	private final Map<String, UsageSession> sessions = new HashMap<>();

	private long lastCollectTime;

	UsageTrackerBase(TrafficStatsAccess source) {
		this.source = source;
		this.lastCollectTime = StorageInfo.getCurrentTimeMillis();
	}

	/** Reads the events since the last collection into the sessions. */
	synchronized void collect() {
		if (source == null) return;
		long now = StorageInfo.getCurrentTimeMillis();
		List events = source.readEvents(lastCollectTime, now);
		lastCollectTime = now;
		if (events == null) return;
		for (Object item : events) {
			UsageEventRecord event = (UsageEventRecord) item;
			if (event.getType() != UsageEventRecord.EventType.USER_INTERACTION || event.getPackageName() == null) {
				continue;
			}
			UsageSession session = sessions.get(event.getPackageName());
			if (session == null) {
				session = new UsageSession(event.getPackageName());
				sessions.put(event.getPackageName(), session);
			}
			session.putCounter((int) (event.getTimestamp() / HOUR_MS), 1, 0);
		}
	}

	/** The sessions collected so far, one per package. */
	public synchronized List<UsageSession> getSessions() {
		return new ArrayList<>(sessions.values());
	}

	/**
	 * Appends usage{pkg{hour|count#...}...} and empties the sessions; nothing when no session was
	 * collected.
	 */
	public synchronized void appendTo(StringBuilder sb) {
		if (sessions.isEmpty()) return;
		sb.append("usage{");
		for (UsageSession session : sessions.values()) {
			sb.append(session.getPackageName()).append("{");
			SparseArray counters = session.getHourlyCounters();
			for (int i = 0; i < counters.size(); i++) {
				UsageSession.SessionCounters c = (UsageSession.SessionCounters) counters.valueAt(i);
				sb.append(counters.keyAt(i)).append("|").append(c.count).append("#");
			}
			sb.append("}");
		}
		sb.append("}");
		sessions.clear();
	}

	@Override
	public synchronized void reset() {
		sessions.clear();
	}

	@Override
	public boolean isEnabled() {
		collect();
		return false;
	}

	@Override
	public void setCallback(MonitoringDatabase iCallback) {
		// nothing of this is kept in the database
	}
}
