/*
 * Adds an ad type to the ad data, defaulting to STANDARD, together with an HTML5 URL and a params
 * string that are filled only for HTML5 ads.
 */
package pl.pellefen.ads;

public class AdContent extends AdBase {
	private AdType type = AdType.STANDARD;
	private String html5Url;
	private String params;

	public void setType(final AdType type) {
		this.type = type;
	}

	public void setHtml5Url(final String html5Url) {
		this.html5Url = html5Url;
	}

	public void setParams(final String params) {
		this.params = params;
	}

}
