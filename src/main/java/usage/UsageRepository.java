/*
 * Single shared access point that turns DataUsageReader traffic buckets for a time range into
 * UsageRecord lists. ConnectionType chooses whether mobile, wifi or both sources are read.
 */
package usage;

import java.util.ArrayList;
import java.util.List;

import traffic.DataUsageReader;

public class UsageRepository {
    private static UsageRepository instance;
    /**
     * Created once with the singleton and shared by all queries.
     */
    private DataUsageReader networkData;

    public enum ConnectionType {
        MOBILE_ONLY,
        MOBILE_AND_WIFI,
        WIFI_ONLY
    }

    public static UsageRepository getInstance() {
        UsageRepository current;
        // Locking on the class makes concurrent first calls share one instance.
        synchronized (UsageRepository.class) {
            if (instance == null) {
                instance = new UsageRepository();
            }
            current = instance;
        }
        return current;
    }

    private UsageRepository() {
        networkData = new DataUsageReader();
    }

    private List<UsageRecord> queryByMode(long startTime, long endTime, ConnectionType connectionType) {
        List<DataUsageReader.TrafficBucket> arrayList = new ArrayList();
        switch (connectionType) {
            case MOBILE_ONLY:
                arrayList.addAll(this.networkData.queryMobileUsageForSim(startTime, endTime));
                break;
            case WIFI_ONLY:
                arrayList.addAll(this.networkData.queryWifiUsageRaw(startTime, endTime));
                break;
            // Mobile buckets come first, then wifi buckets; overlapping buckets are not merged.
            case MOBILE_AND_WIFI:
                arrayList.addAll(this.networkData.queryMobileUsageForSim(startTime, endTime));
                arrayList.addAll(this.networkData.queryWifiUsageRaw(startTime, endTime));
                break;
        }
        return mapToModels(arrayList);
    }

    private static List<UsageRecord> mapToModels(List<DataUsageReader.TrafficBucket> list) {
        // Sized to the bucket count, with one record per bucket in the same order.
        List<UsageRecord> arrayList = new ArrayList(list.size());
        for (DataUsageReader.TrafficBucket toModel : list) {
            arrayList.add(UsageRecord.fromSample(toModel));
        }
        return arrayList;
    }

    /**
     * Example: MOBILE_ONLY with three SIM buckets returns three records; if the reader returns no
     * buckets, the list is empty.
     */
    public List<UsageRecord> getUsage(long startTime, long endTime, ConnectionType connectionType) {
        return queryByMode(startTime, endTime, connectionType);
    }
}
