/*
 * Keeps a process-wide key/value cache of configuration that mirrors the rows of a content
 * provider. On first use the cache is filled from the bundled asset, and it is refreshed from a
 * remote server via a background service once a day has passed. getValue loads the cache, waiting
 * until the provider holds version "1", and may start the service before it reads. The service
 * calls downloadConfig, which parses the response and writes rows with applyBatch. The provider
 * change reaches the observer on a handler thread, and the observer calls reloadFromProvider,
 * which wakes any thread waiting in ensureLoaded.
 */
package pl.pellefen.openfm.configurator;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.RemoteException;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import pl.pellefen.commons.AssetReader;
import pl.pellefen.commons.a.NameProvider;
import pl.pellefen.commons.http.client.TrackerClient;
import pl.pellefen.commons.http.client.TrackerResponse;
import pl.pellefen.commons.http.client.TrackerSender;
import pl.pellefen.openfm.configurator.provider.EntryColumns;
import pl.pellefen.openfm.core.AppInfo;

public class ConfiguratorStore implements NameProvider {

    private static final String TAG = ConfiguratorStore.class.getSimpleName();
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * store.
     */
    private static volatile ConfiguratorStore instance;

    /**
     * Mirrors the provider rows, and buildOperation relies on this to choose between update and
     * insert, so it must be reloaded before each batch is built.
     */
    private final SimpleArrayMap<String, String> cache = new SimpleArrayMap<>();
    private final String baseUrl;

    private final Context context;
    /**
     * Set only after the provider holds a version "1" config, so an interrupted wait leaves it
     * false and the next getValue tries again.
     */
    private boolean loaded;

    public static ConfiguratorStore getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("Context can not be null");
        }
        if (instance == null) {
            synchronized (ConfiguratorStore.class) {
                if (instance == null) {
                    instance = new ConfiguratorStore(context);
                }
            }
        }
        return instance;
    }

    private ConfiguratorStore(Context context) {
        // Keeps the application context, so the singleton holds no shorter-lived context passed by
        // a caller.
        this.context = context.getApplicationContext();
        // The setting "openfm.configurator.url" points the store at another configuration server.
        this.baseUrl = System.getProperty("openfm.configurator.url", "https://configs.open.fm");
        // Observer callbacks run on this thread, not the caller's, so a main thread blocked in
        // ensureLoaded can still be woken by a reload.
        HandlerThread handlerThread = new HandlerThread(ConfiguratorStore.class.getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        ConfiguratorObserver observer = new ConfiguratorObserver(this, handler);
        // The true flag also delivers changes made to URIs below CONTENT_URI.
        this.context.getContentResolver().registerContentObserver(EntryColumns.CONTENT_URI, true, observer);
    }

    /**
     * May block on the first call until the initial config reaches the provider, and returns null
     * for a key the config does not hold.
     */
    public synchronized String getValue(String key) {
        ensureLoaded();

        if (isSyncDue())
            requestServiceSync();

        return cache.get(key);
    }

    /**
     * Example: a missing value makes parseLong throw, and the bundled value "0" parses to 0, so
     * both give a difference far above 86,400,000 ms and report a sync as due.
     */
    boolean isSyncDue() {
        long lastDownloadTime = 0;
        try {
            lastDownloadTime = Long.parseLong(cache.get("lastDownloadTime"));
        } catch (NumberFormatException e) {
            // ignore
        }
        return System.currentTimeMillis() - lastDownloadTime > DateUtils.DAY_IN_MILLIS;
    }

    private void requestServiceSync() {
        Intent intent = new Intent(context, ConfiguratorService.class);
        context.startService(intent);
    }

    /**
     * Leaves the cache untouched when the query returns null, and throws if the "key" or "value"
     * column is missing.
     */
    synchronized void reloadFromProvider() {
        Cursor cursor = null;
        try {
            cursor = this.context.getContentResolver().query(EntryColumns.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                // Cleared first so that rows deleted from the provider also disappear from the
                // cache.
                cache.clear();
                int keyIndex = cursor.getColumnIndexOrThrow("key");
                int valueIndex = cursor.getColumnIndexOrThrow("value");

                while (cursor.moveToNext()) {
                    String key = cursor.getString(keyIndex);
                    String value = cursor.getString(valueIndex);
                    cache.put(key, value);
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Wakes the threads waiting in ensureLoaded; each one rechecks configuratorVersion itself.
        if (cursor != null)
            this.notifyAll();
    }

    /**
     * Blocks while the provider lacks the initial config and relies on the service to write it.
     */
    private synchronized void ensureLoaded() {
        if (!loaded) {
            reloadFromProvider();
            if (!"1".equals(cache.get("configuratorVersion"))) {

                // configurator initial load
                requestServiceSync();
                while (!"1".equals(cache.get("configuratorVersion"))) {
                    try {
                        // The wait releases the monitor, which lets the observer's synchronized
                        // reloadFromProvider run and then notify.
                        wait();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and returns with loaded still false.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
            loaded = true;
        }
    }

    synchronized boolean downloadConfig() {
        // Refreshes the cache from the provider so the insert or update choice in buildOperation
        // matches the stored rows.
        reloadFromProvider();

        // fall back to the bundled config
        if (!"1".equals(cache.get("configuratorVersion")))
            loadBundledConfig();

        StringBuilder sb = new StringBuilder(baseUrl).append("/configs");

        // Right after the bundled config the revision is "", so the first request asks for
        // ?setup=1 and not ?revision=…
        String revision = cache.get("revision");
        if (TextUtils.isEmpty(revision)) {
            sb.append("?setup=1");
        } else {
            sb.append("?revision=");
            sb.append(revision);
            sb.append("&argsHash=");
            sb.append(cache.get("argsHash"));
        }
        // Example: "<baseUrl>/configs?revision=r1&argsHash=h1&platformType=mobile&version=…"; the
        // extra parameters start with "&" because the "?" part comes first.
        String url = sb.append(buildQueryParams()).toString();

        // download
        TrackerClient tc = TrackerClient.getInstance(AppInfo.getInstance(context));
        TrackerResponse response;
        Request.Builder req = tc.newRequest();
        req.url(url);
        response = TrackerSender.readResponse(tc.execute(req));

        // check status
        boolean success = false;
        // Unsuccessful responses and any other status codes return false and leave the stored
        // config and lastDownloadTime as they were.
        if (response.isSuccessful()) {
            switch (response.getStatusCode()) {
                // 304 means the server reports no change, so nothing is written, lastDownloadTime
                // included.
                case HttpURLConnection.HTTP_NOT_MODIFIED:
                    success = true;
                    break;
                case HttpURLConnection.HTTP_OK:
                    try {
                        applyRemoteConfig(response.getBody(), false);
                        success = true;
                    } catch (JSONException | RemoteException | OperationApplicationException e) {
                        // success stays false, and the cache drops the values that the failed
                        // apply put there but the provider does not hold
                        reloadFromProvider();
                    }
                    break;
                default:
                    break;
            }
        }
        return success;
    }

    /**
     * Any failure here becomes an unchecked error, because without the bundled config ensureLoaded
     * would wait forever.
     */
    private void loadBundledConfig() {
        String configBytes;
        try {
            configBytes = AssetReader.readAssetText(context, "configurator.json");
        } catch (IOException e) {
            throw new AssertionError(e);
        }

        try {
            applyRemoteConfig(configBytes, true);
        } catch (JSONException | RemoteException | OperationApplicationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Replaces '/' with '_' before URL encoding, so for example a version "1.2/beta" is sent as
     * "1.2_beta".
     */
    private String buildQueryParams() {
        try {
            StringBuilder result = new StringBuilder();
            result.append("&platformType=mobile");
            result.append("&version=").append(URLEncoder.encode(AppInfo.getInstance(context).getVersionName().replace('/', '_'), "UTF-8"));
            result.append("&platform=Android");
            result.append("&ua_platformVersion=").append(Build.VERSION.SDK_INT);
            result.append("&ua_manufacturer=").append(URLEncoder.encode(Build.MANUFACTURER.replace('/', '_'), "UTF-8"));
            result.append("&ua_model=").append(URLEncoder.encode(Build.MODEL.replace('/', '_'), "UTF-8"));
            result.append("&ua_firmwareVersion=").append(URLEncoder.encode(Build.VERSION.RELEASE.replace('/', '_'), "UTF-8"));
            return result.toString();
        } catch (UnsupportedEncodingException e) {
            // utf8 should always be available
            throw new AssertionError(e);
        }
    }

    /**
     * Updates the row matched by key when the cache already holds that key, and inserts a new row
     * otherwise.
     */
    private static ContentProviderOperation buildOperation(String key, String value, boolean exists) {
        ContentProviderOperation op;
        if (exists) {
            op = ContentProviderOperation.newUpdate(EntryColumns.CONTENT_URI)
                    .withSelection("key = ?", new String[]{key})
                    .withValue("value", value)
                    .build();
        } else {
            op = ContentProviderOperation.newInsert(EntryColumns.CONTENT_URI)
                    .withValue("key", key)
                    .withValue("value", value)
                    .build();
        }
        return op;
    }

    /**
     * Reads only the first entry of result.configs, and any missing field throws JSONException
     * before applyBatch, so the provider is unchanged while the cache may already hold some new
     * values.
     */
    private synchronized void applyRemoteConfig(String configBytes, boolean bundled) throws OperationApplicationException, RemoteException, JSONException {

        JSONObject json = new JSONObject(configBytes);
        JSONObject result = json.getJSONObject("result");
        JSONObject config = result.getJSONArray("configs").getJSONObject(0);
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        String key, value;

//        streams
        JSONObject streams = config.getJSONObject("streams");
        key = "relayUrl";
        value = streams.getString("relay");
        // The cache is updated at once, and the caller's reload on failure restores it to match
        // the provider.
        operations.add(buildOperation(key, value, cache.containsKey(key)));
        cache.put(key, value);

//        gemius
        JSONObject gemius = config.getJSONObject("gemius_stream");
        key = "gemiusStreamTree";
        value = gemius.getString("tree");
        operations.add(buildOperation(key, value, cache.containsKey(key)));
        cache.put(key, value);

        key = "gemiusStreamId";
        value = gemius.getString("id");
        operations.add(buildOperation(key, value, cache.containsKey(key)));
        cache.put(key, value);

        key = "gemiusStreamHitCollectorUrl";
        value = gemius.getString("hit_collector");
        operations.add(buildOperation(key, value, cache.containsKey(key)));
        cache.put(key, value);

        key = "gemiusStreamAdditional";
        // Stored as one flattened string, not as nested JSON.
        value = flattenJson(gemius.getJSONObject("additional"));
        operations.add(buildOperation(key, value, cache.containsKey(key)));
        cache.put(key, value);

        key = "gemiusTrafficHitCollectorUrl";
        JSONObject traffic = config.getJSONObject("gemius_traffic");
        value = traffic.getString("hit_collector");
        operations.add(buildOperation(key, value, cache.containsKey(key)));
        cache.put(key, value);

//        search
        JSONObject search = config.getJSONObject("search");
        key = "searchApiUrl";
        value = search.getString("url");
        operations.add(buildOperation(key, value, cache.containsKey(key)));
        cache.put(key, value);

//        channels
        JSONObject channels = config.getJSONObject("channels");
        key = "channelsUrl";
        value = channels.getString("list");
        operations.add(buildOperation(key, value, cache.containsKey(key)));
        cache.put(key, value);

        key = "channelLogoUrl";
        // Fills the "%(bgcolor)" placeholder with the fixed value "black".
        value = channels.getJSONObject("logos").getString("square").replace("%(bgcolor)", "black");
        operations.add(buildOperation(key, value, cache.containsKey(key)));
        cache.put(key, value);

//        playlists
        JSONObject playlists = channels.getJSONObject("playlists");
        key = "albumCoverUrl";
        value = playlists.getString("album_cover");
        operations.add(buildOperation(key, value, cache.containsKey(key)));
        cache.put(key, value);

        key = "playlistsUrl";
        value = playlists.getJSONObject("all_channels").getString("long");
        operations.add(buildOperation(key, value, cache.containsKey(key)));
        cache.put(key, value);

        key = "adFullscreenUrl";
        value = config.getJSONObject("ads").getString("fullscreen_placement");
        operations.add(buildOperation(key, value, cache.containsKey(key)));
        cache.put(key, value);

        // config meta
        String revision;
        String argsHash;
        String downloadTime;
        // The bundled config gets an empty revision and a download time of "0", so it always
        // counts as due for a sync and the next request uses setup=1.
        if (bundled) {
            revision = "";
            argsHash = "";
            downloadTime = "0";
        } else {
            revision = result.getString("revision");
            argsHash = result.getString("argsHash");
            downloadTime = String.valueOf(System.currentTimeMillis());
        }

        key = "revision";
        value = revision;
        operations.add(buildOperation(key, value, cache.containsKey(key)));
        cache.put(key, value);

        key = "argsHash";
        value = argsHash;
        operations.add(buildOperation(key, value, cache.containsKey(key)));
        cache.put(key, value);

        key = "lastDownloadTime";
        value = downloadTime;
        operations.add(buildOperation(key, value, cache.containsKey(key)));
        cache.put(key, value);

        // Written last, and ensureLoaded waits for this value to equal "1".
        key = "configuratorVersion";
        value = "1";
        operations.add(buildOperation(key, value, cache.containsKey(key)));
        cache.put(key, value);

        // Written only after every value has been parsed; the observer then picks up the new rows.
        context.getContentResolver().applyBatch("pl.pellefen.openfm.configurator.provider", operations);
    }


    /**
     * Example: {"a":"1","b":""} gives "a=1;b=", with ";" only between pairs, and the pair order
     * comes from the JSONObject's key iterator.
     */
    private static String flattenJson(JSONObject additional) {
        StringBuilder result = new StringBuilder();
        Iterator<?> iter = additional.keys();
        while (iter.hasNext()) {
            String key = iter.next().toString();

            // An empty key adds neither the key nor "=", so only its value is written.
            if (!TextUtils.isEmpty(key))
                result.append(key).append("=");

            String value = additional.optString(key);
            if (!TextUtils.isEmpty(value)) {
                result.append(value);
            }

            if (iter.hasNext())
                result.append(";");
        }
        return result.toString();
    }

    @Override
    public String getName() {
        // Reads through getValue, so it can block on first use like any other lookup.
        return getValue("gemiusTrafficHitCollectorUrl");
    }
}
