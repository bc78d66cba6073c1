/*
 * Same single-method shape as RequestFinishedCallback: one TreeMap result passed to
 * onRequestFinished.
 */
package app.usage2;

import java.util.TreeMap;

public interface RequestFinishedListener {

   void onRequestFinished(TreeMap result);
}
