/*
 * Watches connectivity broadcasts for the player. When the network is back while a channel is
 * still requested but no stream is running, it reposts the current state so the player's reconnect
 * handler connects again.
 */
package pl.pellefen.openfm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import pl.pellefen.commons.NetworkUtils;

class ConnectivityReceiver extends BroadcastReceiver {
  final ReconnectingPlayer controller;

  ConnectivityReceiver(ReconnectingPlayer controller) {
    this.controller = controller;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
      Bundle bundle = intent.getExtras();
      // Without extras it asks NetworkUtils directly; otherwise the broadcast's no-connectivity
      // flag decides.
      boolean noConnectivity = bundle == null ? !NetworkUtils.isConnected(context)
              : bundle.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY);

      // Once connected again, reconnect if a channel is requested
      // but no stream is active.
      PlaybackState state = controller.state;
      if (!noConnectivity && state != PlaybackState.IDLE && !controller.active) {
        controller.postState(state);
      }
    }
  }
}
