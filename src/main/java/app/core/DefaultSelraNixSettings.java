package app.core;

import core.AppConfig;

/**
 * The settings of this app build. The values are fixed.
 */
public final class DefaultSelraNixSettings implements AppConfig {
    private static final long SPLASH_DELAY_MS = 1500L;

    @Override
    public long getSplashDelay() {
        return SPLASH_DELAY_MS;
    }

    @Override
    public boolean isRoamingAllowed() {
        return true;
    }

    @Override
    public boolean isMobileAllowed() {
        return true;
    }

    @Override
    public boolean isCallLogEnabled() {
        return false;
    }

    @Override
    public boolean isHighSpeedGaugeEnabled() {
        return true;
    }

    @Override
    public boolean isQuickCheckEnabled() {
        return false;
    }

    @Override
    public boolean isMapSettingsEnabled() {
        return true;
    }

    @Override
    public boolean isFixedLineEnabled() {
        return true;
    }

    @Override
    public boolean isRatingSheetEnabled() {
        return true;
    }
}
