package com.ixvoza.info;

/**
 * Callbacks for a statistics screen: state flags are plain booleans, and events carry
 * StatisticsEvents callback types.
 */
public interface StatisticsListener {
   void setLoading(boolean loading);

   void setEnabled(boolean enabled);

   void setVisible(boolean visible);

   void onStateChanged(StatisticsEvents.UserIdCallbacks callbacks);

   void showResult(StatisticsEvents.SurveyModeCallbacks callbacks);

   void onSelected(StatisticsEvents.UserIdCallbacks callbacks);

   void onTestStarted(StatisticsEvents.UserIdCallbacks callbacks);

   void onError(StatisticsEvents.SurveyConsentCallbacks callbacks);

   void onRetry();
}
