/*
 * Keeps per-day traffic counters keyed by day of year in a concurrent sorted map, with the year
 * ignored, and fills them from a TrafficSource for today and yesterday. Every write prunes days
 * outside a window from 60 days back to 30 days ahead. isEnabled refreshes the counters and copies
 * them into a snapshot, which setCallback saves and reset empties, so isEnabled must run before
 * setCallback for the saved data to be current.
 */
package traffic;

import app.monitor.TrafficCounters;
import com.tm.util.Controller;
import com.tm.util.DailyStatsBuilder;
import com.tm.util.DebugLog;
import com.tm.util.MonitoringDatabase;
import netinfo.StorageInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class TotalTraffic implements Controller
{
	/**
	 * Shared by pruning and refreshing; each user sets the time first because another call may
	 * have moved it.
	 */
	private final Calendar c = new GregorianCalendar();
	private final ConcurrentSkipListMap traffic = new ConcurrentSkipListMap();
	private TreeMap trafficSnapshot = new TreeMap();
	private final TrafficSource provider;

	public TotalTraffic(TrafficSource traffic)
	{
		this.provider = traffic;
	}

	/**
	 * Replaces any counters already stored for that day instead of adding to them, then prunes old
	 * days.
	 */
	private void putTrafficInternal(Integer day, long mobile_rx, long mobile_tx, long wifi_rx, long wifi_tx)
	{
		TrafficCounters holder = new TrafficCounters();
		holder.mobileRx = mobile_rx;
		holder.mobileTx = mobile_tx;
		holder.wifiRx = wifi_rx;
		holder.wifiTx = wifi_tx;
		traffic.put(day, holder);
		removeTrafficBeforeTimestamp();
	}

	private void removeTrafficBeforeTimestamp()
	{
        this.c.setTimeInMillis(StorageInfo.getCurrentTimeMillis());
        this.c.add(Calendar.DAY_OF_YEAR, -60); // 60 days back
        int startDay = this.c.get(Calendar.DAY_OF_YEAR);
        this.c.add(Calendar.DAY_OF_YEAR, 90); // 30 days ahead
        int endDay = this.c.get(Calendar.DAY_OF_YEAR);

        Set daysToRemove = new HashSet();

        // Without a wrap, today as day 100 keeps days 40 to 129. On day 20 of a 365-day year,
        // start is 325 and end is 50, so the else branch removes days 50 to 324.
        if (startDay > 0 && endDay > startDay)
        {
        	daysToRemove.addAll(traffic.headMap(startDay).keySet());
	        daysToRemove.addAll(traffic.tailMap(endDay).keySet());
        }
        else
        {
        	// the kept range wraps around the turn of the year
	        daysToRemove.addAll(traffic.subMap(endDay, startDay).keySet());
        }

        // The head, tail and sub views are live, so their keys are copied into a set before
        // anything is removed.
        for (Iterator iterator = daysToRemove.iterator(); iterator.hasNext();)
        {
            Integer date = (Integer) iterator.next();
			this.traffic.remove(date);
        }
	}

	private static Set collectKeysBetween(ConcurrentSkipListMap traffic, long startTimestamp, long endTimestamp, Calendar c)
	{
		c.setTimeInMillis(startTimestamp);
		int fromDay = c.get(Calendar.DAY_OF_YEAR);
		c.setTimeInMillis(endTimestamp);
		int toDay = c.get(Calendar.DAY_OF_YEAR);
		return keysInDayRange(traffic, fromDay, toDay);
	}

	/**
	 * Both ends are inclusive. When fromDay is after toDay the range wraps, so 360 to 5 takes days
	 * 360 and up plus days up to 5.
	 */
	private static Set keysInDayRange(ConcurrentSkipListMap traffic, int fromDay, int toDay)
	{
        Set keys;												
		if (fromDay <= toDay)
		{
			keys = traffic.subMap(fromDay, toDay + 1).keySet();
        }
		else
		{
			keys = new HashSet();
			keys.addAll(traffic.headMap(toDay+1).keySet());
			keys.addAll(traffic.tailMap(fromDay).keySet());
		}
		return keys;
	}

	/**
	 * Each key is placed in the current year, or in the prior year if that date is still ahead.
	 * For example, on day 10 a key of 350 means day 350 of last year.
	 */
	static long earliestTimestampOf(Map traffic)
	{
		if (traffic == null || traffic.isEmpty())
		{
			return StorageInfo.getCurrentTimeMillis();
		}

		long now = StorageInfo.getCurrentTimeMillis();
		long earliest = now;
		Calendar c = Calendar.getInstance();
		for (Iterator iter = traffic.entrySet().iterator(); iter.hasNext();)
		{
			int day = (Integer) ((Map.Entry) iter.next()).getKey();
			c.setTimeInMillis(now);
			c.set(Calendar.DAY_OF_YEAR, day);
			final long t = c.getTimeInMillis();
			if (t > now)
			{
				c.add(Calendar.YEAR, -1);
				earliest = Math.min(earliest, c.getTimeInMillis());
			}
			else
			{
				earliest = Math.min(earliest, t);
			}
		}
		return earliest;
	}

	/**
	 * resets the current TrafficSnapshot
	 */
	@Override
	public void reset()
	{
		trafficSnapshot.clear();
	}

	/**
	 * removes all daily traffic counters 
	 */
	public void clear()
	{
		traffic.clear();		
	}

	/**
	 * Refreshes the recent days and copies all daily counters into the snapshot.
	 */
	@Override
	public boolean isEnabled()
	{
		updateRecentDays();
		trafficSnapshot.clear();

		// Each entry is copied, so later updates to traffic leave the snapshot unchanged.
		synchronized (traffic)
		{
			for (Iterator iterator = traffic.keySet().iterator(); iterator.hasNext();)
			{
				Integer day = (Integer) iterator.next();
				TrafficCounters holder = new TrafficCounters();
				holder.copyFrom((TrafficCounters) traffic.get(day));
				trafficSnapshot.put(day, holder);
			}
		}
		return true;
	}

	/**
	 * Hands the current snapshot to the database.
	 */
	@Override
	public void setCallback(final MonitoringDatabase measurement)
	{
		measurement.saveTotalTraffic(trafficSnapshot);
	}

	/**
	 * Sums the counters of every stored day in the inclusive day range. The year is ignored, so
	 * each day counts at most once.
	 */
	public TrafficCounters getTrafficBetween(long from, long to)
	{
		TrafficCounters result = new TrafficCounters();
		for (Iterator iter = collectKeysBetween(traffic, from, to, new GregorianCalendar()).iterator(); iter.hasNext();)
		{
			Integer day = (Integer) iter.next();
			result.add((TrafficCounters) traffic.get(day));
		}
		return result;
	}

	public TreeMap getTrafficMapBetween(long from, long to)
	{
		return DailyStatsBuilder.buildDailyMap(this.traffic, from, to);
	}

	long getEarliestTimestamp()
	{
		return earliestTimestampOf(this.traffic);
	}

	/**
	 * Loads the daily counters from the database.
	 */
	public void restore(MonitoringDatabase storageController)
	{
		try
		{
			// Load failures are logged here and are not passed to the caller.
			storageController.loadTotalTraffic(traffic);
		}
		catch (Exception e)
		{
            DebugLog.logErrorDetail("RO.TotalTraffic", e, "restore from database: TotalTraffic.deserialize");
		}
	}

	public synchronized void updateRecentDays()
	{
        c.setTimeInMillis(StorageInfo.getCurrentTimeMillis());
		TrafficCounters usage = this.provider.getUsage(c);
		putTrafficInternal(c.get(Calendar.DAY_OF_YEAR), usage.mobileRx, usage.mobileTx, usage.wifiRx, usage.wifiTx);

		// Reset because putTrafficInternal moved c while pruning, then stepped back one day to
		// read yesterday's usage.
		c.setTimeInMillis(StorageInfo.getCurrentTimeMillis());
		c.add(Calendar.DAY_OF_YEAR, -1);
		usage = this.provider.getUsage(c);
		putTrafficInternal(c.get(Calendar.DAY_OF_YEAR), usage.mobileRx, usage.mobileTx, usage.wifiRx, usage.wifiTx);
	}
}
