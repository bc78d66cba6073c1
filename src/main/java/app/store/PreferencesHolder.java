/*
 * Holds the process-wide SharedPreferences that every PreferenceProperty reads from.
 * initSharedPreferences opens the file named by CoreConfig, stamps its creation time once and
 * stores the result in a Kotlin notNull delegate. Reading the preferences before that call throws
 * IllegalStateException. A later call replaces the held instance, but properties that were already
 * constructed keep the instance they captured.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.CoreConfig;
import netinfo.StorageInfo;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.MutablePropertyReference1Impl;

public final class PreferencesHolder {

    public static final PreferencesHolder INSTANCE = new PreferencesHolder();

    private static final kotlin.properties.ReadWriteProperty sharedPreferencesDelegate = kotlin.properties.Delegates.INSTANCE.notNull();

    static final kotlin.reflect.KProperty[] $$delegatedProperties = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(PreferencesHolder.class, "sharedPreferences", "getSharedPreferences$sdk_release()Landroid/content/SharedPreferences;", 0))
    };

    private PreferencesHolder() {}

    public final SharedPreferences getSharedPreferences() {
        return (SharedPreferences) sharedPreferencesDelegate.getValue(this, $$delegatedProperties[0]);
    }

    public final void setSharedPreferences(SharedPreferences sharedPreferences) {
        sharedPreferencesDelegate.setValue(this, $$delegatedProperties[0], sharedPreferences);
    }

    public final void applySharedPreferences(SharedPreferences sharedPreferences) {
        setSharedPreferences(sharedPreferences);
    }

    private SharedPreferences createSharedPreferences(Context context, CoreConfig config) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sp = context.getSharedPreferences(config.getLocalPrefsName(), 0);
        // The timestamp is written only when the key is absent, so it keeps the time the file was
        // first created across later starts.
        if (!sp.contains("KEY_PREF_FILE_INIT_TS")) {
            sp.edit().putLong("KEY_PREF_FILE_INIT_TS", StorageInfo.getCurrentTimeMillis()).apply();
        }
        return sp;
    }

    public static final void initSharedPreferences(Context context, CoreConfig coreConfig) {
        PreferencesHolder holder = INSTANCE;
        holder.applySharedPreferences(holder.createSharedPreferences(context, coreConfig));
    }
}
