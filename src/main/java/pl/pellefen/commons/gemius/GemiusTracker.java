/*
 * Hands a GemiusHit to GemiusService by starting the service with the hit parceled under
 * EXTRA_HIT. One instance per process holds the application context.
 */
package pl.pellefen.commons.gemius;

import android.content.Context;
import android.content.Intent;

import pl.pellefen.commons.content.IntentNames;

/**
 * Wysyłanie statystyk do serwisu gemius.
 * <p>
 *     Użycie: Przekazanie obiektu {@link GemiusHit}.
 * </p>
 */
public class GemiusTracker {

    private static final String TAG = GemiusTracker.class.getSimpleName();

    /**
     * Resolves to "pl.pellefen.intent.EXTRA_GEMIUSHIT", the key GemiusService reads the hit from.
     */
    public static final String EXTRA_HIT = IntentNames.extraName("pl.pellefen", "gemiusHit");

    private static volatile GemiusTracker instance;

    private final Context appContext;

    private GemiusTracker(final Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void track(final GemiusHit hit) {
        final Intent intent = new Intent(appContext, GemiusService.class);
        intent.putExtra(EXTRA_HIT, hit);

        // startService returns at once, and the hit is sent later by the service.
        appContext.startService(intent);
    }

    /**
     * A null context is rejected even after the instance exists. Later contexts are ignored,
     * because the volatile field is set only once under the lock.
     */
    public static GemiusTracker getInstance(final Context context) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }

        if (instance == null) {
            synchronized (GemiusTracker.class) {
                if (instance == null) {
                    instance = new GemiusTracker(context);
                }
            }
        }
        return instance;
    }
}
