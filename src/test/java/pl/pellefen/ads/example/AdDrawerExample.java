/*
 * An activity inflates the drawer layout, sets the drawer up, and starts an AsyncTask. The task's
 * background step asks the application's ad manager for a drawer ad in the openfm category, and
 * its main-thread step gives the result to the drawer.
 */
package pl.pellefen.ads.example;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import pl.pellefen.R;
import pl.pellefen.ads.AdContent;
import pl.pellefen.ads.AdManager;
import pl.pellefen.ads.AdManagerProvider;
import pl.pellefen.ads.AdParams;
import pl.pellefen.ads.ui.AdSlidingDrawer;

/**
 * Example: an activity that hosts the ad drawer with an ad from the ad service (the stand-in
 * here), through the library's public calls only. The banner slides in on the ad's schedule;
 * dragging or flinging it opens the page with the pre-landing image, whose click opens the landing
 * url.
 */
public class AdDrawerExample extends Activity {

    /**
     * Public so that tests can reach the drawer once setup has returned.
     */
    public AdSlidingDrawer drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gg_api_ad_drawer);
        // The drawer is the parent of the banner view, so it is reached through that view's id.
        drawer = (AdSlidingDrawer) findViewById(R.id.ggApi_adBanner).getParent();
        drawer.setPosition(0);
        drawer.getAdBannerPanel().setPosition(0);
        drawer.setHttpUserAgent("AdDrawerExample");
        new AdTask().execute();
    }

    /** Loads the ad with its banners and pre-landing image off the main thread, then hands it to the drawer. */
    private class AdTask extends AsyncTask<Void, Void, AdContent> {
        @Override
        protected AdContent doInBackground(Void... none) {
            // The application must implement AdManagerProvider, or this cast throws.
            AdManager manager = ((AdManagerProvider) getApplication()).getManager();
            AdParams params = manager.createAdParams(0);
            params.setCategory("openfm");
            return manager.loadDrawerAd(params);
        }

        @Override
        protected void onPostExecute(AdContent ad) {
            drawer.setAdContent(ad);
        }
    }
}
