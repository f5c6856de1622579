package pl.pellefen.openfm.service;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.d.b.an;
import com.d.b.bj;

class ArtworkTarget implements bj {
  final MusicPlaybackService service;

  ArtworkTarget(MusicPlaybackService service) {
    this.service = service;
  }

  /**
   * The bitmap goes to the player handler as message 8, so it is used on that handler's thread.
   */
  private void postArtwork(Bitmap bitmap) {
    service.playerHandler.obtainMessage(8,
            bitmap)
            .sendToTarget();
  }

  @Override
  public void a(Bitmap bitmap, an from) {
    postArtwork(bitmap);
  }

  @Override
  public void a(Drawable errorDrawable) {
    // Posts null so the handler still gets message 8 with no bitmap.
    postArtwork(null);
  }

  @Override
  public void b(Drawable placeHolderDrawable) {
    // do nothing
  }
}
