package pl.pellefen.ads.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import pl.pellefen.R;
import pl.pellefen.ads.AdActions;
import pl.pellefen.commons.image.BitmapUtils;

/**
 * Custom view showing the ad pre-landing image and opening the landing url when it is clicked.
 */
public class AdPageView extends ViewSwitcher {

    /** Debug tag */
    private static final String TAG = AdPageView.class.getSimpleName();

    private final WebViewClient webViewClient = new AdPageWebViewClient(this);
    private final View.OnClickListener clickListener = new AdPageClickListener(this);

    private WebView webView;
    private String httpUserAgent;
    private ImageView preLandingImage;
    private ProgressBar progressBar;
    /**
     * Package-private because AdPageClickListener reads it.
     */
    String landingUrl = null;
    private String clickCountUrl;

    /**
     * Constructor.
     * @param context current activity holding the view
     */
    public AdPageView(Context context) {
        super(context);
    }

    /**
     * Constructor.
     * @param context current activity holding the view
     * @param attrs attributes from layout
     */
    public AdPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        preLandingImage = (ImageView) findViewById(R.id.ggApi_adPreLandingImage);
        progressBar = (ProgressBar) findViewById(R.id.gg_api_ad_screen_progressbar);
    }

    /**
     * Sets the preLanding image; an empty image shows the progress bar instead.
     * @param image the pre-landing image
     */
    public void setPreLandingImage(Bitmap image) {
        // An empty bitmap shows the progress bar. The click listener is attached only in the other
        // branch, once a real image is set.
        if (BitmapUtils.getByteCount(image) == 0) {
            progressBar.setVisibility(View.VISIBLE);
            preLandingImage.setImageBitmap(null);
            preLandingImage.setBackgroundColor(Color.TRANSPARENT);
        } else {
            preLandingImage.setImageBitmap(image);
            progressBar.setVisibility(View.GONE);
            preLandingImage.setVisibility(View.VISIBLE);
            preLandingImage.setOnClickListener(clickListener);
        }

    }

    /**
     * Sets the landing url.
     * @param landingUrl url to landing page
     */
    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    /**
     * Removes and destroys the webView, if there is one.
     */
    public void destroyWebView() {
        // Does nothing when there is no web view.
        if (webView != null) {
            removeView(webView);
            webView.destroy();
        }
    }

    /**
     * Sets the click count url.
     * @param clickCountUrl value from {@link pl.pellefen.ads.AdContent}
     */
    public void setClickCountUrl(String clickCountUrl) {
        this.clickCountUrl = clickCountUrl;
    }

    /**
     * Returns the click count url.
     * @return value set by {@link #setClickCountUrl}
     */
    public String getClickCountUrl() {
        return clickCountUrl;
    }

    public void setHttpUserAgent(String httpUserAgent) {
        this.httpUserAgent = httpUserAgent;
    }

    public String getHttpUserAgent() {
        return httpUserAgent;
    }

    final void sendAdAction(Uri adAction) {

        // LocalBroadcastManager delivers only to receivers inside this process.
        final Intent intent = new Intent(AdActions.ACTION, adAction);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

}
