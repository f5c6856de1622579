/*
 * Redirects every media session button event to the service's media button receiver as a
 * broadcast, and reports each event as handled.
 */
package pl.pellefen.openfm.service;

import android.content.Intent;
import android.media.session.MediaSession;

class MediaButtonCallback extends MediaSession.Callback {
  final MusicPlaybackService service;

  MediaButtonCallback(MusicPlaybackService service) {
    super();
    this.service = service;
  }

  @Override
  public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
    mediaButtonIntent.setComponent(service.mediaButtonReceiver);
    service.sendBroadcast(mediaButtonIntent);
    return true;
  }
}
