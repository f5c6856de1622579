package pl.pellefen.openfm.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import pl.pellefen.ads.AdContent;
import pl.pellefen.ads.AdListener;
import pl.pellefen.ads.AdManager;
import pl.pellefen.ads.AdManagerProvider;
import pl.pellefen.ads.AdParams;
import pl.pellefen.ads.ui.AdActivity;
import pl.pellefen.commons.DisplayUtils;
import pl.pellefen.commons.a.BaseFragment;
import pl.pellefen.openfm.util.PlaybackController;

/**
 * Retained fragment that handles displaying ads.
 */
public class AdFragment extends BaseFragment implements AdListener {

    private AdLoadTask adLoadTask;

    private AdManager adManager;

    /**
     * Creates a new {@link AdFragment} object.
     */
    public AdFragment() {
        // The fragment is retained, so adLoadTask survives configuration changes and showAd can
        // rebind it.
        setRetainInstance(true);
    }

    /**
     * Factory method which creates a new {@link AdFragment} object.
     * 
     * @return New instance
     */
    public static AdFragment newInstance() {
        return new AdFragment();
    }

    /**
     * Returns retained instance or <code>null</code> if not found.
     * 
     * @param context Context
     * 
     * @return Instance or <code>null</code>
     */
    public static AdFragment findRetained(Context context) {
        // Throws ClassCastException if context is not a FragmentActivity, and returns null when no
        // fragment was added under this tag.
        return (AdFragment) ((FragmentActivity) context).getSupportFragmentManager()
                .findFragmentByTag("OPENFM_ADS_RETAINED_FRAGMENT");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object must implement AdManagerProvider.
        adManager = ((AdManagerProvider) getActivity().getApplication()).getManager();
    }

    @Override
    public void onStop() {
        super.onStop();

        // unbind from the fragment if it is doing work
        if (adLoadTask != null) {
            adLoadTask.clearFragment();
        }
    }

    /**
     * Shows the ad.
     * 
     * @param channelId Channel id
     */
    public void showAd(long channelId) {
        // When no ad is due, nothing happens and the last full-screen time is left unchanged.
        if (adManager.shouldShowAd()) {
            // The first call creates a task; later calls rebind a task that is still loading.
            if (adLoadTask == null) {
                fetchAd(channelId);
            } else {
                // there is an instance of AsyncTask already existing, work with
                // it
                adLoadTask.setFragment(this);

                // A finished task has already handed over its ad (or recorded a failed load), so
                // a new ad is fetched.
                if (adLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
                    fetchAd(channelId);
                }

            }

            // The time is stamped whenever an ad is due, even if the task is still loading or
            // delivers nothing.
            adManager.setLastFullScreenTime(System.currentTimeMillis());
        }
    }

    private void fetchAd(long channelId) {
        // The playback duration is passed as the channel offset for the ad request.
        long channelOffset = PlaybackController.getDuration();

        final AdParams adParams = adManager.createAdParams(channelOffset);
        adParams.setCategory("openfm");
        adParams.put("channelid", String.valueOf(channelId));

        adLoadTask = new AdLoadTask(adManager, this);
        adLoadTask.execute(adParams);
    }

    @Override
    public void onAdReady(AdContent content) {
        // A null content is ignored and no load result is recorded.
        if (content != null) {
            // Both images: no orientation is asked for; one image: the orientation it fits
            if (content.getLandscapeBitmap() != null && content.getPortraitBitmap() != null) {
                launchAdActivity(content, Configuration.ORIENTATION_UNDEFINED);
            } else if (DisplayUtils.isLandscape((Context) getActivity())) {
                if (content.getLandscapeBitmap() != null) {
                    launchAdActivity(content, Configuration.ORIENTATION_LANDSCAPE);
                } else {
                    adManager.recordLoadResult(false);
                }
            } else if (content.getPortraitBitmap() != null) {
                launchAdActivity(content, Configuration.ORIENTATION_PORTRAIT);
            } else {
                adManager.recordLoadResult(false);
            }
        }
    }

    private void launchAdActivity(AdContent content, int orientation) {
        // When the fragment is detached, getActivity is null and the ad is dropped without
        // recording a result.
        if (getActivity() != null) {
            adManager.setCurrentAd(content);

            Intent intent = new Intent(getActivity(), AdActivity.class);
            // AdActivity locks the screen to this Configuration orientation, as chosen in onAdReady.
            intent.putExtra("KeyOrientation", orientation);
            adManager.recordLoadResult(true);

            startActivity(intent);
        }
    }

}
