/*
 * Hands the outcome of a Picasso image load to the service's player handler as a message with code
 * 8. The message carries the loaded bitmap, or null when loading failed. Placeholder callbacks are
 * ignored.
 */
package pl.pellefen.openfm.service;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class ArtworkTarget implements Target {
  final MusicPlaybackService service;

  ArtworkTarget(MusicPlaybackService service) {
    this.service = service;
  }

  private void postArtwork(Bitmap bitmap) {
    service.playerHandler.obtainMessage(8,
            bitmap)
            .sendToTarget();
  }

  @Override
  public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
    postArtwork(bitmap);
  }

  @Override
  public void onBitmapFailed(Drawable errorDrawable) {
    postArtwork(null);
  }

  @Override
  public void onPrepareLoad(Drawable placeHolderDrawable) {
    // do nothing
  }
}
