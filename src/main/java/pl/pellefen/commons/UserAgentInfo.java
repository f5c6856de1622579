/*
 * A read-only view of three package-private fields that same-package code fills in; until then
 * they hold null and 0.
 */
package pl.pellefen.commons;

/**
 * The User-Agent string with the version name and code of the running package, as
 * UserAgentFactory builds them.
 */
public class UserAgentInfo {
	String userAgent;
	String versionName;
	int versionCode;

	public String getUserAgent() {
		return userAgent;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}
}
