/*
 * Tests the playback service end to end. Before each test the data is synced, an audio listener
 * starts counting the bytes written to AudioTrack, and PlaybackController is bound from a set-up
 * activity. After each test the service is destroyed and the listener removed. play selects a
 * channel and waits until it is current and playing. onAir reads the scheduled track for
 * comparison. relayRequests counts stream requests for channel 31, so a reconnect shows up as a
 * second request.
 */
package pl.pellefen.openfm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import pl.pellefen.openfm.Host;
import pl.pellefen.openfm.model.ChannelPosition;
import pl.pellefen.openfm.provider.TrackUris;
import pl.pellefen.openfm.util.PlaybackController;

@RunWith(RobolectricTestRunner.class)
public class MusicPlaybackServiceTest {

    private final Host host = new Host();
    /**
     * The listener can be called off the test thread, so the byte count is atomic.
     */
    private final AtomicInteger audioBytes = new AtomicInteger();
    private final ShadowAudioTrack.OnAudioDataWrittenListener audioListener = (track, data, format) -> audioBytes.addAndGet(data.length);

    @Before
    public void bind() {
        host.syncData();
        ShadowAudioTrack.addAudioDataListener(audioListener);
        // Binds from a set-up activity and then pumps, so PlaybackController.service can be used
        // once setup returns.
        PlaybackController.bind(Robolectric.buildActivity(Activity.class).setup().get(), null);
        host.pump();
    }

    @After
    public void stop() {
        host.playback.onDestroy();
        ShadowAudioTrack.removeAudioDataListener(audioListener);
    }

    private void play(long groupId, long channelId) {
        PlaybackController.play(new ChannelPosition(groupId, channelId));
        // Returns only when the requested channel is both current and playing, so callers can act
        // on it right away.
        Host.await(() -> PlaybackController.getCurrentChannelId() == channelId && PlaybackController.isPlaying());
    }

    /** "id|title|artist" of the channel's track on air now, from the synced schedule. */
    private String onAir(long channelId) {
        String now = String.valueOf(System.currentTimeMillis());
        try (Cursor c = host.app.getContentResolver().query(TrackUris.tracksUri, new String[]{"id", "song_title", "song_artist"},
                "channel_id = ? AND begin <= ? AND end > ?", new String[]{String.valueOf(channelId), now, now}, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(0) + "|" + c.getString(1) + "|" + c.getString(2);
        }
    }

    private boolean broadcast(String action) {
        // Scans every broadcast the app has sent so far in this test, not only the most recent
        // one.
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void playingAChannelStreamsItsAudioAndMetadata() {
        play(1, 11);
        // A non-zero track id together with some audio bytes shows that both the metadata path and
        // the audio path have run.
        Host.await(() -> host.playback.getTrackId() != 0 && audioBytes.get() > 0);
        assertEquals(onAir(11), host.playback.getTrackId() + "|" + host.playback.getTrackTitle() + "|" + host.playback.getArtist());
        assertTrue(broadcast("pl.pellefen.openfm.metachanged"));
        assertEquals("Classic Rock", PlaybackController.getCurrentChannelName());
        assertEquals(1, PlaybackController.getCurrentGroupId());
    }

    @Test
    public void toggleNextPreviousAndStop() throws Exception {
        play(1, 11);
        PlaybackController.togglePlayback();
        Host.await(() -> !PlaybackController.isPlaying());
        PlaybackController.togglePlayback();
        Host.await(PlaybackController::isPlaying);
        assertEquals(11, PlaybackController.getCurrentChannelId());

        // In the synced data, channel 11 is followed by 12, and 12 is the last channel of group 1.
        PlaybackController.service.next();
        Host.await(() -> PlaybackController.getCurrentChannelId() == 12);
        // The last channel of a group leads to the first channel of the next group.
        PlaybackController.service.next();
        Host.await(() -> PlaybackController.getCurrentChannelId() == 21 && PlaybackController.getCurrentGroupId() == 2);
        PlaybackController.service.previous();
        Host.await(() -> PlaybackController.getCurrentChannelId() == 12);

        PlaybackController.service.stop();
        Host.await(() -> !PlaybackController.isPlaying());
        // Stop also takes down the notification.
        assertTrue(shadowOf(host.playback).isForegroundStopped());
    }

    @Test
    public void aDroppedStreamIsReconnected() {
        int before = Host.received().size();
        play(3, 31);
        // The first relay request plus a known track shows the stream is running before the server
        // drops it.
        Host.await(() -> relayRequests(before) == 1 && host.playback.getTrackId() != 0);
        Host.server().dropStreams();
        // Polls for up to 10 seconds, idling 500 ms between checks, until a second relay request
        // appears. The assertion then requires exactly two requests: one reconnect and no more.
        long end = System.currentTimeMillis() + 10_000;
        while (relayRequests(before) < 2 && System.currentTimeMillis() < end) {
            Host.idle(500);
        }
        assertEquals(2, relayRequests(before));
        assertTrue(PlaybackController.isPlaying());
    }

    /**
     * Counts the recorded requests for channel 31's AAC relay stream, starting at index from. Any
     * value of the user parameter matches.
     */
    private static int relayRequests(int from) {
        int n = 0;
        for (String request : Host.received().subList(from, Host.received().size())) {
            n += request.startsWith("GET /relay/31?type=.aac&player_group=MOBILE&user=") ? 1 : 0;
        }
        return n;
    }
}
