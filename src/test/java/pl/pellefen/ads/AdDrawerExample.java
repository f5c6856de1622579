package pl.pellefen.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import pl.pellefen.R;
import pl.pellefen.ads.ui.AdPageView;
import pl.pellefen.ads.ui.AdSlidingDrawer;
import pl.pellefen.commons.http.client.cookie.CookieStoreProvider;

/**
 * Example: an activity that hosts the ad drawer with an ad from the ad service (the stand-in
 * here). The banner slides in on the ad's schedule; dragging or flinging it opens the page with
 * the pre-landing image, whose click opens the landing url.
 */
public class AdDrawerExample extends Activity implements AdDrawerListener {

    public final List<String> events = new ArrayList<>();
    public AdSlidingDrawer drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gg_api_ad_drawer);
        drawer = (AdSlidingDrawer) findViewById(R.id.ggApi_adBanner).getParent();
        drawer.setPosition(0);
        drawer.getAdBannerPanel().setPosition(0);
        drawer.setHttpUserAgent("AdDrawerExample");
        drawer.addDrawerListener(this);
        new AdTask().execute();
    }

    /** Loads the ad, its banners and its pre-landing image, then hands them to the drawer. */
    private class AdTask extends AsyncTask<Void, Void, AdContent> {
        private Bitmap preLanding;

        @Override
        protected AdContent doInBackground(Void... none) {
            AdManager manager = ((AdManagerProvider) getApplication()).getManager();
            AdParams params = manager.createAdParams(0);
            params.setCategory("openfm");
            String agent = "AdDrawerExample";
            AdLoader loader = new AdLoader(((CookieStoreProvider) getApplication()).getCookieStore(), agent);
            AdContent ad = loader.parseAd(loader.fetchBody(params, manager.getUrlRegistry()), true);
            BitmapDownloader images = new BitmapDownloader(((CookieStoreProvider) getApplication()).getCookieStore(), agent);
            int width = getResources().getDisplayMetrics().widthPixels;
            ad.setPortraitBitmap(images.loadBitmap(ad.getPortraitBanner(), width));
            ad.setLandscapeBitmap(images.loadBitmap(ad.getLandscapeBanner(), width));
            preLanding = images.loadBitmap(ad.getPrelandingPortrait(), width);
            return ad;
        }

        @Override
        protected void onPostExecute(AdContent ad) {
            ((AdPageView) findViewById(R.id.ggApi_adPage)).setPreLandingImage(preLanding);
            drawer.setAdContent(ad);
        }
    }

    @Override
    public void onDragStart() {
        events.add("dragStart");
    }

    @Override
    public void onDragEnd() {
        events.add("dragEnd");
    }

    @Override
    public void onOpenStart() {
        events.add("openStart");
    }

    @Override
    public void onOpenEnd() {
        events.add("openEnd");
    }

    @Override
    public void onCloseStart() {
        events.add("closeStart");
    }

    @Override
    public void onCloseEnd() {
        events.add("closeEnd");
    }

    @Override
    public void onStateChanged() {
        events.add("stateChanged");
    }
}
