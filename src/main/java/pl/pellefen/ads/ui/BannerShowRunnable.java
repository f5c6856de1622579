/*
 * Runnable that shows its panel's banner when run, so it can be posted with a delay.
 */
package pl.pellefen.ads.ui;

class BannerShowRunnable implements Runnable {

    final AdBannerPanel panel;

    BannerShowRunnable(AdBannerPanel panel) { this.panel = panel; }

    @Override
    public void run() {
        panel.showBanner();
    }
}
