/*
 * Runs on the player's background looper and turns each message into a reconnect call, using the
 * PlaybackState in msg.obj. Code 2 asks for a retry, which grows the delay with jitter; codes 1
 * and 3 reset the delay to one second.
 */
package pl.pellefen.openfm.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ReconnectHandler extends Handler {
  final ReconnectingPlayer controller;

  private final WeakReference controllerRef;

  public ReconnectHandler(ReconnectingPlayer controller, ReconnectingPlayer thus,
                          Looper looper) {
    super(looper);
    this.controller = controller;
    controllerRef = new WeakReference(thus);
  }

  @Override
  public void handleMessage(Message msg) {
    // reconnect logic
    ReconnectingPlayer reconnector = (ReconnectingPlayer) controllerRef.get();
    // Once the weak reference has been cleared, the message is dropped.
    if (reconnector == null) {
      return;
    }

    PlaybackState state = (PlaybackState) msg.obj;

    switch (msg.what) {
      case 1:
        reconnector.reconnect(state, false);
        break;

      case 2:
        reconnector.reconnect(state, true);
        break;

      case 3:
        reconnector.reconnect(state, false);
        break;
    }
  }
}
