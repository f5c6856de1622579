/*
 * It keeps only a reference to its page view and overrides no WebViewClient callbacks, so every
 * page event gets the default WebViewClient handling.
 */
package pl.pellefen.ads.ui;

import android.webkit.WebViewClient;

/**
 * The web view client of an {@link AdPageView}'s landing page.
 */
class AdPageWebViewClient extends WebViewClient {
    final AdPageView pageView;

    AdPageWebViewClient(AdPageView pageView) {
        this.pageView = pageView;
    }
}
