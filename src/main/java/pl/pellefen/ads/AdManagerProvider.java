/*
 * Interface for objects that hand out an AdManager instance.
 */
package pl.pellefen.ads;

public interface AdManagerProvider {

	AdManager getManager();

}
