/*
 * Receiver for the player's metadata and play-state broadcasts. Metadata changes update the
 * now-playing view and the background, and play-state changes refresh only the play button.
 */
package pl.pellefen.openfm.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlaybackReceiver extends BroadcastReceiver {
    final BasePlayerActivity activity;

    PlaybackReceiver(BasePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than the two registered in onStart is ignored.
        String action = intent.getAction();

        if ("pl.pellefen.openfm.metachanged".equals(action)) {
            activity.miniPlayer.updateNowPlaying();
            activity.updateBackground();
        } else if ("pl.pellefen.openfm.playstatechanged".equals(action)) {
            activity.miniPlayer.refreshButton();
        }
    }
}
