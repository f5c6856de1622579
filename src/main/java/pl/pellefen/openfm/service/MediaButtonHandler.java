/*
 * Handles two message codes whose obj is a Context. Code 1 opens the channel details screen, and
 * code 2 maps arg1 to a command string and starts it. After every message, including one with an
 * unknown code, it calls MediaButtonIntentReceiver.onMessageHandled.
 */
package pl.pellefen.openfm.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import pl.pellefen.openfm.ui.activities.ChannelDetailsActivity;

/**
 * Opens the channel details screen or sends a media button command.
 */
final class MediaButtonHandler extends Handler {
  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 1:
        // The static launched flag is set right after starting the screen, so later code 1
        // messages skip the launch while it stays true.
        if (!MediaButtonIntentReceiver.launched) {
          Context context = (Context) msg.obj;
          Intent channelDetails = new Intent();
          channelDetails.setClass(context, ChannelDetailsActivity.class);
          // NEW_TASK is required when an activity is started from a Context that is not an
          // Activity.
          channelDetails.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
          context.startActivity(channelDetails);
          MediaButtonIntentReceiver.launched = true;
        }
        break;

      case 2:
        String command = null;
        // An arg1 outside 1 to 3 leaves command null, so nothing is started.
        switch (msg.arg1) {
          case 1:
            command = "togglepause";
            break;
          case 2:
            command = "next";
            break;
          case 3:
            command = "previous";
            break;
        }
        if (command != null) {
          MediaButtonIntentReceiver.startCommand((Context) msg.obj, command);
        }
        break;
    }

    MediaButtonIntentReceiver.onMessageHandled();
  }
}
