/*
 * Loads and saves transaction counters and session statistics under flat preference keys, and
 * keeps the time the last daily message was packed through a PreferenceProperty. loadTrafficStats
 * also writes: each call counts one more rs, counts a drs when the stored update time is ahead of
 * now, stamps the current elapsed time and persists those three keys at once. saveStats writes the
 * tx group, the session group or both in a single apply.
 */
package app.store;

import android.content.SharedPreferences;

import com.tm.monitoring.SessionCounters;

import netinfo.StorageInfo;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.PropertyReference0Impl;

public final class TrafficStatsStore {

    static final kotlin.reflect.KProperty[] $$delegatedProperties = {
            Reflection.property0(new PropertyReference0Impl(TrafficStatsStore.INSTANCE, TrafficStatsStore.class, "lastDailyMessagePackedTs",
                    "getLastDailyMessagePackedTs()J", 0))};

    public static final TrafficStatsStore INSTANCE = new TrafficStatsStore();
    private static final PreferenceProperty lastDailyMessagePackedTsPref =
            new PreferenceProperty("KEY_LAST_DAILY_MSG_PACKED", 0L);

    private TrafficStatsStore() {}

    public static final TrafficCounters loadTxCounters() {
        SharedPreferences prefs = PrefsStore.getPrefs();
        return new TrafficCounters(
                prefs.getInt("tx.number", 0),
                prefs.getInt("tx.success", 0),
                prefs.getInt("tx.failed", 0),
                prefs.getInt("tx.dropped", 0));
    }

    public static final SessionCounters loadTrafficStats() {
        // Starts from all zeros, then overwrites each field from preferences; a missing key yields
        // 0.
        SessionCounters stats = new SessionCounters(0L, 0, 0, 0L, 0, 0, 0L);
        SharedPreferences prefs = PrefsStore.getPrefs();

        stats.setStartTime(prefs.getLong("prf.lt", 0L));
        stats.setAccumulatedSeconds(prefs.getInt("prf.ut", 0));
        stats.setRsCount(prefs.getInt("prf.rsa", 0));
        stats.setDrsCount(prefs.getInt("prf.rsd", 0));
        stats.setPmpCount(prefs.getInt("prf.mp", 0));
        stats.setLastUpdateTime(prefs.getLong("prf.ldrt", 0L));
        stats.setLastLm(prefs.getLong("tx.l.aggmp", 0L));

        // the stored timestamp lies ahead of the current time
        long now = StorageInfo.getElapsedRealtime();
        // For example, a stored 500000 with now at 1200 counts one drs; in either case the stored
        // time is then replaced with now.
        if (now < stats.getLastUpdateTime()) {
            stats.incrementDrsCount();
        }
        stats.setLastUpdateTime(now);
        // Each load counts as one rs, so calling this twice adds two.
        stats.incrementRsCount();

        // Only the three changed keys are saved here; the other fields stay as loaded until
        // saveStats runs.
        PrefsEditor ed = new PrefsEditor();
        ed.putInt("prf.rsa", stats.getRsCount());
        ed.putInt("prf.rsd", stats.getDrsCount());
        ed.putLong("prf.ldrt", stats.getLastUpdateTime());
        ed.apply();

        return stats;
    }

    public static final void saveStats(
            TrafficCounters txCounters,
            SessionCounters sessionCounters) {
        // With both arguments null, no editor is created and nothing is written.
        if (txCounters == null && sessionCounters == null) {
            return;
        }

        PrefsEditor ed = new PrefsEditor();

        // A null group leaves its keys as they were, so tx counters can be saved without touching
        // session stats, and the other way round.
        if (txCounters != null) {
            // getTxNumber masks its value, so the stored number lies within 0 to 65535.
            ed.putInt("tx.number", txCounters.getTxNumber());
            ed.putInt("tx.success", txCounters.getTxSuccess());
            ed.putInt("tx.failed", txCounters.getTxFailed());
            ed.putInt("tx.dropped", txCounters.getTxDropped());
        }

        if (sessionCounters != null) {
            ed.putLong("prf.lt", sessionCounters.getStartTime());
            // This overwrites the prf.ldrt value that loadTrafficStats stored, so whichever writes
            // last wins.
            ed.putLong("prf.ldrt", sessionCounters.getLastUpdateTime());
            ed.putInt("prf.ut", sessionCounters.getAccumulatedSeconds());
            ed.putInt("prf.rsa", sessionCounters.getRsCount());
            ed.putInt("prf.rsd", sessionCounters.getDrsCount());
            ed.putInt("prf.mp", sessionCounters.getPmpCount());
            ed.putLong("tx.l.aggmp", sessionCounters.getLastLm());
        }

        ed.apply();
    }

    /**
     * Returns 0 until set; the 0L default makes this a long key.
     */
    public static final long getLastDailyMessagePackedTs2() {
        return (long) lastDailyMessagePackedTsPref.getValue(INSTANCE, $$delegatedProperties[0]);
    }

    public static final void setLastDailyMessagePackedTs(long j) {
        lastDailyMessagePackedTsPref.setValue(INSTANCE, $$delegatedProperties[0], j);
    }
}
