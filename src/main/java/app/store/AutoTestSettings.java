/*
 * Singleton holder for the auto-test configuration string and the opt-in flag, each backed by a
 * PreferenceProperty delegate with its own preference key. The getters and setters pass this
 * instance and the matching KProperty from properties to the delegate, which performs the actual
 * read or write.
 */
package app.store;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import kotlin.reflect.KProperty;

public final class AutoTestSettings {
    /**
     * Property handles for the delegates, with index 0 for the config and index 1 for the opt-in
     * flag; every getter and setter must use the same index as its own delegate.
     */
    static final KProperty[] properties = {
            Reflection.property1(new PropertyReference1Impl(AutoTestSettings.class, "autoTestConfig", "getAutoTestConfig()Ljava/lang/String;", 0)),
            Reflection.property1(new PropertyReference1Impl(AutoTestSettings.class, "autoTestOptIn", "hasAutoTestOptIn()Z", 0))
    };
    public static final AutoTestSettings INSTANCE = new AutoTestSettings();
    private static final PreferenceProperty autoTestConfig = new PreferenceProperty("KEY_AUTOTEST_CFG", "");
    private static final PreferenceProperty autoTestOptIn = new PreferenceProperty("KEY_AUTOTEST_OPT_IN", Boolean.FALSE);

    private AutoTestSettings() {
    }

    public final String getAutoTestConfig2() {
        return (String) autoTestConfig.getValue(this, properties[0]);
    }

    public final boolean hasAutoTestOptIn2() {
        return ((Boolean) autoTestOptIn.getValue(this, properties[1])).booleanValue();
    }

    public final void setAutoTestConfig(String config) {
        // Rejects a null config with an exception before the delegate is touched.
        Intrinsics.checkNotNullParameter(config, "<set-?>");
        autoTestConfig.setValue(this, properties[0], config);
    }

    public final void setAutoTestOptIn(boolean optIn) {
        autoTestOptIn.setValue(this, properties[1], Boolean.valueOf(optIn));
    }
}
