/*
 * Blocking HTTP client for the search API, whose base URL is the configurator value searchApiUrl.
 * Each search URL-encodes the term as UTF-8, sends the request through the tracker client, and
 * parses the JSON body only when the response is successful and result.status is 0. An encoding
 * failure, an unsuccessful response or malformed JSON yields an empty list rather than an
 * exception, so callers cannot tell "no hits" from an error. Tag search returns channel server
 * ids; song and artist searches return SearchHit objects.
 */
package pl.pellefen.openfm.search;

import android.content.Context;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.pellefen.commons.http.client.TrackerClient;
import pl.pellefen.commons.http.client.TrackerResponse;
import pl.pellefen.commons.http.client.TrackerSender;
import pl.pellefen.openfm.configurator.ConfiguratorStore;

public class SearchClient {

	private static final String TAG = SearchClient.class.getSimpleName();

	private final TrackerClient httpClient;

	/**
	 * Holds the most recent call; each new request overwrites it.
	 */
	private volatile Call lastCall;

	private final String searchApiUrl;

	/**
	 * Reads the base URL once, so a SearchClient keeps the value it saw at construction.
	 */
	public SearchClient(Context context) {
		searchApiUrl = ConfiguratorStore.getInstance(context).getValue(
				"searchApiUrl");
		httpClient = TrackerClient.getInstance(context);
	}

	public ArrayList searchChannelsByTag(String tag) {
		ArrayList channelIds = new ArrayList();
		String urlString = null;
		try {
			// The tag is form-encoded; e.g. "rock & roll" becomes tag=rock+%26+roll.
			urlString = String.format("%s/channels.json?tag=%s", searchApiUrl,
					URLEncoder.encode(tag, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return channelIds;
		}
		final Request.Builder request = httpClient.newRequest();
		request.url(urlString);
		TrackerSender.prepareRequest(request);
		lastCall = httpClient.execute(request);
		final TrackerResponse response = TrackerSender
				.readResponse(lastCall);
		if (response.isSuccessful()) {
			try {
				JSONObject obj = new JSONObject(response.getBody());
				JSONObject result;
				result = obj.getJSONObject("result");
				// A nonzero status is treated as no hits; array elements are read as ints, which
				// are channel server ids.
				if (result.getInt("status") == 0) {
					JSONArray channels = result.getJSONArray("channels");
					// A JSON error partway through the array keeps the ids already added.
					for (int i = 0; i < channels.length(); i++) {
						channelIds.add(channels.getInt(i));
					}
				}
			} catch (JSONException e) {
			}
		}

		return channelIds;
	}

	public ArrayList searchArtists(String artist) {
		JSONObject result = requestMostPlayed("artists", artist);
		return parseArtists(result);
	}

	public ArrayList searchSongs(String artist) {
		JSONObject result = requestMostPlayed("songs", artist);
		return parseSongs(result);
	}

	/**
	 * Queries base/most_played/<what>.json?name=<term> and returns the result object, or null on
	 * an encoding failure, an unsuccessful response, bad JSON or a nonzero status.
	 */
	private JSONObject requestMostPlayed(String what, String searchTerm) {
		JSONObject result_node = null;
		String urlString = null;
		try {
			urlString = String.format("%s/most_played/%s.json?name=%s",
					searchApiUrl, what,
					URLEncoder.encode(searchTerm, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return result_node;
		}

		final Request.Builder request = httpClient.newRequest();
		request.url(urlString);
		TrackerSender.prepareRequest(request);
		lastCall = httpClient.execute(request);
		final TrackerResponse response = TrackerSender
				.readResponse(lastCall);
		if (response.isSuccessful()) {
			try {
				JSONObject obj = new JSONObject(response.getBody());
				JSONObject result;
				result = obj.getJSONObject("result");
				if (result.getInt("status") == 0) {
					result_node = result;
				}
			} catch (JSONException e) {
			}
		}

		return result_node;
	}

	/**
	 * Turns each element of the named array into a SearchHit; song_name is optional and defaults
	 * to empty, while artist_name and channels are required. A null node gives an empty list, and
	 * a JSON error stops parsing but keeps the hits built so far.
	 */
	private ArrayList parseResults(JSONObject result_node, String songs_node) {
		ArrayList res = new ArrayList();
		try {
			if (result_node != null) {
				final JSONArray songs = result_node.getJSONArray(songs_node);
				for (int i = 0; i < songs.length(); i++) {
					JSONObject elem = songs.getJSONObject(i);
					JSONArray channels = elem.getJSONArray("channels");
					ArrayList channelIds = new ArrayList();
					for (int k = 0; k < channels.length(); k++) {
						channelIds.add(channels.getInt(k));
					}
					String songName = elem.optString("song_name", "");
					String artistName = elem.getString("artist_name");
					SearchHit s = new SearchHit(songName, artistName,
							channelIds);
					res.add(s);
				}
			}
		} catch (JSONException e) {
		}
		return res;
	}

	private ArrayList parseSongs(JSONObject result_node) {
		return parseResults(result_node, "most_played_songs");
	}

	private ArrayList parseArtists(JSONObject result_node) {
		return parseResults(result_node, "most_played_artists");
	}

}
