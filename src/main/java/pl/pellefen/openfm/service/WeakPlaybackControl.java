/*
 * Exposes MusicPlaybackService through an OpenFMServiceStub while holding the service only by a
 * weak reference, so this object does not keep the service alive. Commands are posted as messages
 * to the service's handler: 10 for toggle and channel play, 11 for previous, 12 for next, 13 for
 * stop and 14 for refresh. Once the service has been collected, commands are dropped silently.
 * Queries call the service directly on the caller's thread.
 */
package pl.pellefen.openfm.service;

import java.lang.ref.WeakReference;

import pl.pellefen.openfm.model.ChannelPosition;

public final class WeakPlaybackControl extends OpenFMServiceStub {

    /**
     * Cleared by the garbage collector once nothing else references the service.
     */
    private final WeakReference<MusicPlaybackService> serviceRef;


    WeakPlaybackControl(final MusicPlaybackService service) {
        serviceRef = new WeakReference<>(service);
    }

    @Override
    public void next() {
        MusicPlaybackService service = serviceRef.get();
        if (service != null) {
            service.handler.obtainMessage(12).sendToTarget();
        }
    }

    @Override
    public void previous() {
        MusicPlaybackService service = serviceRef.get();
        if (service != null) {
            service.handler.obtainMessage(11).sendToTarget();
        }
    }

    /**
     * Play and pause both post the same toggle message and do not look at the current state.
     */
    @Override
    public void play() {
        requestTogglePause();
    }

    @Override
    public void pause() {
        requestTogglePause();
    }

    /**
     * Posted rather than run here, so the service handles it on its handler's thread, in order
     * with other queued commands.
     */
    public void requestTogglePause() {
        MusicPlaybackService service = serviceRef.get();
        if (service != null) {
            service.handler.obtainMessage(10).sendToTarget();
        }
    }

    /**
     * Uses the same code 10 as the toggle, with the channel and group wrapped in a ChannelPosition
     * as the message object.
     */
    @Override
    public void playChannel(long channelId, long groupId) {
        MusicPlaybackService service = serviceRef.get();
        if (service != null) {
            ChannelPosition position = new ChannelPosition(channelId, groupId);
            service.handler.obtainMessage(10, position).sendToTarget();
        }
    }

    @Override
    public void stop() {
        MusicPlaybackService service = serviceRef.get();
        if (service != null) {
            service.handler.obtainMessage(13).sendToTarget();
        }
    }

    public void requestRefresh() {
        MusicPlaybackService service = serviceRef.get();
        if (service != null) {
            service.handler.obtainMessage(14).sendToTarget();
        }
    }

    /**
     * Reads go straight to the service on the calling thread rather than through the handler.
     */
    @Override
    public boolean isPlaying() {
        return serviceRef.get().isPlaying();
    }

    @Override
    public long getPosition() {
        return ((MusicPlaybackService) serviceRef.get()).getCurrentPosition();
    }

    @Override
    public String getArtist() {
        return ((MusicPlaybackService) serviceRef.get()).getArtist();
    }

    @Override
    public String getAlbum() {
        return ((MusicPlaybackService) serviceRef.get()).getAlbum();
    }

    @Override
    public String getTitle() {
        return ((MusicPlaybackService) serviceRef.get()).getTrackTitle();
    }

    @Override
    public String getStationName() {
        return ((MusicPlaybackService) serviceRef.get()).getStationName();
    }

    /**
     * Returns -1 when the service has no current window position.
     */
    @Override
    public long getChannelId() {
        ChannelPosition windowStart = ((MusicPlaybackService) serviceRef.get()).getWindowPosition();
        return windowStart != null ? windowStart.getChannelId() : -1L;
    }

    @Override
    public long getGroupId() {
        ChannelPosition windowEnd = ((MusicPlaybackService) serviceRef.get()).getWindowPosition();
        // Reads the group id of the same position object that getChannelId uses. Returns -1 when
        // there is none.
        return windowEnd != null ? windowEnd.getGroupId() : -1L;
    }

    /**
     * Returns whatever the service reports at the moment of the call; nothing is cached here.
     */
    @Override
    public int getBufferPercent() {
        return ((MusicPlaybackService) this.serviceRef.get()).getBufferPercent();
    }

    @Override
    public long getDuration() {
        return ((MusicPlaybackService) this.serviceRef.get()).getDuration();
    }

    @Override
    public String getCoverUrl() {
        return ((MusicPlaybackService) this.serviceRef.get()).getAlbumArtUrl();
    }

    @Override
    public long getStartTime() {
        return ((MusicPlaybackService) this.serviceRef.get()).getStartTime();
    }

    @Override
    public long getTrackId() {
        return ((MusicPlaybackService) this.serviceRef.get()).getTrackId();
    }

    @Override
    public long getTimestamp() {
        return ((MusicPlaybackService) this.serviceRef.get()).getTimestamp();
    }
}
