/*
 * Receives a hit through an intent, appends it to the shared session's base URL, and sends the
 * request with the session's cookie-keeping HTTP client.
 */
package pl.pellefen.commons.gemius;

import android.content.Intent;
import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import pl.pellefen.commons.a.IdleIntentService;
import pl.pellefen.commons.http.client.TrackerClient;
import pl.pellefen.commons.http.client.TrackerSender;

public class GemiusService extends IdleIntentService {

    private static final String TAG = GemiusService.class.getSimpleName();

    public GemiusService() {
        super(GemiusService.class.getSimpleName(), 60 * 1000L);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // The key must match the one GemiusTracker.track writes; if the extra is missing, the hit
        // is null and buildUrl throws NullPointerException.
        final GemiusHit hit = intent.getParcelableExtra(GemiusTracker.EXTRA_HIT);

        sendHit(hit);
    }

    /**
     * Appends the hit type, identifier and optional extra to the session URL.
     */
    private String buildUrl(final GemiusHit hit) {
        final String url = GemiusSession.getInstance(this).getUrl();
        final StringBuilder sb = new StringBuilder(url);

        // The session URL already holds a '?', so each parameter begins with '&'. For example, a
        // FULL hit with identifier "a b" and no extra appends "&hsrc=1&id=a+b".
        sb.append("&hsrc=").append(hit.getType().getValue());
        try {
            sb.append("&id=").append(URLEncoder.encode(hit.getIdentifier(), "UTF-8"));
            final String extra = hit.getExtra();
            if (!TextUtils.isEmpty(extra)) {
                sb.append("&extra=").append(URLEncoder.encode(extra, "UTF-8"));
            }
        } catch (final UnsupportedEncodingException e) {
            throw new AssertionError(e); // Should never happen, UTF-8 is built in
        }

        return sb.toString();
    }

    private void sendHit(final GemiusHit hit) {
        final TrackerClient trackerClient = TrackerClient.getInstance(this);
        final OkHttpClient httpClient = GemiusSession.getInstance(this).getHttpClient();
        final String url = buildUrl(hit);

        // The request builder comes from the tracker client, and the HTTP client comes from the
        // session, so cookies are shared across hits.
        final Request.Builder req = trackerClient.newRequest();
        req.url(url);

        TrackerSender.send(httpClient, req);
    }
}
