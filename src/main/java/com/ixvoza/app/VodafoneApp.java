/*
 * Concrete application that supplies the app config, a tariff-based checker and the HTTP client to
 * the base class, and points the monitoring endpoints at the shared server. After base start-up it
 * refreshes the checker mode and schedules the background check.
 */
package com.ixvoza.app;

import app.config.ConfigRegistry;
import app.config.CoreConfig;
import app.config.TraceRouteConfig;
import core.AppConfig;
import app.core.AppDependencies;
import app.core.DefaultSelraNixSettings;
import app.core.SelraNixScheduler;
import app.measurement.SpeedTestConfig;
import app.selranix.MintCookieJar;
import app.selranix.TariffRepository;
import app.selranix.SelraNixChecker;
import app.selranix.SelraNixSettings;

import kotlin.collections.CollectionsKt;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.OkHttpClient;

import kotlin.jvm.internal.Intrinsics;

public final class VodafoneApp extends BaseApp {

    private void startSelraNixScheduler() {
        new SelraNixScheduler(this).scheduleWork();
    }

    @Override
    protected void configure(CoreConfig coreConfig) {
        Intrinsics.checkNotNullParameter(coreConfig, "config");
        // These endpoints are set before calling super, which then adds the IP endpoint and
        // disables speed-test feedback.
        coreConfig.setLz01(ConfigRegistry.SERVER_URL);
        coreConfig.setFbkQos(ConfigRegistry.SERVER_URL);
        coreConfig.setFbkApp(ConfigRegistry.SERVER_URL);
        coreConfig.setFbkSpeedOthers(ConfigRegistry.SERVER_URL);
        super.configure(coreConfig);
        SpeedTestConfig speedTestConfig = coreConfig.getSpeedTestConfig();
        speedTestConfig.setDnsRequest(true);
        speedTestConfig.setDnsCustEa(true);
        // DnsServer.getBaseUrl uses the host of this URL.
        speedTestConfig.setDnsCust(ConfigRegistry.SERVER_URL);
        TraceRouteConfig traceRouteConfig = coreConfig.getTraceRoute();
        // Trace routes target three hosts with a 60-second timeout.
        traceRouteConfig.setUrls(CollectionsKt.listOf("google.com", "cdn1.st.measure.example", "cdn2.st.measure.example"));
        traceRouteConfig.setTimeoutSecs(60);
    }

    @Override
    protected AppConfig createAppConfig() {
        return new DefaultSelraNixSettings();
    }

    @Override
    public SelraNixChecker createSurveyHandler() {
        return new TariffRepository();
    }

    @Override
    public void onCreate() {
        // super runs first so that the checker built by createSurveyHandler is already in
        // AppDependencies when refreshMode reads it.
        super.onCreate();
        SelraNixSettings.INSTANCE.refreshMode(AppDependencies.INSTANCE.getSelraNixChecker());
        startSelraNixScheduler();
    }

    @Override
    public Retrofit buildHttpClient() {
        // The trailing slash is needed because Retrofit requires a base URL that ends in a slash.
        // All requests share one OkHttp client with the custom cookie jar and decode JSON with
        // Gson.
        Retrofit build = new Retrofit.Builder().client(new OkHttpClient.Builder().cookieJar(new MintCookieJar()).build()).baseUrl(ConfigRegistry.SERVER_URL + "/").addConverterFactory(GsonConverterFactory.create()).build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        return build;
    }
}
