/*
 * Callbacks a listener receives when playback starts, pauses or stops, or when the track changes.
 */
package pl.pellefen.openfm.service;

public interface PlaybackEvents {
    public void onPlaybackStarted();
    public void onTrackChanged(final String artistName, final String trackName);
    public void onPlaybackPaused();
    public void onPlaybackStopped();
}
