/*
 * Application object that, at process start, launches the configurator service, error reporting,
 * logging and analytics, and sets the JVM-wide http.agent property. Through the provider
 * interfaces it implements, it supplies shared services to library code: ad manager, cookie store,
 * version info, user agent and configuration. onActivityStarted and onActivityStopped keep a count
 * of started activities, and reaching zero posts AppBackgroundedEvent, which AnalyticsTracker
 * handles. The ad manager and cookie store are created on first request.
 */
package pl.pellefen.openfm.core;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import org.apache.http.client.CookieStore;

import pl.pellefen.ads.AdManager;
import pl.pellefen.ads.AdManagerProvider;
import pl.pellefen.ads.AdUrlRegistry;
import pl.pellefen.commons.a.BaseApplication;
import pl.pellefen.commons.a.NameProvider;
import pl.pellefen.commons.a.NameProviderSource;
import pl.pellefen.commons.http.AppVersionProvider;
import pl.pellefen.commons.http.UserAgentProvider;
import pl.pellefen.commons.http.client.cookie.CookieStoreProvider;
import pl.pellefen.commons.http.client.cookie.HttpClientCookieStore;
import pl.pellefen.commons.log.ErrorReporter;
import pl.pellefen.openfm.analytics.AnalyticsTracker;
import pl.pellefen.openfm.configurator.ConfiguratorService;
import pl.pellefen.openfm.configurator.ConfiguratorStore;
import pl.pellefen.openfm.stubs.AppBackgroundedEvent;

public class OpenFMApplication extends BaseApplication implements AdManagerProvider,
    AppVersionProvider,
    CookieStoreProvider,
    UserAgentProvider,
    NameProviderSource {

    /**
     * Raised in onActivityStarted and lowered in onActivityStopped; reaching zero triggers the
     * background event.
     */
    private int startedActivityCount = 0;
    private CookieStore cookieStore;

    private AdManager adManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Started first, so that a first start has its configuration before the main thread reads it.
        startService(new Intent(this, ConfiguratorService.class));
        ErrorReporter.init(this);
        configureLogging();
        // The instance is created eagerly, and its constructor registers it on the default EventBus.
        AnalyticsTracker.getInstance(this);
        // Gives the http.agent system property the same string that getUserAgent returns.
        System.setProperty("http.agent", AppInfo.getInstance(this).getUserAgent());

        registerLifecycleCallbacks();
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityTracker(this));
    }

    protected AdUrlRegistry createAdConfig() {
        final AdUrlRegistry cfg = new AdUrlRegistry();
        applyAdParameters(cfg);

        return cfg;
    }

    private void applyAdParameters(AdUrlRegistry cfg) {
        final ConfiguratorStore configurator = ConfiguratorStore.getInstance(this);
        final String openfmURL = configurator.getValue("adFullscreenUrl");

        // The fullscreen ad URL is registered under "openfm" only when configuration has a
        // non-empty value; otherwise the registry stays empty.
        if (!TextUtils.isEmpty(openfmURL)) {
            cfg.registerUrl("openfm", openfmURL);
        }
    }

    /**
     * Shares the lock with getManager, so it never sees a manager still being created; if no
     * manager was ever requested, nothing happens.
     */
    @Override
    public synchronized void onLowMemory() {
        super.onLowMemory();

        if (adManager != null) {
            adManager.clearCache();
        }
    }

    @Override
    public NameProvider getNameProvider() {
        // StreamTracker casts this result back to ConfiguratorStore, so it must stay a
        // ConfiguratorStore.
        return ConfiguratorStore.getInstance(this);
    }

    public void onActivityStarted(Activity activity) {
        startedActivityCount++;
    }

    public void onActivityStopped(Activity activity) {
        // Example: with two started activities, the first stop leaves 1 and posts nothing; the
        // second leaves 0 and posts the event.
        startedActivityCount--;

        // When the last started activity stops, an AppBackgroundedEvent is posted.
        if (startedActivityCount == 0) {
            EventBus.getDefault().post(new AppBackgroundedEvent());
        }
    }

    @Override
    public String getVersionName() {
        return AppInfo.getInstance(this).getVersionName();
    }

    @Override
    public int getVersionCode() {
        return AppInfo.getInstance(this).getVersionCode();
    }

    @Override
    public String getUserAgent() {
        return AppInfo.getInstance(this).getUserAgent();
    }

    @Override
    public synchronized AdManager getManager() {
        // Built on first request with the ad URL read from configuration at that moment; later
        // configuration changes don't reach an existing manager.
        if (adManager == null) {
            adManager = new AdManager(this, createAdConfig());
        }

        return adManager;
    }

    @Override
    public CookieStore getCookieStore() {
        // Created on the first call and the same store is returned afterwards.
        if (cookieStore == null) {
            cookieStore = new HttpClientCookieStore(this);
        }

        return cookieStore;
    }
}
