/*
 * Single-method callback taking a TreeMap result in onRequestFinished.
 */
package app.usage2;

import java.util.TreeMap;

public interface RequestFinishedCallback {

   void onRequestFinished(TreeMap result);
}
