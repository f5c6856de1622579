package pl.pellefen.commons;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Builds the HTTP User-Agent string and records the version name and code of the running package.
 */
public class UserAgentFactory {
	

	
	/**
	 * <p>Replaces brackets and semicolons by replacements that are not breaking
	 * User Agent structure.</p>
	 * 
	 * @param str the string to sanitize of potential invalid characters.
	 * @return the sanitized string.
	 * @throws NullPointerException if string is null.
	 */
	private static String sanitizeUserAgentPart(final String str) {
		// Parentheses and semicolons delimit the groups and fields of the agent string, so inside
		// a field they are replaced. For example, "X (2); b" becomes "X [2], b".
		return str.replace('(', '[').
				replace(')', ']').
				replace(';', ',');
	}

	/**
	 * <p>Creates default user agent string for HTTP protocol usages.</p>
	 * 
	 * <p>User Agent string structure:
	 * <blockquote>&lt;product_name&gt;/&lt;product_version&gt; (OS;Android;&lt;sdk_ver&gt;) (HWD;&lt;mnf&gt;;&lt;mdl&gt;;&lt;fw_ver&gt;)</blockquote>
	 * 
	 * <p>where:
	 * <ul>
	 * <li><code>&lt;product_name&gt;</code> - name of a product</li>
	 * <li><code>&lt;product_version&gt;</code> - version name of the application package</li>
	 * <li><code>&lt;sdk_ver&gt;</code> - SDK version integer</li>
	 * <li><code>&lt;mnf&gt;</code> - display name of a manufacturer, eg. HTC</li>
	 * <li><code>&lt;mdl&gt;</code> - Android device model name, eg. Desire HD</li>
	 * <li><code>&lt;fw_ver&gt;</code> - firmware (a.k.a. Android Framework) version string, eg. 2.3.4</li>
	 * </ul>
	 * </p>
	 * 
	 * @param applicationContext the context of application for which user agent will be constructed.
	 * 
	 * @param productFamily the product name the User Agent string starts with.
	 * 
	 * @return the user agent info holding the User-Agent string, version name and version code.
	 * @throws NullPointerException if context reference is null.
	 */
	public static UserAgentInfo buildUserAgent(final Context applicationContext, final String productFamily) {
		final UserAgentInfo userAgentInfo = new UserAgentInfo();
		
		PackageInfo packageInfo;
		try {
			// Flags 0 request only basic package info, which is enough for the version fields.
			packageInfo = applicationContext.getPackageManager().getPackageInfo(
					applicationContext.getPackageName(), 
					0);
		} catch (final PackageManager.NameNotFoundException nnfe) {
			// Looking up the app's own package is not expected to fail, so the checked exception
			// becomes an AssertionError.
			throw new AssertionError(nnfe);
		}
		// A null versionName throws NullPointerException from trim().
		userAgentInfo.versionName = sanitizeUserAgentPart(packageInfo.versionName.trim());
		userAgentInfo.versionCode = packageInfo.versionCode;
		
		// productFamily is not sanitized, and a null value throws here. Example result: "Shop/1.2
		// (OS;Android;19) (HWD;Acme;X1;4.4.2)".
		final StringBuilder sb = new StringBuilder(productFamily).
				append('/').
				append(userAgentInfo.versionName).
				append(" (OS;Android;").
				append(android.os.Build.VERSION.SDK_INT).
				append(')').
				append(" (HWD;"). // manufacturer/model/firmware string start
				append(sanitizeUserAgentPart(Build.MANUFACTURER)).
				append(';').
				append(sanitizeUserAgentPart(Build.MODEL)).
				append(';').
				append(sanitizeUserAgentPart(Build.VERSION.RELEASE)).
				append(')'); // manufacturer/model/firmware string end
		userAgentInfo.userAgent = sb.toString();
		return userAgentInfo;
	}
}
