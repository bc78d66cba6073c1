package location;

import com.tm.monitoring.RoMonitor;
import app.time.TimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Algorithm discovers dominant cell base station clusters that describe frequently visited location areas.
 */
public class MobilityClusters {

    private String tag; // signature of the tag

    /**
     *
     * @param tag the signature of the tag for monitor reporting purpose
     */
    public MobilityClusters(String tag) {
        this.tag = tag;
    }

    /**
     * Assigns locations, i.e. base stations, to each of the clusters.
     * @param clusters clusters of base stations
     * @param cells mapping between timestamps and cell IDs
     */
    private void assignLocations(TreeMap clusters, TreeMap cells) {
        // subMap excludes its upper key, so the cell seen exactly at the cluster end is looked up
        // separately and added by initCells. Cluster bounds always come from window keys, which
        // are keys of cells.
        for (Object key: clusters.keySet()) {
            Cluster c = (Cluster)clusters.get(key);
            Long sKey = (Long)c.getEnd();
            SortedMap subMap = cells.subMap(c.getStart(), sKey);
            c.initCells(subMap, (Integer)cells.get(sKey));
            clusters.put(key, c);
        }
    }

    /**
     * Pre-calculates scores for each of the clusters.
     * @param clusters clusters
     */
    private void finishClusters(TreeMap clusters) {
        if (clusters == null) {
            return;
        }
        // Computing the score here caches it, so the report loop only reads it.
        for (Object key: clusters.keySet()) {
            Cluster cluster = (Cluster)clusters.get(key);
            // computes and caches the score
            cluster.getScore();
        }
    }

    /**
     * Removes clusters that wont get a good score because a very small number of base stations are assigned to them.
     * @param clusters clusters of base stations
     */
    private void removeSparseClusters(TreeMap clusters) {
        if (clusters == null) {
            return;
        }

        List<Integer> sparseInd = new ArrayList<>();
        for (Object key: clusters.keySet()) {
            // minimum required number of distinct cells to cover a duration of the cluster
            long minCells = Math.round(0.5714285714285714*(((Cluster)clusters.get(key)).getCount() - 2.0) + 6.0);
            if (((Cluster)clusters.get(key)).getDistinctCellCount() < minCells) {
                sparseInd.add((Integer)key);
            }
        }
        // Removal happens after the scan so the key set is not modified while being iterated.
        for (Integer key: sparseInd) {
            if (clusters.containsKey(key)) {
                clusters.remove(key);
            }
        }
    }

    /**
     * Groups similar subsets to clusters.
     * @param windows filtered subsets
     * @return clusters of base stations
     */
    private TreeMap buildClusters(TreeMap windows) {

        TreeMap clusters = new TreeMap();
        // Windows arrive in ascending start order. Each window joins the first cluster it overlaps
        // or lies inside, widening that cluster's bounds as needed and adding to its count. A
        // window disjoint from all clusters starts a new one.
        for (Object key: windows.keySet()) {
            Long winStart = (Long)key;
            Long winEnd = (Long)windows.get(key);

            int ind = -1;
            Cluster cl = null;
            for (Object kCl: clusters.keySet()) {
                Integer it = (Integer)kCl;
                cl = (Cluster)clusters.get(it);
                if (winStart < cl.getStart() && cl.getEnd() < winEnd) {
                    ind = it;
                    cl.setStart(winStart);
                    cl.setEnd(winEnd);
                    break;
                }
                if (cl.getStart() < winStart && winStart <= cl.getEnd() && cl.getEnd() < winEnd) {
                    ind = it;
                    cl.setEnd(winEnd);
                    break;
                }
                if (winStart < cl.getStart() && cl.getStart() <= winEnd && winEnd < cl.getEnd()) {
                    ind = it;
                    cl.setStart(winStart);
                    break;
                }
                if (cl.getStart() <= winStart && winEnd <= cl.getEnd()) {
                    ind = it;
                    break;
                }
            }
            if (ind >= 0) {
                if (cl != null) {
                    cl.setCount(cl.getCount() + 1);
                    clusters.put(ind, cl);
                }
            } else {
                if (ind == -1) {
                    // Keys run 0, 1, 2, … in creation order because nothing is removed while
                    // building.
                    clusters.put(clusters.size(), new Cluster(winStart, winEnd, 1));
                }
            }
        }

        return clusters;
    }

    /**
     * Identifies subsets within the rolling window that contain at least the minimum number of distinct cell base stations.
     * @param cells All cell base stations that we get through the day.
     * @param width defined width for the rolling window
     * @param minCells minimum required number of distinct cells in the given time window.
     * @return map of map filtered subsets, start and end timestamps for each subset
     */
    private TreeMap filterWindows(TreeMap cells, int width, int minCells) {
        TreeMap windows = new TreeMap();
        TreeMap actWin = new TreeMap();
        HashSet<Integer> actCells = new HashSet<>(minCells);
        for (Object key: cells.keySet()) {
            Long id = (Long)key;
            actWin.put(id, (Integer)cells.get(id));
            actCells.add((Integer)cells.get(id));

            // Distinct cells are recomputed only if old entries fell out of the width. Otherwise
            // the add above has already extended the set.
            boolean updateCells = (((Long)key) - ((Long)actWin.firstKey()) > width);
            // Entries more than width ms older than the current timestamp leave the window. With a
            // 30 min width, an entry at t=0 is dropped once t exceeds 1,800,000 ms.
            while (((Long)key) - ((Long)actWin.firstKey()) > width) {
                Long sKey = (Long)actWin.firstKey();
                actWin.remove(sKey);
            }
            //  update actual set of distinct cells
            if (updateCells) {
                actCells = collectCellIds(actWin);
            }
            if (actCells.size() >= minCells) {
                // shrink the window from its start until it has too few distinct cells
                Long firstKey;
                // Each removal drops at most one distinct cell, so the loop stops with exactly
                // minCells - 1 distinct cells left. actWin therefore stays non-empty for lastKey
                // as long as minCells is at least 2. firstKey ends as the latest start for which
                // the window still held minCells distinct cells.
                do {
                    firstKey = (Long) actWin.firstKey();
                    actWin.remove(firstKey);
                    actCells = collectCellIds(actWin);
                } while (actCells.size() >= minCells);

                // Removed keys never return to actWin, so window starts are distinct and no entry
                // is overwritten. A following window needs new cells beyond the remaining minCells
                // - 1.
                windows.put(firstKey, (Long) actWin.lastKey());
            }
        }

        return windows;
    }

    /**
     * Collects IDs of cell base stations that were observed to be connected a timeline.
     * @param cells timemap of cells
     * @return id(s) of distinct cell base station(s)
     */
    private HashSet collectCellIds(TreeMap cells) {
        HashSet ids = new HashSet();
        for (Object key: cells.keySet()) {
            Long timestamp = (Long)key;
            ids.add((Integer)cells.get(timestamp));
        }
        return ids;
    }

    /**
     * Helper entry point method to report discovered mobility clusters to the monitor.
     * @param cells timeline of unique cell base stations
     */
    public void reportMobility(TreeMap cells) {
        if (cells == null) {
            return;
        }
        try {
            // 1,800,000 ms fits in an int.
            int width = 30 * 60 * 1000; // default size of the window at 30 minutes
            int minCellsCount = 5; // default minimum of cell ids at five
            TreeMap subSets = filterWindows(cells, width, minCellsCount);

            TreeMap clusters = buildClusters(subSets);
            assignLocations(clusters, cells);
            removeSparseClusters(clusters);
            finishClusters(clusters);
            StringBuilder sb = new StringBuilder();
            for (Object key: clusters.keySet()) {
                // Scores are reported as rounded hundredths, so 0.8349 becomes 83. Entries take
                // the form start,end,score| inside mobC{...}. Nothing is saved when no cluster
                // survives.
                long score = Math.round(((Cluster)clusters.get(key)).getScore() * 100);

                sb.append(TimeFormatter.formatTimestamp(((Cluster)clusters.get(key)).getStart())).append(",");
                sb.append(TimeFormatter.formatTimestamp(((Cluster)clusters.get(key)).getEnd())).append(",");
                sb.append(score).append("|");
            }
            if (sb.length() > 0) {
                String val = "mobC{" + sb.toString() + "}";
                if (val != null) {
                    RoMonitor.getInstance().saveMetadata(tag, val);
                }
            }

        } catch (Exception e) {
            // A failure anywhere aborts the whole report, and no partial result is saved.
            RoMonitor.logException(e);
        }
    }

    private class Cluster {
        private long start;
        private long end;
        private int count; // number of subsets that became part of this cluster

        private TreeMap cellTimeline;
        private Integer distinctCellCount;
        private HashMap firstSeenByCell;
        private HashMap lastSeenByCell;
        private Double firstMedian;
        private Double lastMedian;
        private ArrayList firstDiffs;
        private ArrayList lastDiffs;

        private Double score;

        /**
         * Cluster class constructor.
         *
         * @param start timestamp
         * @param end timestamp
         * @param count number of subsets
         */
        public Cluster(long start, long end, int count) {
            this.cellTimeline = null;
            this.distinctCellCount = null;
            this.firstSeenByCell = null;
            this.lastSeenByCell = null;
            this.firstMedian = null;
            this.lastMedian = null;
            this.firstDiffs = null;
            this.lastDiffs = null;
            this.score = null;
            this.start = start;
            this.end = end;
            this.count = count;
        }

        /**
         * Trapezoid estimation function - implements function approximation to trapezoid between 10% and 90% of the cluster duration.
         */
        private double trapezoid(double x) {
            // The score is 0 up to 10% of the duration, rises linearly to 1 at 25%, stays 1 until
            // 75%, and falls to 0 at 90%. For a 100 min cluster, x = 17.5 min gives 0.5. A
            // zero-length cluster scores 0 for every x.
            double pointI = (10 / 100.0) * getDuration();
            double pointII = (25 / 100.0) * getDuration();
            double pointIII = (75 / 100.0) * getDuration();
            double pointIV = (90 / 100.0) * getDuration();

            if (pointI < x && x <= pointII) {
                return 0 + ((1/(pointII - pointI)) * (x - pointI));
            } else {
                if (pointII < x && x <= pointIII) {
                    return 1.0;
                } else {
                    if (pointIII <= x && x < pointIV) {
                        return 1 + ((-1/(pointIV - pointIII)) * (x - pointIII));
                    } else {
                        return 0.0;
                    }
                }
            }
        }

        /**
         * Symmetry score that estimates symmetry of the time intervals model.
         * @return score comparing the sums of first and last seen time differences
         */
        private double symmetryScore() {

            // This must run after both medianDiff calls, which fill firstDiffs and lastDiffs.
            long firstSum = 0;
            if (firstDiffs != null) {
                for (Long diff : (ArrayList<Long>) firstDiffs) {
                    firstSum = firstSum + diff;
                }
            }
            long lastSum = 0;
            if (lastDiffs != null) {
                for (Long diff : (ArrayList<Long>) lastDiffs) {
                    lastSum = lastSum + diff;
                }
            }
            // The score is 1 when the sums match, 0 when they differ by half of firstSum, and
            // negative beyond that. firstSum 100 and lastSum 80 give 1 - 20/50 = 0.6. A zero
            // firstSum scores 0.
            double allowedDiff = firstSum / 2.0;
            if (allowedDiff > 0) {
                return 1 - (Math.abs(firstSum - lastSum)/allowedDiff);
            } else {
                return 0.0;
            }

        }

        /**
         * Cluster duration.
         * @return difference between start and end timestamps
         */
        public long getDuration() {
            return end - start;
        }

        /**
         * Timeline of first observed (distinct) cell base stations.
         * @return map of cells as keys and timestamps a values
         */
        public HashMap getFirstSeenByCell() {
            // The timeline is iterated in ascending time, so the first entry per cell is kept. The
            // map stays null until initCells has run and is cached after the first build.
            if (firstSeenByCell == null && cellTimeline != null) {
                firstSeenByCell = new HashMap();
                for (Object key: cellTimeline.keySet()) {
                    Long timestamp = (Long)key;
                    if (!firstSeenByCell.containsKey((Integer)cellTimeline.get(timestamp))) {
                        firstSeenByCell.put((Integer) cellTimeline.get(timestamp), timestamp);
                    }
                }
            }
            return firstSeenByCell;
        }

        /**
         * Timeline of last observed cell base stations.
         * @return map of cells as keys and timestamps a values
         */
        public HashMap getLastSeenByCell() {
            if (lastSeenByCell == null && cellTimeline != null ) {
                lastSeenByCell = new HashMap();
                for (Object key: cellTimeline.keySet()) {
                    Long timestamp = (Long)key;
                    // Later timestamps overwrite earlier ones, leaving each cell's latest
                    // sighting.
                    lastSeenByCell.put((Integer)cellTimeline.get(timestamp), timestamp);
                }
            }
            return lastSeenByCell;
        }

        /**
         * Median time differences in ms from the end of an interval
         * @param times map of cell bases and theirs timestamps of observation
         * @param type punctual time to reference the difference from (either 1 - start time, 2 - last time)
         * @return median time difference
         */
        public Double medianDiff(HashMap times, int type) {
            if (times == null) {
                return null;
            }

            // Differences are measured back from the latest timestamp in the map, so that cell
            // gets 0. An empty map makes Collections.max throw.
            List vals = new ArrayList(times.size());
            for (Object key: times.keySet()) {
                Long timestamp = (Long)times.get(key);
                vals.add(timestamp);
            }
            Long maxVal = (Long)Collections.max(vals);

            ArrayList<Long> diffs = new ArrayList(times.size());
            for (Long val: (List<Long>)vals) {
                diffs.add(maxVal - val);
            }
            if (type == 1 ) {
                // The stored list is the same object sorted below. symmetryScore only sums it, so
                // the order does not matter.
                firstDiffs = diffs;
            }
            if (type == 2 ) {
                lastDiffs = diffs;
            }


            Collections.sort(diffs);
            int n = diffs.size();

            int ind = (int)Math.floor(n/2);

            // Even counts average the two middle values: diffs 0, 10, 20, 40 give 15.
            if (n % 2 == 1) {
                // median is the midmost value in the set
                return (double)diffs.get(ind);
            } else {
                return (diffs.get(ind-1) + diffs.get(ind))/2.0;
            }
        }

        /**
         * The cluster score averages the trapezoid scores of the median first seen and last seen
         * time differences with the symmetry score.
         *
         * @return score indicating chances to fulfill required criteria
         */
        public double getScore() {
            // Medians are computed first because they fill the diff lists that symmetryScore
            // reads. The result is cached, so later changes to cells or bounds do not alter it.
            if (score == null) {
                if (firstMedian == null || firstDiffs == null) {
                    firstMedian = medianDiff(getFirstSeenByCell(), 1);
                }
                if (lastMedian == null || lastDiffs == null) {
                    lastMedian = medianDiff(getLastSeenByCell(), 2);
                }
                score = (trapezoid(firstMedian) + trapezoid(lastMedian) + symmetryScore()) / 3;
            }
            return score;
        }

        /**
         *
         * @return number of subsets that became part of the cluster
         */
        public int getCount() {
            return count;
        }

        /**
         *
         * @return number of distinct base stations assigned to the cluster
         */
        public Integer getDistinctCellCount() {
            // This stays null until initCells has set the timeline, so callers that unbox it must
            // run after assignLocations.
            if (distinctCellCount == null) {
                if (getLastSeenByCell() != null) {
                    distinctCellCount = lastSeenByCell.size();
                }
            }
            return distinctCellCount;
        }
        public long getStart() { return start; }

        public long getEnd() { return end; }


        public boolean initCells(SortedMap cells, Integer lastId) {
            if (cells == null) {
                return false;
            }
            // Only the first call fills the timeline; later calls return false and change nothing.
            // end is added explicitly because the passed map excludes it.
            if (cellTimeline == null) {
                cellTimeline = new TreeMap();
                for (Object key: cells.keySet()) {
                    Long ts = (Long)key;
                    cellTimeline.put(ts, (Integer)cells.get(ts));
                }
                cellTimeline.put(end, lastId);
                return true;
            } else {
                return false;
            }
        }

        public void setCount(int count) { this.count = count; }

        public void setStart(long start) { this.start = start; }

        public void setEnd(long end) { this.end = end; }

    }

}
