/*
 * Before the real onCreate runs, this class resets every listed static field by reflection: int
 * fields become 0 and all others become null. It then asks the package manager for this package's
 * providers and builds and creates each one through Robolectric. Any failed class, field or
 * package lookup becomes an AssertionError, so a broken entry stops the app at startup rather than
 * leaving old state behind.
 */
package pl.pellefen.openfm.core;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/**
 * The app under Robolectric, which builds a new Application for every test in one JVM: the
 * process-wide singletons of the last test are dropped first, as a new process would start
 * without them, and the manifest's content providers are created anew on this application, so
 * that a late query from the last test's threads cannot bind them to the last test's databases.
 */
public class TestOpenFMApplication extends OpenFMApplication {

    /**
     * Each entry is a class name and a static field name. If a class or field is renamed,
     * Class.forName or getDeclaredField throws during app creation, so this list has to follow
     * renames in the app and its libraries.
     */
    private static final String[][] SINGLETONS = {
            {"de.greenrobot.event.EventBus", "defaultInstance"},
            {"com.squareup.picasso.Picasso", "singleton"},
            {"pl.pellefen.openfm.model.ChannelCache", "instance"},
            {"pl.pellefen.openfm.model.ChannelRepository", "instance"},
            {"pl.pellefen.openfm.model.ScheduleCache", "instance"},
            {"pl.pellefen.openfm.ui.widgets.AppWidget", "instance"},
            {"pl.pellefen.openfm.configurator.ConfiguratorStore", "instance"},
            {"pl.pellefen.openfm.core.AppInfo", "instance"},
            {"pl.pellefen.openfm.analytics.AnalyticsTracker", "instance"},
            {"pl.pellefen.commons.gemius.GemiusSession", "instance"},
            {"pl.pellefen.commons.gemius.GemiusTracker", "instance"},
            {"pl.pellefen.commons.http.client.TrackerClient", "instance"},
            {"pl.pellefen.openfm.util.PlaybackController", "service"},
            {"pl.pellefen.openfm.util.PlaybackController", "foregroundCount"},
    };

    @Override
    public void onCreate() {
        try {
            for (String[] singleton : SINGLETONS) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                // An int field cannot hold null, so it gets a boxed 0. Every other listed field is
                // set to null, which works only for reference types.
                field.set(null, field.getType() == int.class ? (Object) 0 : null);
            }
            // The PackageManager.GET_PROVIDERS flag is needed; without it the providers array is
            // not filled in.
            for (ProviderInfo info : getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class))
                        .create(info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        // The parent onCreate runs last, so the app starts on the cleared singletons and the new
        // providers.
        super.onCreate();
    }
}
