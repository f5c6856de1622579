/*
 * Turns stream callbacks into state on ReconnectingPlayer. Metadata updates the title, the track
 * id and the stream start time, and a code 2 message goes to the event handler only after both a
 * new title and a new track id have arrived. Started or paused playback tears the stream down and
 * schedules a delayed reconnect carrying the current state, then sends an immediate code 4 event.
 */
package pl.pellefen.openfm.service;

import android.os.Handler;
import android.os.Message;

class PlayerStreamListener implements PlaybackEvents {
  final ReconnectingPlayer controller;

  /**
   * Each flag is set by a different metadata key; updates while inactive and stopped playback
   * clear both.
   */
  private boolean titleReady;
  private boolean trackReady;

  PlayerStreamListener(ReconnectingPlayer controller) {
    this.controller = controller;
  }

  @Override
  public void onTrackChanged(String key, String value) {
    if (!controller.active) {
      trackReady = titleReady = false;
      return;
    }

    if (key.equals("StreamTitle")) {
      if (!value.equals(controller.streamTitle)) {
        synchronized (controller) {
          controller.streamTitle = value;
          titleReady = true;
        }
        notifyIfReady();
      }
    } else if (key.equals("GGTrackId")) {
      // A non-numeric value makes parseLong throw NumberFormatException.
      if (Long.parseLong(value) != controller.trackId) {
        synchronized (controller) {
          controller.trackId = Long.parseLong(value);
          trackReady = true;
        }
        notifyIfReady();
      }
    } else if (key.equals("GGTime")) {
      long now = System.currentTimeMillis();
      // GGTime holds seconds as a decimal. For example, "12.5" becomes 12500 ms, and the start
      // time is set to now minus that.
      long position = (long) (1000*Double.parseDouble(value));
      controller.streamStartTime = now - position;
    }
  }

  private void notifyIfReady() {
    if (trackReady && titleReady) {
      // Clearing both flags means the next notification again needs a fresh title and a fresh
      // track id.
      trackReady = titleReady = false;
      controller.eventHandler.sendEmptyMessage(2);
    }
  }

  @Override
  public void onPlaybackStarted() {
    scheduleMessage(2);
  }

  @Override
  public void onPlaybackPaused() {
    // Reset the reconnect delay to 1 second.
    controller.reconnectDelay = 1000;
    scheduleMessage(3);
  }

  private void scheduleMessage(int what) {
    PlaybackState state = controller.state;
    // Nothing is scheduled while IDLE. Removing pending code 2 and 3 messages leaves only the
    // newest delayed reconnect, and reconnect ignores it if another channel was requested in the
    // meantime.
    if (state != PlaybackState.IDLE) {
      controller.teardown();
      controller.reconnectHandler.removeMessages(2);
      controller.reconnectHandler.removeMessages(3);
      Handler reconnectHandler = controller.reconnectHandler;
      Message msg = controller.eventHandler.obtainMessage(what, state);
      reconnectHandler.sendMessageDelayed(msg, controller.reconnectDelay);
      controller.eventHandler.removeMessages(4);
      controller.eventHandler.sendEmptyMessage(4);
    }
  }

  @Override
  public void onPlaybackStopped() {
    trackReady = titleReady = false;
  }
}
