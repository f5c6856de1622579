/*
 * Builds namespaced intent action names and extra keys from a package and a name, and wraps an
 * intent with its parent stack into a PendingIntent.
 */
package pl.pellefen.commons.content;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import java.util.Locale;

public class IntentNames {

    /**
     * Both arguments must be non-empty; for example "pl.pellefen" and "open" give
     * "pl.pellefen.intent.action.OPEN". Locale.US keeps the case mapping the same on every device
     * language, so the same inputs always give the same key.
     */
    public static String actionName(final String pkg, final String name) {
        if (TextUtils.isEmpty(pkg)) {
            throw new IllegalArgumentException("Package cannot be empty");
        }
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Action cannot be empty");
        }
        return String.format("%s.intent.action.%s", pkg.toLowerCase(Locale.US), name.toUpperCase(Locale.US));
    }

    /**
     * Same rules as actionName: "pl.pellefen" and "gemiusHit" give
     * "pl.pellefen.intent.EXTRA_GEMIUSHIT".
     */
    public static String extraName(final String pkg, final String name) {
        if (TextUtils.isEmpty(pkg)) {
            throw new IllegalArgumentException("Package cannot be empty");
        }
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Extra cannot be empty");
        }
        return String.format("%s.intent.EXTRA_%s", pkg.toLowerCase(Locale.US), name.toUpperCase(Locale.US));
    }

    /**
     * The stack builder adds the parents declared for the intent's target activity. Request code 0
     * with FLAG_UPDATE_CURRENT means a matching existing PendingIntent has its extras replaced.
     */
    public static PendingIntent createPendingIntent(final Context ctx, final Intent parentIntent) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        stackBuilder.addNextIntentWithParentStack(parentIntent);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
