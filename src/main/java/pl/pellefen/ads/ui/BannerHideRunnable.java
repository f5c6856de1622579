/*
 * Runnable that hides its panel's banner when run, so it can be posted with a delay.
 */
package pl.pellefen.ads.ui;

class BannerHideRunnable implements Runnable {

    final AdBannerPanel panel;

    BannerHideRunnable(AdBannerPanel panel) { this.panel = panel; }

    @Override
    public void run() {
        panel.hideBanner();
    }

}
