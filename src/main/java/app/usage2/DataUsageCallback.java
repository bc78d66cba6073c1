/*
 * Callback receiving a single DataUsage result through onDataUsage.
 */
package app.usage2;

public interface DataUsageCallback {

   void onDataUsage(DataUsage result);
}
