/*
 * Bus subscriber that relays load events to its activity on the main thread. Channel loads trigger
 * a full refresh including the scheduler channel; schedule loads refresh only the text and
 * artwork.
 */
package pl.pellefen.openfm.ui.activities;

import pl.pellefen.openfm.stubs.ScheduleLoadedEvent;
import pl.pellefen.openfm.stubs.ChannelsLoadedEvent;

public class PlaybackEventSubscriber {
    final BasePlayerActivity activity;

    PlaybackEventSubscriber(BasePlayerActivity activity) {
        this.activity = activity;
    }

    public void onEventMainThread(ChannelsLoadedEvent event) {
        activity.refreshAll();
    }

    public void onEventMainThread(ScheduleLoadedEvent event) {
        activity.refreshArtwork();
    }
}
