/*
 * Holds traffic totals for one time span as mobile, wifi and total counters. getRoaming returns
 * the wifi counters and getNonRoaming returns the mobile ones.
 */
package traffic;

import app.monitor.TrafficCounters;

public class TrafficRecord2
{
    long startTime = 0;
    long endTime = 0;
    long mergeCount = 1;
    TrafficCounters mobileTraffic = new TrafficCounters();
    TrafficCounters wifiTraffic = new TrafficCounters();
    TrafficCounters totalTraffic = new TrafficCounters();

    public TrafficRecord2()
    {
    }

    /**
     * Keeps its own start unless it is 0 and moves endTime to the merged record's start.
     * mergeCount starts at 1, so two merges give 3.
     */
    public void merge(TrafficRecord2 record)
    {
        if (startTime == 0)
        {
            startTime = record.startTime;
        }
        mobileTraffic.add(record.mobileTraffic);
        wifiTraffic.add(record.wifiTraffic);
        totalTraffic.add(record.getTotal());
        endTime = record.startTime;
        mergeCount++;
    }

    public TrafficCounters getTotal()
    {
        return totalTraffic;
    }

    public TrafficCounters getRoaming()
    {
        return wifiTraffic;
    }

    public TrafficCounters getNonRoaming()
    {
        return mobileTraffic;
    }

    public long getStartTime()
    {
        return startTime;
    }


    public TrafficRecord2(long startTime, long endTime)
    {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
