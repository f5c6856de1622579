/*
 * A checked exception that adds nothing to Exception except its no-argument and message
 * constructors, so callers must catch or declare it.
 */
package pl.pellefen.openfm.service;

/**
 * Thrown by the stream buffers and the decoder once playback has been stopped, so the stream
 * threads end quietly.
 */
public class PlaybackStoppedException extends Exception {

    public PlaybackStoppedException() {
        super();
    }

    public PlaybackStoppedException(String message) {
        super(message);
    }
}
