/*
 * A string map of request parameters. create fills the fixed device and app fields, and
 * setCategory adds the key that AdLoader uses to choose the base URL. Every value is trimmed.
 * String setters skip null or empty input, keeping any earlier value, while the numeric setters
 * always write. AdLoader sends all non-empty entries as the query string.
 */
package pl.pellefen.ads;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Query parameters sent with an ad request. Exposes setters for the
 * individual parameters.
 */
public class AdParams extends HashMap<String, String> {
	private static final String TAG = AdParams.class.getSimpleName();

	private AdParams() {
		this(14);
	}

	private AdParams(final int capacity) {
		super(capacity);
	}

	public static AdParams create(final String platform, final String osVersion,
			final String version, final int clientVersion, final int apiLevel,
			final int sizex, final int sizey, final long ggid) {
		final AdParams result = new AdParams();
		result.setPlatform(platform);
		result.setVersion(version);
		result.setClientVersionCode(clientVersion);
		result.setOsVersion(osVersion);
		result.setApiLevel(apiLevel);
		result.setSizeX(sizex);
		result.setSizeY(sizey);
		result.setGgid(ggid);
		return result;
	}

	public void setPlatform(final String platform) {
		if (!TextUtils.isEmpty(platform)) {
			this.put("platform", platform.trim());
		}
	}

	public void setVersion(final String version) {
		if (!TextUtils.isEmpty(version)) {
			this.put("version", version.trim());
		}
	}

	public void setClientVersionCode(final int clientVersionCode) {
		this.put("clientversioncode",
				String.valueOf(clientVersionCode));
	}

	public void setOsVersion(final String osVersion) {
		if (!TextUtils.isEmpty(osVersion)) {
			this.put("osversion", osVersion.trim());
		}
	}

	public void setApiLevel(final int apiLevel) {
		this.put("apilevel", String.valueOf(apiLevel));
	}

	public void setSizeX(final int sizeX) {
		this.put("sizex", String.valueOf(sizeX));
	}

	public void setSizeY(final int sizeY) {
		this.put("sizey", String.valueOf(sizeY));
	}

	public void setGgid(final long ggid) {
		this.put("ggid", String.valueOf(ggid));
	}

	/**
	 * Lowercases with Locale.US to match the keys AdUrlRegistry stores; for example, " Games "
	 * becomes "games".
	 */
	public void setCategory(final String category) {
		if (!TextUtils.isEmpty(category)) {
			this.put("category", category.trim()
					.toLowerCase(Locale.US));
		}
	}

	public String getCategory() {
		return this.get("category");
	}
}
