/*
 * Reports stream listening to a Gemius stream collector by splitting play time into segments.
 * Callers on any thread use startTracking, stopTracking and release. The synchronized methods
 * update the shared segment state and post messages to one background HandlerThread. That thread
 * sends segment hits over HTTP with OkHttp and a persistent cookie store, fires a segment hit
 * every five minutes, a keep-alive every twenty, and a stop hit through GemiusService. Each record
 * is a pipe-separated string URL-encoded into the collector URL; release must come last because it
 * quits the thread's looper.
 */
package pl.pellefen.openfm.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;

import pl.pellefen.commons.a.NameProviderSource;
import pl.pellefen.commons.gemius.GemiusHit;
import pl.pellefen.commons.gemius.GemiusService;
import pl.pellefen.commons.gemius.GemiusTracker;
import pl.pellefen.commons.gemius.HitBuilder;
import pl.pellefen.commons.gemius.HitType;
import pl.pellefen.commons.http.client.TrackerClient;
import pl.pellefen.commons.http.client.TrackerSender;
import pl.pellefen.commons.http.client.cookie.PersistentCookieStore;
import pl.pellefen.openfm.configurator.ConfiguratorStore;
import pl.pellefen.openfm.core.AppInfo;

public final class StreamTracker implements Handler.Callback {
    private static final String TAG = StreamTracker.class.getSimpleName();
    /**
     * Hit id for the keep-alive hits sent through GemiusService.
     */
    private static final String STREAM_GS_ID = "GEMIUS_ID_PLACEHOLDER_1";
    private static final int MESSAGE_HIT = 1;
    private static final int MESSAGE_MINUTE = 2;
    private static final int MESSAGE_KEEP_ALIVE = 3;
    private static final int MESSAGE_STOP = 4;
    private static final int MESSAGE_QUIT = 5;
    /**
     * 300000 ms, so one segment hit every 5 minutes.
     */
    private static final int MSG_SEGMENT_DEFER = 300000;
    /**
     * 1200000 ms, so one keep-alive hit every 20 minutes while playing.
     */
    private static final int MSG_KEEP_ALIVE = 1200000;
    private final OkHttpClient client;
    private final Handler handler;
    private final Context appContext;
    private final ConfiguratorStore configurator;
    /**
     * Read from configuration once, in the constructor, and sent as the id query parameter of
     * every collector URL.
     */
    private final String streamId;
    /**
     * -1 means no segment is open; resetSegment and sendSegmentHit set it to contentId, and
     * flushTrackedSegment sets it back to -1.
     */
    private long trackedId = -1;
    private long contentId = -1;
    private String contentName;

    /**
     * Start time of a new segment.
     */
    private long segmentStartMillis;

    /**
     * Number of seconds since start of playing a stream.
     */
    private int segmentOffset;

    /**
     * Flag indicating that this tracker shall perform a tracking operation.
     */
    private volatile boolean playing;

    /**
     * Tracker's initialization.
     * 
     * @param context
     *            Context in which this tracker got created.
     */
    public StreamTracker(Context context) {
        this.appContext = context.getApplicationContext();
        // Requires the application object to implement NameProviderSource with a ConfiguratorStore
        // as its name provider; anything else fails here with ClassCastException.
        this.configurator = (ConfiguratorStore) ((NameProviderSource) appContext).getNameProvider();
        this.streamId = configurator.getValue("gemiusStreamId");

        this.client = new OkHttpClient();
        final PersistentCookieStore cookieStore = new PersistentCookieStore(context, "gemius_stream");
        // Accepts every cookie the collector sets and keeps it in the store named gemius_stream,
        // shared by all hits sent through client.
        client.setCookieHandler(new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL));

        // All hit sending runs on this background thread, because handleMessage is the handler's
        // callback.
        final HandlerThread handlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper(), this);
    }

    /**
     * Example: while content 5 plays, startTracking(7) flushes the segment of 5, then opens one
     * for 7 and sends its start hit. startTracking(5) again skips the flush but still restarts the
     * segment at offset 0.
     */
    public synchronized void startTracking(long id, String name) {
        final boolean wasPlaying = playing;
        playing = true;

        if (!wasPlaying) {
            // The keep-alive chain starts only on the stopped-to-playing transition, so repeated
            // starts don't stack chains.
            handler.sendEmptyMessage(MESSAGE_KEEP_ALIVE);
        }

        if (!wasPlaying || trackedId == -1 || trackedId == contentId) {
            if (trackedId != -1) {
                if (trackedId != id) {
                    // Must run before contentId and contentName are overwritten, because the
                    // flushed record reads both.
                    flushTrackedSegment();
                }
            }

            contentId = id;
            contentName = name;
            
            resetSegment();
            sendStartHit();
        }
    }

    public synchronized void stopTracking() {
        if (playing) {
            flushTrackedSegment();
            // Pending keep-alives are dropped here, and sendKeepAlive also checks playing, which
            // covers one already dequeued. STOP is queued after the flushed hit, so the stop hit
            // is handled after it.
            handler.removeMessages(MESSAGE_KEEP_ALIVE);
            handler.sendEmptyMessage(MESSAGE_STOP);
            playing = false;
        }
    }

    public void release() {
        handler.sendEmptyMessage(MESSAGE_QUIT);
    }

    private void resetSegment() {
        this.segmentOffset = 0;
        // Schedules the first segment hit 5 minutes out, in place of any timer of a segment that
        // was still open. The offset counts seconds from the start of this content.
        handler.removeMessages(MESSAGE_MINUTE);
        handler.sendEmptyMessageDelayed(MESSAGE_MINUTE, MSG_SEGMENT_DEFER);
        segmentStartMillis = System.currentTimeMillis();
        // Marks the segment open; callers must set contentId before calling.
        this.trackedId = contentId;
    }

    private void sendStartHit() {
        final String properties = "!f";
        // Runs right after resetSegment, so offset and duration are both 0 and params read
        // "0;0;0!f".
        final String params = buildSegmentParams(segmentOffset, 0, false, properties);
        final String data = buildHitRecord(
                configurator.getValue("gemiusStreamTree"),
                contentId,
                contentName,
                configurator.getValue("gemiusStreamAdditional"),
                0,
                params);
        enqueueHit(data);
    }

    private void flushTrackedSegment() {
        if (-1L != trackedId) {
            // "^p$s" marks a segment that never had a segment hit, i.e. offset still 0.
            final String properties = segmentOffset == 0 ? "^p$s" : "$s";
            // The elapsed milliseconds are truncated to whole seconds, e.g. 312500 ms gives 312.
            final int duration = (int)(System.currentTimeMillis() - segmentStartMillis) / 1000;
            // Example: offset 300, 42 s elapsed gives "0;300;42#1$s"; offset 0 gives "0;0;42^p$s",
            // without "#1".
            final String params = buildSegmentParams(segmentOffset, duration, segmentOffset != 0, properties);
            final String hit = buildHitRecord(
                    configurator.getValue("gemiusStreamTree"),
                    contentId,
                    contentName,
                    configurator.getValue("gemiusStreamAdditional"),
                    duration,
                    params);

            // Closed before enqueuing; removing MESSAGE_MINUTE together with the -1 guard in
            // sendSegmentHit keeps a late timer from sending.
            trackedId = -1;
            handler.removeMessages(MESSAGE_MINUTE);
            enqueueHit(hit);
        }
    }

    private void enqueueHit(String data) {
        final Message msg = new Message();
        msg.what = MESSAGE_HIT;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    /**
     * Returns null for null or empty data, and sendHit then sends nothing. Otherwise it gives
     * collectorUrl + "/_" + current millis + "/redot.gif?id=" + streamId +
     * "&sargencoding=utf-8&sarg=" + the encoded record.
     */
    private String buildHitUrl(String data) {
        String result;
        
        if (TextUtils.isEmpty(data)) {
            result = null;
        } else {
            final String collectorUrl = configurator.getValue("gemiusStreamHitCollectorUrl");
            final StringBuilder builder = new StringBuilder(collectorUrl);
            builder.append("/_").append(System.currentTimeMillis());
            builder.append("/redot.gif");
            builder.append("?id=").append(streamId);
            builder.append("&sargencoding=utf-8");
            builder.append("&sarg=");
            
            try {
                builder.append(URLEncoder.encode(data, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch cannot be reached.
                throw new AssertionError(e);
            }
    
            result = builder.toString();
        }

        return result;
    }

    /**
     * Example: tree "t", id 7, name "Rock", empty additional, time 0, params "0;0;0!f" gives
     * "v=6|t|7|-1|GROUP=MOBILE;CNAME=Rock;APP_NAME=OpenFM-Android||0|0;0;0!f". Name and additional
     * go in as given.
     */
    private String buildHitRecord(String treeName, long id, String name, String additional, int time, String params) {
        final StringBuilder builder = new StringBuilder(128);
        builder.append("v=6");
        builder.append("|").append(nullToEmpty(treeName));
        builder.append("|").append(id);
        builder.append("|").append("-1");

        final String[] userDefinedProperties = new String[] {
                "GROUP=MOBILE",
                "CNAME=" + nullToEmpty(name),
                "APP_NAME=OpenFM-Android" };
        final String userDefinedPropertiesString = TextUtils.join(";", userDefinedProperties);
        builder.append("|").append(userDefinedPropertiesString);
        builder.append("|").append(nullToEmpty(additional));
        builder.append("|").append(time);
        builder.append("|").append(params);

        return builder.toString();
    }

    /**
     * Format is "0;offset;duration", then "#1" when lastSegment, then the attributes as given.
     */
    private String buildSegmentParams(int offset, int duration, boolean lastSegment, String attributes) {
        final StringBuilder builder = new StringBuilder(16);
        builder.append("0;");
        builder.append(offset).append(";");
        builder.append(duration);

        if (lastSegment) {
            builder.append("#1");
        }

        builder.append(attributes);

        return builder.toString();
    }

    private String nullToEmpty(String str) {
        // Null and empty both become "", so a record never contains the text "null".
        return TextUtils.isEmpty(str) ? "" : str;
    }

    /**
     * Runs on the handler thread every 5 minutes and reschedules itself. It opens the next segment
     * at the current time and advances the offset by the elapsed seconds, so the offset goes from
     * 0 to 300 after the first run. "^p" is added only while the offset is 0. It locks out
     * startTracking and stopTracking, and a timer that fires after a flush closed the segment
     * does nothing.
     */
    private synchronized void sendSegmentHit() {
        if (trackedId == -1) {
            return;
        }
        final String attributes = (segmentOffset == 0 ? "^p" : "");
        final int duration = (int)(System.currentTimeMillis() - segmentStartMillis) / 1000;
        // The hit carries the offset from before this run. The first run sends "0;0;300#1^p" and
        // the second "0;300;300#1", with the offset growing by each duration.
        final String params = buildSegmentParams(segmentOffset, duration, true, attributes);
        final String data = buildHitRecord(
                configurator.getValue("gemiusStreamTree"),
                contentId,
                contentName,
                configurator.getValue("gemiusStreamAdditional"),
                duration,
                params);
        // Rescheduled only while a segment is open, so the 5-minute chain ends once a flush sets
        // trackedId to -1.
        handler.sendEmptyMessageDelayed(MESSAGE_MINUTE, MSG_SEGMENT_DEFER);
        segmentStartMillis = System.currentTimeMillis();
        trackedId = contentId;
        segmentOffset += duration;
        enqueueHit(data);
    }

    private void sendHit(String data) {
        final String url = buildHitUrl(data);

        if (url != null) {
            // The request builder comes from TrackerClient, configured with this app's AppInfo;
            // only the URL is set here.
            final Request.Builder request = TrackerClient.getInstance(AppInfo.getInstance(appContext)).newRequest();
            request.url(url);

            TrackerSender.send(client, request);
        }
    }

    private void sendKeepAlive() {
        // Once playing is false, this neither sends nor reschedules, which ends the 20-minute
        // chain.
        if (playing) {
            final Intent service = new Intent(appContext, GemiusService.class);
            final GemiusHit hit = new HitBuilder(STREAM_GS_ID, HitType.FULL).build();
            service.putExtra(GemiusTracker.EXTRA_HIT, hit);
            // Delivered through GemiusService with an Intent, not through the OkHttp client used
            // for segment hits.
            appContext.startService(service);

            handler.sendEmptyMessageDelayed(MESSAGE_KEEP_ALIVE, MSG_KEEP_ALIVE);
        }
    }

    private void sendStopHit() {
        final Intent service = new Intent(appContext, GemiusService.class);
        // Uses the same id as the AppBackgroundedEvent hit in AnalyticsTracker.
        final GemiusHit hit = new HitBuilder("GEMIUS_ID_PLACEHOLDER_2", HitType.FULL).build();
        service.putExtra(GemiusTracker.EXTRA_HIT, hit);
        appContext.startService(service);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;

        switch (msg.what) {
        case MESSAGE_HIT:
            result = true;
            sendHit((String) msg.obj);
            break;

        case MESSAGE_MINUTE:
            result = true;
            sendSegmentHit();
            break;

        case MESSAGE_KEEP_ALIVE:
            result = true;
            sendKeepAlive();
            break;

        case MESSAGE_QUIT:
            result = true;
            // Ends the HandlerThread's loop; messages still queued or posted later are not
            // handled.
            handler.getLooper().quit();
            break;

        case MESSAGE_STOP:
            result = true;
            sendStopHit();
            break;

        default:
            // Only the five message codes above are handled; anything else reaching this handler
            // fails loudly.
            throw new IllegalArgumentException("Unsupported message type: " + msg.what);
        }

        return result;
    }
}
