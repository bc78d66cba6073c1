package com.tm.util;

import android.app.usage.UsageStats;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import kotlin.jvm.internal.Intrinsics;
import usage.tracking.UsageEventRecord;

/**
 * Filter for Usage Stats.
 */
public final class UsageFilter {

	public static final UsageFilter INSTANCE = new UsageFilter();

	private UsageFilter() {
	}

	/**
	 * Filters a list of events by a given type.
	 *
	 * @param toFilter   List of events to evaluate.
	 * @param validTypes Types of events to look for.
	 * @return List of filtered events
	 */
	public static final List filterByType(List toFilter,
										  List validTypes) {
		// A null toFilter gives an empty list. Elements must be UsageEventRecord or the cast
		// throws.
		Intrinsics.checkNotNullParameter(validTypes, "validTypes");
		List filteredList = new ArrayList();
		if (toFilter == null) {
			return filteredList;
		}

		for (Object element : toFilter) {
			UsageEventRecord event = (UsageEventRecord) element;
			if (validTypes.contains(event.getType())) {
				filteredList.add(element);
			}
		}

		return filteredList;
	}

	/**
	 * Finds the package that was used last, by comparing the last time each package was used.
	 *
	 * @param usageStats List of usage stats to evaluate.
	 * @return Name of the package or null.
	 */
	public static final String getMostRecentPackage(List usageStats) {
		Intrinsics.checkNotNullParameter(usageStats, "usageStats");
		if (usageStats.isEmpty()) {
			return null;
		}
		// Keyed by last-used time, so of two equal times the later list element wins. lastKey is
		// the newest.
		TreeMap svcPkgs = new TreeMap();

		for (Object pkg : usageStats) {
			UsageStats pkgStats = (UsageStats) pkg;
			svcPkgs.put(pkgStats.getLastTimeUsed(), pkgStats);
		}

		// Always true here, since usageStats was checked as non-empty.
		if (!svcPkgs.isEmpty()) {
			Object usageStatsRef = svcPkgs.get(svcPkgs.lastKey());
			Intrinsics.checkNotNull(usageStatsRef);
			return ((UsageStats) usageStatsRef).getPackageName();
		} else {
			return null;
		}
	}
}
