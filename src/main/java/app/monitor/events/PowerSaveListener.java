package app.monitor.events;

/**
 * Data-saver listener registered through TelephonyObservers.addPowerSaveListener. A change of the
 * background-data restriction asks it to re-read its mode.
 */
public interface PowerSaveListener extends RestrictBackgroundListener {
    void refreshPowerSaveMode();

    @Override
    default void onRestrictChanged() {
        refreshPowerSaveMode();
    }
}
