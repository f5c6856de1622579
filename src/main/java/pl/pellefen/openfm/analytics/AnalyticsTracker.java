/*
 * Turns four kinds of app events, delivered on the default EventBus, into Gemius hits passed to a
 * GemiusTracker. A static table is built once at class load and pairs each event type with an
 * immutable hit. Each onEvent handler looks its hit up and passes it to the tracker. getInstance
 * creates the single instance lazily with double-checked locking, and creating it is what
 * subscribes the handlers, so no event is tracked before the first getInstance call.
 */
package pl.pellefen.openfm.analytics;

import android.content.Context;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pl.pellefen.commons.gemius.GemiusHit;
import pl.pellefen.commons.gemius.GemiusTracker;
import pl.pellefen.commons.gemius.HitBuilder;
import pl.pellefen.commons.gemius.HitType;
import pl.pellefen.openfm.util.PlaybackController;
import pl.pellefen.openfm.stubs.AppBackgroundedEvent;
import pl.pellefen.openfm.stubs.ChannelPageSelectedEvent;
import pl.pellefen.openfm.stubs.ChannelListShownEvent;
import pl.pellefen.openfm.stubs.SearchEvent;

/**
 * Maps events to prebuilt hits keyed by the event's simple class name. The key is taken from the
 * class on both sides, so a subclass of an event finds no entry and gets null.
 */
public class AnalyticsTracker {
    private static final String TAG = AnalyticsTracker.class.getSimpleName();

    /**
     * volatile so the unlocked null check in getInstance never sees a partly constructed tracker.
     */
    private volatile static AnalyticsTracker instance;

    private static final Map<String, GemiusHit> HITS;

    static {
        HashMap<String, GemiusHit> map = new HashMap<String, GemiusHit>();

        addFullHit(map, ChannelListShownEvent.class.getSimpleName(), "GEMIUS_ID_PLACEHOLDER_3");
        addFullHit(map, ChannelPageSelectedEvent.class.getSimpleName(), "GEMIUS_ID_PLACEHOLDER_4");
        addFullHit(map, AppBackgroundedEvent.class.getSimpleName(), "GEMIUS_ID_PLACEHOLDER_2");
        // SearchEvent is the only event with a PARTIAL hit.
        addPartialHit(map, SearchEvent.class.getSimpleName(), "GEMIUS_ID_PLACEHOLDER_5");

        // The table is read-only after class initialisation; the handlers only read from it.
        HITS = Collections.unmodifiableMap(map);
    }

    private final GemiusTracker gemiusTracker;

    /**
     * Only the context given on the first call is used; later calls ignore their argument.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker(context);
                }
            }
        }

        return instance;
    }

    /**
     * Registers itself on the default EventBus here, and the singleton guard keeps this to one call per
     * process.
     */
    private AnalyticsTracker(Context context) {
        this.gemiusTracker = GemiusTracker.getInstance(context);
        EventBus.getDefault().register(this);
    }

    private static void addFullHit(HashMap<String, GemiusHit> map, String id, String identifier) {
        // Each hit is built once here and the same object is handed to the tracker on every
        // matching event.
        map.put(id, new HitBuilder(identifier, HitType.FULL).build());
    }

    public static void addPartialHit(HashMap<String, GemiusHit> map, String id, String identifier) {
        map.put(id, new HitBuilder(identifier, HitType.PARTIAL).build());
    }

    public void onEvent(ChannelListShownEvent event) {
        final GemiusHit hit = HITS.get(event.getClass().getSimpleName());
        gemiusTracker.track(hit);
    }

    public void onEvent(ChannelPageSelectedEvent event) {
        final GemiusHit hit = HITS.get(event.getClass().getSimpleName());
        gemiusTracker.track(hit);
    }

    public void onEvent(AppBackgroundedEvent event) {
        // The background hit is skipped while PlaybackController reports playing, so backgrounding
        // during playback sends nothing from this class.
        if (!PlaybackController.isPlaying()) {
            final GemiusHit hit = HITS.get(event.getClass().getSimpleName());
            gemiusTracker.track(hit);
        }
    }

    public void onEvent(SearchEvent event) {
        final GemiusHit hit = HITS.get(event.getClass().getSimpleName());
        gemiusTracker.track(hit);
    }
}
