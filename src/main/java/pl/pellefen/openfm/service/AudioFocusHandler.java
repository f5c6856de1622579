package pl.pellefen.openfm.service;

import android.media.AudioManager;

/**
 * Listens and reacts to audio focus changes.
 */
class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

    final MusicPlaybackService service;

    AudioFocusHandler(final MusicPlaybackService service) {
        this.service = service;
    }


    /**
     * We do not really react here, but send a message to the service's handler
     * which then does the processing.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Runs on the caller's thread. Message 5 moves the handling onto the service handler, with
        // focusChange in arg1.
        service.handler.obtainMessage(5, focusChange, 0).sendToTarget();
    }
}
