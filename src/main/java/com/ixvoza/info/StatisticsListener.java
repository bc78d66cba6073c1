package com.ixvoza.info;

/**
 * Callbacks for a statistics screen: state flags are plain booleans, and events carry
 * InfoPresenter callback types.
 */
public interface StatisticsListener {
   void setLoading(boolean loading);

   void setEnabled(boolean enabled);

   void setVisible(boolean visible);

   void setMonitoringEnabled(boolean enabled);

   void onStateChanged(InfoPresenter.UserIdCallbacks callbacks);

   void showResult(InfoPresenter.SurveyModeCallbacks callbacks);

   void onSelected(InfoPresenter.UserIdCallbacks callbacks);

   void onTestStarted(InfoPresenter.UserIdCallbacks callbacks);

   void onError(InfoPresenter.SurveyConsentCallbacks callbacks);

   void onRetry();
}
