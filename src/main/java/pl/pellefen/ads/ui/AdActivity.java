/*
 * Shows the application's current ad fullscreen and closes at once if there is none. onCreate
 * takes the ad and the user-agent and cookie providers from the Application object, so the
 * Application must implement AdManagerProvider, UserAgentProvider and CookieStoreProvider. The hit
 * url is pinged on a background AdActivityRequestTask once per shown ad. Tapping the banner pings
 * the click url, opens the landing url and finishes; the close button only finishes.
 */
package pl.pellefen.ads.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import pl.pellefen.R;
import pl.pellefen.ads.AdActions;
import pl.pellefen.ads.AdContent;
import pl.pellefen.ads.AdManager;
import pl.pellefen.ads.AdManagerProvider;
import pl.pellefen.commons.DisplayUtils;
import pl.pellefen.commons.c.AsyncTaskCompat;
import pl.pellefen.commons.http.UserAgentProvider;
import pl.pellefen.commons.http.client.cookie.CookieStoreProvider;

/**
 * Activity showing the current ad banner fullscreen, together with a button to close the activity.
 */
public class AdActivity extends Activity implements View.OnClickListener {

    /** Debug tag */
    private static final String TAG = AdActivity.class.getSimpleName();

    private ImageView bannerImage;
    private Button closeButton;
    private AdContent adContent;
    private AdManager adManager;
    private int orientation;

    /**
     * Package-private so AdActivityRequestTask can read it from its background thread.
     */
    CookieStoreProvider cookieStoreProvider;

    private UserAgentProvider userAgentProvider;

    /**
     * True until the hit url has been pinged; kept in the instance state under HitRequired.
     */
    private boolean hitRequired = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adManager = ((AdManagerProvider) getApplication()).getManager();
        adContent = adManager.getCurrentAd();

        // Without a current ad there is nothing to show, so the activity finishes before any
        // layout is set.
        if (adContent == null) {
            finish();
            return;
        }

        if (savedInstanceState != null) {
            hitRequired = savedInstanceState.getBoolean("HitRequired");
        }

        // The caller may pass a Configuration orientation; 0, or any value other than portrait or
        // landscape, leaves the requested orientation unchanged.
        orientation = getIntent().getIntExtra("KeyOrientation", 0);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.gg_api_fullscreen_ad);

        userAgentProvider = (UserAgentProvider) getApplication();
        cookieStoreProvider = (CookieStoreProvider) getApplication();

        bannerImage = (ImageView) findViewById(R.id.gg_api_banner_image);
        Bitmap banner = getBannerForOrientation();
        bannerImage.setImageBitmap(banner);
        bannerImage.setOnClickListener(this);

        closeButton = (Button) findViewById(R.id.gg_api_close_fullscreen_ad_button);
        closeButton.setOnClickListener(this);

        // Clearing the flag once the task has started means an activity recreated from its saved
        // state does not count the same hit twice.
        if (hitRequired) {
            AsyncTaskCompat.executeTask(new AdActivityRequestTask(this), adContent.getHitUrl(), userAgentProvider.getUserAgent());
            hitRequired = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("HitRequired", hitRequired);
    }

    private void sendAdAction(Uri adAction) {
        final Intent intent = new Intent(AdActions.ACTION, adAction);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Chooses the portrait bitmap when DisplayUtils.isPortrait is true and the landscape one
     * otherwise, without regard to the KeyOrientation extra.
     */
    private Bitmap getBannerForOrientation() {
        return DisplayUtils.isPortrait(this) ?
                adContent.getPortraitBitmap() : adContent.getLandscapeBitmap();
    }

    @Override
    public void onClick(View v) {
        if (v == bannerImage) {
            Uri uri = Uri.parse(adContent.getLandingUrl());
            // A ggadv url goes to local receivers as an AdActions.ACTION broadcast instead of
            // opening an activity; both branches ping the click url.
            if ("ggadv".equals(uri.getScheme())) {
                sendAdAction(uri);

                AsyncTaskCompat.executeTask(new AdActivityRequestTask(this),
                        adContent.getClickUrl(), userAgentProvider.getUserAgent());
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

                AsyncTaskCompat.executeTask(new AdActivityRequestTask(this),
                        adContent.getClickUrl(), userAgentProvider.getUserAgent());
            }
            finish();
        } else if (v == closeButton) {
            finish();
        }
    }

}
