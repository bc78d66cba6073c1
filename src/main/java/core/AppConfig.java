package core;

/**
 * Fixed settings of an app build. BaseApp asks its subclass for one in onCreate and hands it out
 * through BaseApp.getAppConfig().
 */
public interface AppConfig {
    /**
     * How long the splash screen stays up, in milliseconds.
     */
    long getSplashDelay();

    /**
     * Whether survey notifications and the survey toggle are offered.
     */
    boolean isRoamingAllowed();

    /**
     * Whether tests on a mobile connection are allowed.
     */
    boolean isMobileAllowed();

    /**
     * Whether READ_CALL_LOG is requested (SDK 28 and above).
     */
    boolean isCallLogEnabled();

    boolean isHighSpeedGaugeEnabled();

    boolean isQuickCheckEnabled();

    boolean isMapSettingsEnabled();

    boolean isFixedLineEnabled();

    boolean isRatingSheetEnabled();
}
