/*
 * Downloads one image with an HTTP GET and decodes it to a Bitmap, sending the target width in a
 * request header. A null or empty URL, a non-200 response, any exception while requesting, and
 * running out of memory while decoding all yield null. The client is shut down whenever one was
 * created.
 */
package pl.pellefen.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import pl.pellefen.commons.host.http.HttpUtils;

public class BitmapDownloader extends AdHttpBase {

	private static final String TAG = BitmapDownloader.class.getSimpleName();

	public BitmapDownloader(final CookieStore cookieStore, final String userAgent) {
		super(cookieStore, userAgent);
	}

	Bitmap loadBitmap(final String url, final int screenWidth) {
		Bitmap result = null;
		if (!TextUtils.isEmpty(url)) {
			final HttpClient client = createClient();
			try {
				final HttpGet get = HttpUtils.createGet(url, this.userAgent);
				// Example: a width of 720 sends "fs=720x0".
				get.addHeader("X-MMP-Params", "fs=" + screenWidth + "x0");

				final HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					try {
						// decodeStream also returns null when the data cannot be decoded as an
						// image.
						result = BitmapFactory.decodeStream(response
								.getEntity().getContent());
					} catch (final OutOfMemoryError e) {
						// Trying to decode an image with OOM is a bad idea ;)

					}
				}
			} catch (final Exception e) {

			} finally {
				client.getConnectionManager().shutdown();
			}
		}
		return result;
	}

}
