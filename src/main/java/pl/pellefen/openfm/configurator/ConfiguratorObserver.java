/*
 * Passes each change notification for the configuration provider's entries on to the store, which
 * rereads all rows into its cache.
 */
package pl.pellefen.openfm.configurator;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class ConfiguratorObserver extends ContentObserver {
    final ConfiguratorStore owner;

    public ConfiguratorObserver(ConfiguratorStore store, Handler handler) {
        super(handler);
        this.owner = store;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Ignores which row changed and does a full reload each time.
        this.owner.reloadFromProvider();
    }

}
