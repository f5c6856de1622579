package pl.pellefen.openfm.service;

import java.lang.ref.WeakReference;

import pl.pellefen.openfm.model.ChannelPosition;

/**
 * Forwards control calls to the service. It holds the service only through a weak reference, so
 * this stub never keeps it reachable.
 */
public final class WeakPlaybackControl extends OpenFMServiceStub {

    private final WeakReference serviceRef;


    WeakPlaybackControl(final MusicPlaybackService service) {
        serviceRef = new WeakReference(service);
    }

    @Override
    public void requestNext() {
        // Request methods post to the service handler and do nothing once the service has been
        // collected.
        MusicPlaybackService service = (MusicPlaybackService) serviceRef.get();
        if (service != null) {
            service.handler.obtainMessage(12).sendToTarget();
        }
    }

    @Override
    public void requestPrevious() {
        MusicPlaybackService service = (MusicPlaybackService) serviceRef.get();
        if (service != null) {
            service.handler.obtainMessage(11).sendToTarget();
        }
    }

    @Override
    public void requestTogglePause() {
        MusicPlaybackService service = (MusicPlaybackService) serviceRef.get();
        if (service != null) {
            service.handler.obtainMessage(10).sendToTarget();
        }
    }

    @Override
    public void reportPosition(long channelId, long groupId) {
        MusicPlaybackService service = (MusicPlaybackService) serviceRef.get();
        if (service != null) {
            // Both ids travel together as one ChannelPosition in the message object.
            ChannelPosition position = new ChannelPosition(channelId, groupId);
            service.handler.obtainMessage(10, position).sendToTarget();
        }
    }

    @Override
    public void requestStop() {
        MusicPlaybackService service = (MusicPlaybackService) serviceRef.get();
        if (service != null) {
            service.handler.obtainMessage(13).sendToTarget();
        }
    }

    @Override
    public void requestRefresh() {
        MusicPlaybackService service = (MusicPlaybackService) serviceRef.get();
        if (service != null) {
            service.handler.obtainMessage(14).sendToTarget();
        }
    }

    @Override
    public boolean isPlaying() {
        // Unlike the request methods, the getters assume the service is still reachable when
        // called.
        return ((MusicPlaybackService) serviceRef.get()).isPlaying();
    }

    @Override
    public long getCurrentPosition() {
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
    public String getTrackTitle() {
        return ((MusicPlaybackService) serviceRef.get()).getTrackTitle();
    }

    @Override
    public String getStationName() {
        return ((MusicPlaybackService) serviceRef.get()).getStationName();
    }

    @Override
    public long getWindowStart() {
        ChannelPosition windowStart = ((MusicPlaybackService) serviceRef.get()).getWindowPosition();
        // Returns -1 when the service reports no window position.
        return windowStart != null ? windowStart.getChannelId() : -1L;
    }

    @Override
    public long getWindowEnd() {
        ChannelPosition windowEnd = ((MusicPlaybackService) serviceRef.get()).getWindowPosition();
        // Reads the group id of the same position object that getWindowStart uses. Returns -1 when
        // there is none.
        return windowEnd != null ? windowEnd.getGroupId() : -1L;
    }

    @Override
    public int getState() {
        return ((MusicPlaybackService) this.serviceRef.get()).getState();
    }

    @Override
    public long getBufferedLength() {
        return ((MusicPlaybackService) this.serviceRef.get()).getBufferedLength();
    }

    @Override
    public String getStreamUrl() {
        return ((MusicPlaybackService) this.serviceRef.get()).getStreamUrl();
    }

    @Override
    public long getBufferedPosition() {
        return ((MusicPlaybackService) this.serviceRef.get()).getBufferedPosition();
    }
}
