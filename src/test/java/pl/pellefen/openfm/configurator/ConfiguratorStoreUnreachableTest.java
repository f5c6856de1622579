/*
 * Runs the configuration store against a URL that cannot be reached. The store is created when the
 * app starts, so the @BeforeClass property is already set before any store exists. The store must
 * then keep the bundled channels URL, an empty revision and a zero download time, stay due for a
 * sync, and report that downloadConfig failed.
 */
package pl.pellefen.openfm.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.pellefen.openfm.Host;

/** The configuration server cannot be reached: set before the app starts, which creates the store. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguratorStoreUnreachableTest {

    @BeforeClass
    public static void pointAtNoServer() {
        // A system property lives as long as the JVM, so setting it once here reaches every app
        // built by this class.
        System.setProperty("openfm.configurator.url", "http://localhost:1");
    }

    @AfterClass
    public static void pointAtTheStandIn() {
        // Puts back the URL that the other test classes in the same JVM expect. Without this, they
        // would also start against an unreachable server.
        System.setProperty("openfm.configurator.url", "http://localhost:8089");
    }

    @Test
    public void failedDownloadKeepsTheBundledConfig() {
        Host host = new Host();
        ConfiguratorStore store = ConfiguratorStore.getInstance(host.app);
        assertEquals("http://localhost:8089/channels.json", store.getValue("channelsUrl"));
        assertEquals("", store.getValue("revision"));
        assertEquals("0", store.getValue("lastDownloadTime"));
        // A zero download time keeps a sync due, so the app will try again later.
        assertTrue(store.isSyncDue());
        assertFalse(store.downloadConfig());
    }
}
