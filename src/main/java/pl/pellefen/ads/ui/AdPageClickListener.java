/*
 * Handles clicks on the pre-landing image. A ggadv landing url is sent as a local broadcast
 * through the page view, and any other scheme opens an ACTION_VIEW activity.
 */
package pl.pellefen.ads.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

/**
 * Opens the landing url when the pre-landing image is clicked.
 */
class AdPageClickListener implements View.OnClickListener {

    final AdPageView pageView;

    AdPageClickListener(AdPageView pageView) { this.pageView = pageView; }

    @Override
    public void onClick(View view) {
        // With no landing url set, which is null by default, a click does nothing.
        if (!TextUtils.isEmpty(pageView.landingUrl)) {
            final Uri uri = Uri.parse(pageView.landingUrl);
            if ("ggadv".equals(uri.getScheme())) {
                pageView.sendAdAction(uri);
            } else {
                Intent adIntent = new Intent(Intent.ACTION_VIEW, uri);
                pageView.getContext().startActivity(adIntent);
            }
        }
    }

}
