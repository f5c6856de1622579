/*
 * Routes broadcasts to the service. An "app_widget_update" command refreshes the given widget ids
 * through the service's widget provider, and any other intent, including one without a command,
 * goes to handleCommandIntent.
 */
package pl.pellefen.openfm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WidgetUpdateReceiver extends BroadcastReceiver {
  final MusicPlaybackService service;

  WidgetUpdateReceiver(MusicPlaybackService musicPlaybackService) {
    this.service = musicPlaybackService;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String command = intent.getStringExtra("command");
    if ("app_widget_update".equals(command)) {
      final int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
      service.widgetProvider.updateServiceWidgets(service, appWidgetIds);
    } else {
      service.handleCommandIntent(intent);
    }
  }
}
