/*
 * Declares read-only network, background, notification, analytics, logging and debug switches,
 * plus a long interval.
 */
package app.core;

public interface AppSettings {
    boolean isMobileAllowed();
    boolean isWifiAllowed();
    boolean isRoamingAllowed();
    boolean isDebugEnabled();
    long getInterval();
    boolean isBackgroundEnabled();
    boolean isNotificationEnabled();
    boolean isAnalyticsEnabled();
    boolean isLoggingEnabled();
}
