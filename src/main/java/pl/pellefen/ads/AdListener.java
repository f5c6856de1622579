/*
 * Callback interface that receives an ad once it is ready.
 */
package pl.pellefen.ads;

public interface AdListener {

	void onAdReady(final AdContent ad);

}
