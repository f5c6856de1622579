/*
 * Runs on the IntentService worker thread and downloads the remote configuration when the store
 * asks for a sync.
 */
package pl.pellefen.openfm.configurator;

import android.app.IntentService;
import android.content.Intent;

public class ConfiguratorService extends IntentService {

    public ConfiguratorService() {
        super(ConfiguratorService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ConfiguratorStore store = ConfiguratorStore.getInstance(this);
        // Checked again because start requests queue up, so a later request can skip once a
        // download has stored a fresh time.
        if (store.isSyncDue()) {
            store.downloadConfig();
        }
    }

}
