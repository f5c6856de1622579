/*
 * Supplies the running app's version name and numeric version code.
 */
package pl.pellefen.commons.http;

public interface AppVersionProvider {
	String getVersionName();

	int getVersionCode();
}
