package pl.pellefen.openfm.ui.activities;

import pl.pellefen.openfm.stubs.HolderMarker;
import pl.pellefen.openfm.stubs.TokenMarker;

/**
 * A separate subscriber object, so subclasses such as ChannelListActivity can register the
 * activity itself on the same bus.
 */
public class PlaybackEventSubscriber {
    final BasePlayerActivity activity;

    PlaybackEventSubscriber(BasePlayerActivity activity) {
        this.activity = activity;
    }

    public void onEventMainThread(TokenMarker marker) {
        activity.refreshAll();
    }

    public void onEventMainThread(HolderMarker holderMarker) {
        activity.refreshArtwork();
    }
}
