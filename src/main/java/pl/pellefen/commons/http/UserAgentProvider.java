/*
 * Supplies the User-Agent string that TrackerClient puts on its requests.
 */
package pl.pellefen.commons.http;

public interface UserAgentProvider {
	String getUserAgent();
}
