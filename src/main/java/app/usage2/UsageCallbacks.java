/*
 * Two callbacks: one receives an insertion-ordered LinkedHashMap, the other an
 * IxneBexRequests.PermissionError detail.
 */
package app.usage2;

import java.util.LinkedHashMap;

public interface UsageCallbacks {

   void onUsageMap(LinkedHashMap result);

   void onUsageDetail(IxneBexRequests.PermissionError detail);
}
