package pl.pellefen.openfm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.io.IOException;

import pl.pellefen.commons.NetworkUtils;
import pl.pellefen.commons.content.ReceiverUtils;
import pl.pellefen.openfm.configurator.ConfiguratorStore;
import pl.pellefen.openfm.service.stream.AacFrameReader;
import pl.pellefen.openfm.service.stream.AudioPlaybackThread;
import pl.pellefen.openfm.service.stream.IcyMetadataReader;

/**
 * Plays the relay stream of a channel and reconnects when the connection is lost.
 */
public final class ReconnectingPlayer {
  private final static String TAG = ReconnectingPlayer.class.getSimpleName();

  /**
   * Android application context.
   */
  private final Context context;

  /**
   * Handles reconnect messages.
   */
  final Handler reconnectHandler;

  /**
   * Receives messages about what happened to the stream.
   */
  private final PlaybackEvents streamListener;

  /**
   * Used to report playback events.
   */
  final Handler eventHandler;

  /**
   * Id of the currently playing track.
   */
  long trackId;

  /**
   * The current StreamTitle metadata value.
   */
  String streamTitle = "";

  private final BroadcastReceiver connectivityReceiver;

  /**
   * The requested channel, with a counter that tells repeated requests
   * for the same channel apart.
   */
  volatile PlaybackState state;

  /**
   * For exponential back-off.
   */
  int reconnectDelay;

  private AacFrameReader frameReader;

  private IcyMetadataReader relayStreamer;

  private AudioPlaybackThread player;

  private AacDecoder decoder;

  private AudioRingBuffer buffer;

  volatile boolean active;

  private final long channelId;

  volatile long streamStartTime;

  public ReconnectingPlayer(Context context, Handler eventHandler, long userId, long streamStartTime) {
    this.streamListener = new PlayerStreamListener(this);
    this.connectivityReceiver = new ConnectivityReceiver(this);
    // The back-off starts at 1 second and is capped near 60 seconds in reconnect.
    this.reconnectDelay = 1000;
    this.active = false;
    this.context = context.getApplicationContext();
    this.state = PlaybackState.IDLE;
    this.eventHandler = eventHandler;
    this.channelId = userId;
    this.streamStartTime = streamStartTime;

    // Reconnects are handled on their own background looper, so teardown and stream start never
    // block the caller's thread.
    HandlerThread thread = new HandlerThread("ReconnectingHandler",
            Process.THREAD_PRIORITY_BACKGROUND);
    thread.start();

    reconnectHandler = new ReconnectHandler(this, this, thread.getLooper());

    IntentFilter ifilt = new IntentFilter();
    ifilt.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    // Unregistered in release. Without that the receiver would keep this object alive.
    ReceiverUtils.registerReceiver(this.context, connectivityReceiver, ifilt);
  }

  public void startPlayback(long channelId) {
    // reset clears the state and stops running threads before the new request is built.
    reset();
    reconnectDelay = 1000;
    reconnectHandler.removeMessages(2);
    reconnectHandler.removeMessages(3);
    // A repeat request for the same channel bumps retryCount. Queued messages carrying the old
    // state then fail the equals check in reconnect and are dropped. A channelId of 0 ends up
    // IDLE, so nothing connects.
    postState(advanceState(channelId));
  }

  /**
   * Posts a message to the reconnect handler to (re-)connect to the stream.
   */
  synchronized void postState(PlaybackState newState) {
    // Only the newest connect request stays queued. Earlier ones are dropped.
    reconnectHandler.removeMessages(1);
    reconnectHandler.obtainMessage(1, newState).sendToTarget();
  }

  public synchronized void reset() {
    clearState();
    teardown();
  }

  public synchronized void setVolume(float volume) {
    if (null != player) {
      player.setVolume(volume, volume);
    }
  }

  public long getStreamStartTime() {
    return streamStartTime;
  }

  public synchronized long getTrackId() {
    return trackId;
  }

  public synchronized int getPlayerStatus() {
    // Returns 0 when no playback thread exists.
    return player != null ? player.getAudioSessionId() : 0;
  }

  /**
   * Call before destroying this object.
   */
  public void release() {
    // kill the controller thread so nothing can happen again
    reconnectHandler.getLooper().quit();
    ReceiverUtils.unregister(context, connectivityReceiver);
    reset();
  }

  /**
   * Stops background threads preparing the stream for playback.
   */
  final synchronized void teardown() {
    // active is cleared first. Listener callbacks from the dying threads see it and are ignored.
    active = false;
    trackId = 0;
    streamTitle = "";
    // Drops every pending connect and retry message. scheduleMessage calls this before it queues
    // its own retry, so that retry survives.
    reconnectHandler.removeMessages(1);
    reconnectHandler.removeMessages(2);
    reconnectHandler.removeMessages(3);

    if (null != relayStreamer) {
      relayStreamer.interrupt();
      relayStreamer = null;
    }

    if (null != frameReader) {
      frameReader.interrupt();
      frameReader = null;
    }

    if (null != player) {
      player.interrupt();
      player = null;
    }

    if (null != buffer) {
      buffer.stop();
      buffer = null;
    }

    if (null != decoder) {
      decoder.release();
      decoder = null;
    }
  }

  /**
   * Starts the threads that read, decode and play the stream at the given URL.
   */
  private synchronized void startStreams(String relayUrl) {
    // Guards against starting a second set of relay reader, frame reader and playback threads.
    if (active) {
      return;
    }

    trackId = 0;
    streamTitle = "";
    streamListener.onPlaybackStopped();
    buffer = new AudioRingBuffer();

    try {
      decoder = new AacDecoder();
    } catch (IOException e) {
      // If the decoder cannot be created, this queues a reconnect after 1 second. active stays
      // false, so a connectivity broadcast may also post a reconnect.
      streamListener.onPlaybackPaused();
      return;
    }
    // Set before the threads are created, so their first callbacks are accepted.
    active = true;

    player = new AudioPlaybackThread(streamListener, decoder);
    frameReader = new AacFrameReader(streamListener, buffer, decoder);
    relayStreamer = new IcyMetadataReader(context, streamListener, buffer, relayUrl);
    streamListener.onTrackChanged("StreamTitle", "");
  }

  private String buildRelayUrl(long channelId) {
    ConfiguratorStore store = ConfiguratorStore.getInstance(context);
    String relayUrl = store.getValue("relayUrl");

    // Example: with relay value R, channel 42 and stored id 7, the result is R +
    // "/42?type=.aac&player_group=MOBILE&user=7".
    StringBuilder builder = new StringBuilder(relayUrl);
    builder.append('/');
    builder.append(channelId);
    builder.append("?type=.aac&player_group=MOBILE&user=");
    builder.append(this.channelId);

    return builder.toString();
  }

  /**
   * Retry or start connection to streaming server.
   * <p/>
   * <p>If the state does not match the current state, the message from the reconnect handler is ignored.
   */
  final synchronized void reconnect(PlaybackState playbackState, boolean retry) {
    // Stale messages are ignored. Their state no longer equals the current one, or the player is
    // idle.
    if (!playbackState.equals(state) || state == PlaybackState.IDLE) {
      return;
    }

    teardown();

    // When offline nothing is started. ConnectivityReceiver posts the state again once the network
    // returns.
    if (NetworkUtils.isConnected(context)) {
      if (retry) {
        // Jitter is taken from the delay before doubling. Example: at 1000, jitter is between -500
        // and 500, giving 1500 to 2500. At 40000 the delay is capped to 60000, then jitter between
        // -20000 and 20000 is added.
        int jitter = (int) ((Math.random() - 0.5) * reconnectDelay);
        if (reconnectDelay < 60000) {
          reconnectDelay *= 2;
        }
        if (reconnectDelay > 60000) {
          reconnectDelay = 60000;
        }
        reconnectDelay += jitter;
      } else {
        reconnectDelay = 1000;
      }

      startStreams(buildRelayUrl(playbackState.channelId));
    }
  }

  private synchronized PlaybackState advanceState(long newId) {
    // Channel 0 means stop. Any other id gets a new state chained to the previous one.
    if (newId == 0) {
      clearState();
    }
    else {
      state = new PlaybackState(newId, state);
    }
    return state;
  }

  private void clearState() {
    state = PlaybackState.IDLE;
  }
}
