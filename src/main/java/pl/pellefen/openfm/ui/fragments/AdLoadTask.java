/*
 * Loads an ad on a background thread through the ad manager and hands a non-null result to a
 * listener that is held only weakly, so the task does not keep that listener alive. doInBackground
 * passes its parameters to loadAd, and onPostExecute passes the result to deliverAd on the main
 * thread. If the task was cancelled, the listener is gone or no ad came back, the manager records
 * a failed load instead. setFragment and clearFragment let the caller swap or drop the listener
 * while the task runs.
 */
package pl.pellefen.openfm.ui.fragments;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import pl.pellefen.ads.AdContent;
import pl.pellefen.ads.AdListener;
import pl.pellefen.ads.AdManager;
import pl.pellefen.ads.AdParams;

class AdLoadTask extends AsyncTask<AdParams, Object, AdContent> {
    protected final String logTag = AdLoadTask.class.getSimpleName();
    private final AdManager adsManager;
    /**
     * Replaced by setFragment and emptied by clearFragment; deliverAd reads it only at delivery
     * time, so whichever listener is current then gets the ad.
     */
    private WeakReference<AdListener> fragmentRef;

    public AdLoadTask(final AdManager adsManager, final AdListener fragment) {
        super();

        if (adsManager == null) {
            throw new NullPointerException("AdsManager cannot be null");
        }

        if (fragment == null) {
            throw new NullPointerException("Fragment cannot be null");
        }

        this.adsManager = adsManager;
        setFragment(fragment);
    }

    /**
     * Sets the fragment that receives the loaded ad.
     * The previous reference (if any) is replaced.
     */
    public void setFragment(final AdListener fragment) {
        fragmentRef = new WeakReference<AdListener>(fragment);
    }

    /**
     * Clears the reference to the callback fragment.
     */
    public void clearFragment() {
        fragmentRef.clear();
    }

    @Override
    protected AdContent doInBackground(AdParams... params) {
        return loadAd(params);
    }

    /**
     * Only the first parameter is read, so at least one must be passed. A task cancelled before
     * this point records a failed load and returns null without loading.
     */
    protected AdContent loadAd(final AdParams... params) {
        final AdContent result;

        if (isCancelled()) {
            adsManager.recordLoadResult(false);

            result = null;
        } else {
            final AdParams adParams = params[0];

            if (adParams == null) {
                throw new NullPointerException("AdParams cannot be null");
            }

            result = adsManager.loadAd(adParams);
        }

        return result;
    }

    @Override
    protected void onPostExecute(AdContent content) {
        deliverAd(content);
    }

    /**
     * Only a non-null ad with a listener still referenced reaches onAdReady; each other path
     * records a failed load, and success records nothing here.
     */
    protected void deliverAd(final AdContent ad) {
        if (isCancelled()) {
            adsManager.recordLoadResult(false);
        } else {
            final AdListener fragment = fragmentRef.get();

            if (fragment == null) {
                adsManager.recordLoadResult(false);
            } else {
                if (ad != null) {
                    fragment.onAdReady(ad);
                } else {
                    adsManager.recordLoadResult(false);
                }
            }
        }
    }
}
