/*
 * Application base class whose lifecycle overrides only pass through to the framework, except that
 * onCreate also calls NoOpUtils.noOp(). configureLogging sets up the EventBus default instance.
 */
package pl.pellefen.commons.a;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusBuilder;

import pl.pellefen.commons.NoOpUtils;

public class BaseApplication extends Application {
    protected final String tag = getClass().getSimpleName();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        NoOpUtils.noOp();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * installDefaultEventBus throws if a default EventBus already exists, so this must run once,
     * before the first EventBus.getDefault() call.
     */
    protected void configureLogging() {
        final EventBusBuilder busBuilder = EventBus.builder();

        // Undelivered events and subscriber exceptions are not logged, but a NoSubscriberEvent is
        // still posted when an event has no subscriber.
        busBuilder.logNoSubscriberMessages(false);
        busBuilder.sendNoSubscriberEvent(true);
        busBuilder.logSubscriberExceptions(false);

        busBuilder.installDefaultEventBus();
    }
}
