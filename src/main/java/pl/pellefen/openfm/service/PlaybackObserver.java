package pl.pellefen.openfm.service;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class PlaybackObserver extends ContentObserver {

    final MusicPlaybackService service;

    PlaybackObserver(final MusicPlaybackService service, Handler handler) {
        super(handler);
        this.service = service;
    }


    /**
     * Called when we receive a change notification; posts a single pending message
     * to the service's handler.
     */
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Coalesces bursts of change notifications so that at most one message 2 waits in the
        // queue at a time.
        if (!service.handler.hasMessages(2)) {
            service.handler.sendEmptyMessage(2);
        }
    }
}
