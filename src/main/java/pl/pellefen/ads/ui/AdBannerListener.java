package pl.pellefen.ads.ui;

/**
 * Listens to {@link AdBannerPanel} events.
 */
public interface AdBannerListener {

    /** Called through {@link AdBannerPanel#onBannerShown()}. */
    public void onBannerShown();

    /** Called through {@link AdBannerPanel#onBannerHidden()}, e.g. when the banner is closed by the user. */
    public void onBannerHidden();

}
