package pl.pellefen.ads.ui;

import android.os.AsyncTask;

import pl.pellefen.ads.AdPinger;
import pl.pellefen.commons.http.client.cookie.CookieStoreProvider;

/**
 * Asynchronously pings an ad url for {@link AdBannerPanel}.
 */
final class AdBannerRequestTask extends AsyncTask {

    final AdBannerPanel panel;

    AdBannerRequestTask(AdBannerPanel panel) {
        this.panel = panel;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params hold the url and then the user agent, as Strings in an Object array.
        return pingUrls((String) params[0], (String) params[1]);
    }

    /**
     * Asynchronously pings the url passed as an argument. Used for both impression and click count.
     * @param params url to ping and the user agent
     * @return {@link Void}
     */
    protected Void pingUrls(String... params) {
        final String url = params[0];
        final String userAgent = params[1];

        // The application context must implement CookieStoreProvider, or the cast throws on the
        // background thread.
        AdPinger.ping(url, userAgent, (CookieStoreProvider) panel.getContext().getApplicationContext());

        return null;
    }
}
