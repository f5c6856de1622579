package pl.pellefen.ads.ui;

import android.view.View;

/**
 * Hides the banner when its close image is clicked.
 */
class AdBannerCloseListener implements View.OnClickListener {

    final AdBannerPanel panel;

    AdBannerCloseListener(AdBannerPanel panel) { this.panel = panel; }

    @Override
    public void onClick(View view) {
        // The closed-by-user flag stops scheduleShow from posting another show until onShown
        // clears it.
        panel.hide(true);

        // remember that the banner was closed by the user
        panel.adContent.setClosed(true);
        panel.onBannerHidden();
    }
}
