package pl.pellefen.ads.ui;

import android.os.AsyncTask;

import pl.pellefen.ads.AdPinger;

/**
 * Asynchronously pings an ad url for {@link AdActivity}.
 */
final class AdActivityRequestTask extends AsyncTask {

    final AdActivity activity;

    AdActivityRequestTask(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params hold the url and then the user agent, as Strings in an Object array.
        return pingUrls((String) params[0], (String) params[1]);
    }

    /**
     * Asynchronously pings the url passed as an argument
     * @param params url to ping and the user agent
     * @return {@link Void}
     */
    protected Void pingUrls(String... params) {
        // Fewer than two elements throws ArrayIndexOutOfBoundsException on the background thread.
        final String url = params[0];
        final String userAgent = params[1];

        // cookieStoreProvider is read from the activity while off the UI thread.
        AdPinger.ping(url, userAgent, activity.cookieStoreProvider);

        return null;
    }
}
