/*
 * Updates a ChannelDetailsFragment when playback broadcasts arrive. On a metadata or play-state
 * change it refreshes the play button; if the page is the one the user sees, it also updates the
 * mini player and opens the player while something is playing.
 */
package pl.pellefen.openfm.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

import pl.pellefen.openfm.util.PlaybackController;

final class PlaybackReceiver extends BroadcastReceiver {

    /**
     * Weak, so a registered receiver does not keep a destroyed fragment alive; a cleared reference
     * makes onReceive do nothing.
     */
    private final WeakReference<ChannelDetailsFragment> activityRef;

    public PlaybackReceiver(ChannelDetailsFragment cdf) {
        activityRef = new WeakReference<>(cdf);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("pl.pellefen.openfm.metachanged".equals(action) ||
                "pl.pellefen.openfm.playstatechanged".equals(action)) {

            ChannelDetailsFragment cdf = activityRef.get();
            if (cdf != null) {
                cdf.updateFavouriteButton();

                // Pages that are not visible only refresh their button, so only the visible page
                // moves the mini player or opens the player.
                if (cdf.getUserVisibleHint()) {
                    cdf.updateMenuVisibility();

                    if (PlaybackController.isPlaying()) {
                        cdf.openPlayer();
                    }
                }

            }
        }
    }
}
