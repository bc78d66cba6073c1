/*
 * Supplies fixed AppSettings in which every switch except debug is true and the interval is 1200.
 * There are no setters, and every field except debugEnabled is final, so these values cannot
 * change after construction.
 */
package app.core;

public final class DefaultAppSettings implements AppSettings {
    /**
     * Set at its declaration rather than in the constructor, but it ends up true just like the
     * others.
     */
    private final boolean roamingAllowed = true;
    private final boolean wifiAllowed;
    private final boolean mobileAllowed;
    private final boolean loggingEnabled;
    private final long interval;
    private final boolean backgroundEnabled;
    private final boolean notificationEnabled;
    private final boolean analyticsEnabled;
    /**
     * Never assigned in this class, so it keeps Java's default and isDebugEnabled always returns
     * false.
     */
    private boolean debugEnabled;

    public DefaultAppSettings() {
        this.wifiAllowed = true;
        this.mobileAllowed = true;
        this.loggingEnabled = true;
        this.interval = 1200L;
        this.backgroundEnabled = true;
        this.notificationEnabled = true;
        this.analyticsEnabled = true;
    }



    @Override
    public boolean isMobileAllowed() {
        return this.mobileAllowed;
    }

    @Override
    public boolean isWifiAllowed() {
        return this.wifiAllowed;
    }

    @Override
    public boolean isRoamingAllowed() {
        return this.roamingAllowed;
    }

    @Override
    public boolean isDebugEnabled() {
        return this.debugEnabled;
    }

    @Override
    public long getInterval() {
        return this.interval;
    }

    @Override
    public boolean isBackgroundEnabled() {
        return this.backgroundEnabled;
    }

    @Override
    public boolean isNotificationEnabled() {
        return this.notificationEnabled;
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return this.analyticsEnabled;
    }

    @Override
    public boolean isLoggingEnabled() {
        return this.loggingEnabled;
    }
}
