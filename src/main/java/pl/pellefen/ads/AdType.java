/*
 * Ad kinds; parse maps "html5" in any letter case to HTML5, and anything else, including null, to
 * STANDARD.
 */
package pl.pellefen.ads;

public enum AdType {
	STANDARD, HTML5;

	public static AdType parse(final String type) {
		return "html5".equalsIgnoreCase(type) ? HTML5 : STANDARD;
	}
}
