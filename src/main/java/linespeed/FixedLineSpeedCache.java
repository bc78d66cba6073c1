/*
 * Wraps a FixedLineSpeeds object for looking up entries by BSSID, and passes BSSID checks, saved
 * entry ids and per-BSSID flags to static AppPreferences calls. Reads go to the wrapped
 * FixedLineSpeeds, while writes go to preferences. The constructor rejects a null FixedLineSpeeds,
 * and every method rejects a null BSSID before delegating.
 */
package linespeed;

import com.ixvoza.linespeed.FixedLineSpeedEntry;
import com.ixvoza.linespeed.FixedLineSpeeds;

import preferences.AppPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FixedLineSpeedCache {
    private final FixedLineSpeeds fixedLineSpeeds;
    public static final int MAX_ENTRIES = 8;
    public static final Companion Companion = new Companion(null);

    public FixedLineSpeedCache(FixedLineSpeeds fixedLineSpeeds) {
        Intrinsics.checkNotNullParameter(fixedLineSpeeds, "fixedLineSpeeds");
        this.fixedLineSpeeds = fixedLineSpeeds;
    }

    public final FixedLineSpeeds getFixedLineSpeeds() {
        return this.fixedLineSpeeds;
    }

    public final boolean isValidBssid(String bssID) {
        Intrinsics.checkNotNullParameter(bssID, "bssID");
        return AppPreferences.isValidBssid(bssID);
    }

    public final FixedLineSpeedEntry getEntry(String bssId) {
        Intrinsics.checkNotNullParameter(bssId, "bssId");
        return this.fixedLineSpeeds.findEntryByBssid(bssId);
    }

    /**
     * Only the entry's id is persisted, keyed by the BSSID; the entry object itself is not kept
     * here, and getEntry looks entries up through fixedLineSpeeds rather than through this call.
     */
    public final void saveEntry(String bssID, FixedLineSpeedEntry entry) {
        Intrinsics.checkNotNullParameter(bssID, "bssID");
        Intrinsics.checkNotNullParameter(entry, "entry");
        AppPreferences.saveLineSpeedEntryId(bssID, entry.getId());
    }

    public final void setBssidFlag(String bssID, boolean flag) {
        Intrinsics.checkNotNullParameter(bssID, "bssID");
        AppPreferences.setBssidFlag(bssID, flag);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
