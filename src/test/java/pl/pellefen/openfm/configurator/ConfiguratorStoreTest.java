/*
 * Checks the configuration store on a fresh app and then on a repeat download. Right after start
 * the store must already hold a non-empty revision, a non-zero download time and the relay URL,
 * and exactly one setup request must have been made. A second downloadConfig call must send the
 * stored revision and leave the revision and the download time unchanged.
 */
package pl.pellefen.openfm.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.pellefen.openfm.Host;

@RunWith(RobolectricTestRunner.class)
public class ConfiguratorStoreTest {

    @Test
    public void bundledConfigThenSetupDownloadThenNotModified() {
        // Host.received() grows across the whole run, so the count taken here lets the slice below
        // keep only the requests made from this point on.
        int before = Host.received().size();
        Host host = new Host();
        ConfiguratorStore store = ConfiguratorStore.getInstance(host.app);
        String revision = store.getValue("revision");
        String downloaded = store.getValue("lastDownloadTime");
        assertFalse(revision.isEmpty());
        assertNotEquals("0", downloaded);
        assertEquals("http://localhost:8089/relay", store.getValue("relayUrl"));
        List<String> configs = Host.received().subList(before, Host.received().size());
        assertEquals(1, configs.size());
        assertTrue(configs.get(0), configs.get(0).startsWith("GET /configs?setup=1&platformType=mobile"));

        // Reports success even though no value changes, so a true result does not mean new data
        // was written.
        assertTrue(store.downloadConfig());
        String second = Host.received().get(Host.received().size() - 1);
        // The repeat request carries the revision stored by the first download. That revision is
        // what lets the store keep its values.
        assertTrue(second, second.startsWith("GET /configs?revision=" + revision + "&argsHash="));
        assertEquals(revision, store.getValue("revision"));
        // A 304 writes nothing, not even the download time.
        assertEquals(downloaded, store.getValue("lastDownloadTime"));
    }
}
