/*
 * Base application class that, at process start, builds the app config, fills the shared
 * dependency holder, and then starts the monitoring SDK, surveys and settings migration.
 * Subclasses supply the config, HTTP client and checker through the abstract factory methods. They
 * may also extend configure to adjust the monitoring config before the SDK init runs. The config
 * sits in a static field reached through the accessor, so code calling getAppConfig must run after
 * onCreate has set it.
 */
package com.ixvoza.app;

import android.app.Application;

import androidx.work.Configuration;
import android.util.Log;

import app.config.ConfigRegistry;
import app.config.CoreConfig;
import core.AppConfig;
import app.core.AppDependencies;
import app.measurement.SpeedTestConfig;
import app.selranix.SelraNixChecker;

import com.tm.monitoring.RoMonitor;
import com.ixvoza.questionnaireLib.Surveys;

import retrofit2.Retrofit;

import app.store.PreferencesHolder;

import preferences.AppPreferences;

import ixnebex.IxneBexContext;

import logging.Logger;

import events.InitEvent;

import settings.SettingsMigrator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseApp extends Application implements Configuration.Provider {

    /**
     * WorkManager is initialised on demand from this configuration (app/core/SelraNixScheduler
     * schedules the zero-rating check at start).
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /**
     * Set only through the accessor in onCreate and null until then.
     */
    public static AppConfig appConfig;

    public static final AppConfigAccessor accessor = new AppConfigAccessor(null);

    public static final class AppConfigAccessor {
        private AppConfigAccessor() {
        }

        public AppConfigAccessor(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns the stored config, or throws UninitializedPropertyAccessException when onCreate
         * has not set it yet. The call always throws, so the null return is never reached.
         */
        public final AppConfig getConfig() {
            AppConfig config = BaseApp.appConfig;
            if (config != null) {
                return config;
            }
            Intrinsics.throwUninitializedPropertyAccessException("appConfig");
            return null;
        }

        /**
         * The feature switches are part of the app config.
         */
        public final AppConfig getFeatures() {
            return getConfig();
        }

        public final void setConfig(AppConfig config) {
            Intrinsics.checkNotNullParameter(config, "<set-?>");
            BaseApp.appConfig = config;
        }
    }

    /**
     * A config without speed-test settings is left unchanged.
     */
    private void disableOptionalFeatures(CoreConfig config) {
        SpeedTestConfig sc = config.getSpeedTestConfig();
        if (sc != null) {
            sc.setFeedback(false);
        }
    }

    private void postInitEvent() {
        Logger.INSTANCE.post(new InitEvent(true));
    }

    protected abstract AppConfig createAppConfig();

    public abstract SelraNixChecker createSurveyHandler();

    public static AppConfig getAppConfig() {
        return accessor.getConfig();
    }

    public abstract Retrofit buildHttpClient();

    protected final void applyBaseConfig(CoreConfig coreConfig) {
        // Only rejects a null config, and being final it cannot be changed by subclasses.
        Intrinsics.checkNotNullParameter(coreConfig, "config");
    }

    /**
     * Runs before the SDK init in onCreate, and only when the monitor returns a config. Overrides
     * should call this to keep the IP endpoint and the disabled feedback.
     */
    protected void configure(CoreConfig coreConfig) {
        Intrinsics.checkNotNullParameter(coreConfig, "config");
        coreConfig.setRemoteIp(ConfigRegistry.SERVER_URL + "/ip");
        applyBaseConfig(coreConfig);
        disableOptionalFeatures(coreConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because later steps, such as the notification manager's channel setup, read
        // the config through getAppConfig and would throw if it were unset.
        accessor.setConfig(createAppConfig());
        AppDependencies.INSTANCE.setAppContext(getApplicationContext());
        AppDependencies.INSTANCE.setRetrofit(buildHttpClient());
        AppDependencies.INSTANCE.setSelraNixChecker(createSurveyHandler());
        AppDependencies.INSTANCE.setSharedPreferences(AppPreferences.createSharedPreferences());
        // Both holders get the same preferences instance, so reads and writes through either
        // agree.
        PreferencesHolder.INSTANCE.setSharedPreferences(AppDependencies.INSTANCE.getSharedPreferences());
        postInitEvent();
        // Any exception here is logged and swallowed, so the app keeps running, but every step
        // after the failing one is skipped.
        try {
            IxneBexContext ixnebex = new IxneBexContext(getApplicationContext(), IxneBexContext.Environment.PRODUCTION);
            ixnebex.setAutoSpeedTest(false);
            CoreConfig coreConfig = RoMonitor.getConfig();
            if (coreConfig != null) {
                BaseApp.this.configure(coreConfig);
            }
            // Runs after configure so the SDK starts with the adjusted endpoints and options.
            ixnebex.init();
            Surveys.init(BaseApp.this.getApplicationContext(), VfNotificationManager.create(BaseApp.this.getApplicationContext()));
            SettingsMigrator.migrateIfNeeded();
        } catch (Exception e) {
            String simpleName = getClass().getSimpleName();
            Log.e(simpleName, "onCreate: IxneBex init failed", e);
        }
    }
}
