/*
 * Keeps the content provider's channel, group and track tables in step with JSON fetched over
 * HTTP. Each intent first runs the playlist sync and then the channel sync, and each runs only
 * when DataServicePrefs reports it due. A sync fetches a URL from the configurator, loads the
 * stored rows into a map and walks the received array. For each entry it queues an insert if the
 * key is new or an update if the entry changed; leftover channels and groups get a delete, while
 * tracks get a time-based delete. One operation list is shared: a sync fills it, it is applied as
 * a single batch and then cleared before the next sync.
 */
package pl.pellefen.openfm.dataservice;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.pellefen.commons.http.client.TrackerClient;
import pl.pellefen.commons.http.client.TrackerResponse;
import pl.pellefen.commons.http.client.TrackerSender;
import pl.pellefen.commons.log.ErrorReporter;
import pl.pellefen.openfm.configurator.ConfiguratorStore;
import pl.pellefen.openfm.core.AppInfo;
import pl.pellefen.openfm.util.PlaybackController;
import pl.pellefen.openfm.provider.ChannelUris;
import pl.pellefen.openfm.provider.GroupUris;
import pl.pellefen.openfm.provider.TrackUris;

public class DataService extends IntentService {
	private static final String TAG = DataService.class.getSimpleName();

	/**
	 * Both fields are set again at the start of every onHandleIntent call, and the sync methods
	 * rely on that having happened first.
	 */
	private TrackerClient httpClient;
	private ConfiguratorStore configurator;
	
	public DataService() {
		super(DataService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		httpClient = TrackerClient.getInstance(AppInfo.getInstance(this));
		configurator = ConfiguratorStore.getInstance(this);
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();

		if (DataServicePrefs.isTracksDownloadDue(this)) {
			syncPlaylists(ops);
		}
		// Applying here empties the shared list, so the channel sync starts from zero and
		// isBatchFull counts only its own operations.
		applyOperations(ops);
		
		if (DataServicePrefs.isChannelsDownloadDue(this)) {
			syncChannels(ops);
		}		
		applyOperations(ops);
	}

	/**
	 * Sends every queued operation to the provider authority as one batch. The list is cleared
	 * after the attempt whether applyBatch returned or threw. An empty list makes no provider
	 * call.
	 */
	private void applyOperations(ArrayList<ContentProviderOperation> ops) {
		if (!ops.isEmpty()) {
			ContentResolver resolver = getContentResolver();
			try {
				resolver.applyBatch("pl.pellefen.openfm.provider", ops);
			} catch (RemoteException | OperationApplicationException e) {
			}
			ops.clear();
		}		
	}
	
	/**
	 * Builds an insert or an update on the given URI, with the same values and yield flag either
	 * way; the update gets no selection.
	 */
	private static ContentProviderOperation buildOperation(Uri uri, ContentValues values, boolean insert, boolean yield) {
		return  insert ?
				ContentProviderOperation.newInsert(uri).withValues(values).withYieldAllowed(yield).build() :
				ContentProviderOperation.newUpdate(uri).withValues(values).withYieldAllowed(yield).build();
	}
	
	/**
	 * Fetches the URL stored under channelsUrl and parses the body only when the response was
	 * received and successful. Otherwise nothing is queued and the last download time is not
	 * written, so channels stay due. After a JSONException, operations queued before it remain in
	 * the list and onHandleIntent still applies them.
	 */
	private void syncChannels(ArrayList<ContentProviderOperation> ops) {
		String url = configurator.getValue("channelsUrl");
		Request.Builder httpRequest = httpClient.newRequest();
		httpRequest.url(url);
		TrackerResponse response = TrackerSender.readResponse(httpClient.execute(httpRequest));
		if (response.isReceived() && response.isSuccessful()) {
			String content = response.getBody();
			try {
				parseChannelsJson(ops, content);
			} catch (JSONException e) {
				ErrorReporter.reportException(e);
			}
		}
	}
	
	/**
	 * Both arrays must be present before either diff starts, since getJSONArray throws on a
	 * missing key. The download time is written once both diffs have queued their operations, but
	 * before onHandleIntent applies them.
	 */
	private void parseChannelsJson(ArrayList<ContentProviderOperation> ops, String content) throws JSONException {
		JSONObject rootObject = new JSONObject(content);
		JSONArray channels = rootObject.getJSONArray("channels");
		JSONArray groups = rootObject.getJSONArray("groups");
		diffInstances(ops, channels);
		diffGroups(ops, groups);
		DataServicePrefs.setChannelsLastDownloadTime(this, System.currentTimeMillis());
	}
	
	/**
	 * Reads every stored channel row into a map keyed by instance_id, not by id, which is the key
	 * diffInstances matches on. Returns null when the query gives no cursor. A later row with the
	 * same instance_id replaces an earlier one.
	 */
	private HashMap loadStoredInstances() {
		HashMap instances = null;
		ContentResolver resolver = getContentResolver();
		Cursor cur = resolver.query(ChannelUris.channelsUri, null, null, null, null);
		if (cur != null) {
			try {
				instances = new HashMap(cur.getCount());
				int idColumnIndex = cur.getColumnIndexOrThrow("id");
				int instanceIdColumnIndex = cur.getColumnIndexOrThrow("instance_id");
				int groupIdColumnIndex = cur.getColumnIndexOrThrow("group_id");
				int nameColumnIndex = cur.getColumnIndexOrThrow("name");
				int attractivenessPrioColumnIndex = cur.getColumnIndexOrThrow("attractiveness_prio");
				int recommendedPrioColumnIndex = cur.getColumnIndexOrThrow("recommended_prio");
				int logoDateColumnIndex = cur.getColumnIndexOrThrow("logo_date");
				int logoUrlColumnIndex = cur.getColumnIndexOrThrow("logo_url");
				int positionColumnIndex = cur.getColumnIndexOrThrow("position");
				while (cur.moveToNext()) {
					InstanceEntry entry = new InstanceEntry();
					entry.id = cur.getInt(idColumnIndex);
					entry.instanceId = cur.getInt(instanceIdColumnIndex);
					entry.groupId = cur.getInt(groupIdColumnIndex);
					entry.name = cur.getString(nameColumnIndex);
					entry.attractivenessPrio = cur.getInt(attractivenessPrioColumnIndex);
					entry.recommendedPrio = cur.getInt(recommendedPrioColumnIndex);
					entry.logoDate = cur.getLong(logoDateColumnIndex);
					entry.logoUrl = cur.getString(logoUrlColumnIndex);
					entry.position = cur.getInt(positionColumnIndex);
					instances.put(entry.instanceId, entry);
				}
			} finally {
				cur.close();
			}
		}
		return instances;
	}
	
	/**
	 * Leaves out instance_id: updates reach the row through the instance URI, and the insert path
	 * adds the column itself.
	 */
	private ContentValues instanceToValues(InstanceEntry entry) {
		ContentValues values = new ContentValues();
		values.put("id", entry.id);
		values.put("name", entry.name);
		values.put("group_id", entry.groupId);
		values.put("attractiveness_prio", entry.attractivenessPrio);
		values.put("recommended_prio", entry.recommendedPrio);
		values.put("logo_date", entry.logoDate);
		values.put("logo_url", entry.logoUrl);
		values.put("position", entry.position);
		return values;
	}
	
	// yields after every 450 operations
	private static boolean isBatchFull(ArrayList<ContentProviderOperation> ops) {
		// The operation about to be added will sit at index ops.size(), so yielding is allowed on
		// the 450th, 900th and later operations. For example, with 449 already queued, 449 + 1 =
		// 450 gives true.
		return !ops.isEmpty() && (ops.size() + 1) % 450 == 0;
	}
	
	/**
	 * Each received channel is removed from the stored map when it is matched, so after the loop
	 * the map holds only channels absent from the response, and those are deleted. A null stored
	 * map queues nothing at all.
	 */
	private void diffInstances(ArrayList<ContentProviderOperation> ops, JSONArray channels) throws JSONException {
		HashMap<Integer, InstanceEntry> storedInstances = loadStoredInstances();
		if (storedInstances != null) {
			for (int i = 0; i < channels.length(); ++i) {
				JSONObject jInst = channels.getJSONObject(i);
				InstanceEntry remoteInstance = new InstanceEntry();
				remoteInstance.id = jInst.getInt("id");
				remoteInstance.instanceId = jInst.getInt("instance_id");
				remoteInstance.name = jInst.getString("name");
				remoteInstance.groupId = jInst.getInt("group_id");
				
				JSONObject jParams = jInst.getJSONObject("params");
				// Both priorities default to 0 when missing from params, but params and logo
				// themselves are required.
				remoteInstance.attractivenessPrio = jParams.optInt("attractiveness_prio");
				remoteInstance.recommendedPrio = jParams.optInt("recommended_prio");
				
				JSONObject jLogo = jInst.getJSONObject("logo");
				remoteInstance.logoDate = jLogo.getLong("date");
				remoteInstance.logoUrl = jLogo.getString("url");
				
				// Position is the index in the received array, so a reorder on the server makes
				// equals fail and queues a full-row update.
				remoteInstance.position = i;				
				
				InstanceEntry storedInstance = storedInstances.remove(remoteInstance.instanceId);
				
				if (storedInstance == null) {
					Uri uri = ChannelUris.channelsUri;
					ContentValues values = instanceToValues(remoteInstance);
					values.put("instance_id", remoteInstance.instanceId);
					ops.add(buildOperation(uri, values, true, isBatchFull(ops)));
				} else {					
					if (!storedInstance.equals(remoteInstance)) {
						Uri uri = ContentUris.withAppendedId(ChannelUris.instanceUri, remoteInstance.instanceId);
						ops.add(buildOperation(uri, instanceToValues(remoteInstance), false, isBatchFull(ops)));
					}
				}
			}
			
			// pozostale sa do usuniecia
			for (InstanceEntry entry : storedInstances.values()) {
				// Leftovers are deleted by instance_id through the instance URI, the same key that
				// updates use.
				Uri uri = ContentUris.withAppendedId(ChannelUris.instanceUri, entry.instanceId);
				ContentProviderOperation deleteOp = ContentProviderOperation.newDelete(uri).withYieldAllowed(isBatchFull(ops)).build();
				ops.add(deleteOp);
			}			
		}
	}
	
	/**
	 * Same pattern as loadStoredInstances, but keyed by group id; returns null when the query
	 * gives no cursor.
	 */
	private HashMap loadStoredGroups() {
		HashMap groups = null;
		ContentResolver resolver = getContentResolver();
		Cursor cur = resolver.query(GroupUris.groupsUri, null, null, null, null);
		if (cur != null) {
			try {
				groups = new HashMap(cur.getCount());
				
				int idColumnIndex = cur.getColumnIndexOrThrow("id");
				int nameColumnIndex = cur.getColumnIndexOrThrow("name");
				int positionColumnIndex = cur.getColumnIndexOrThrow("position");
				
				while (cur.moveToNext()) {
					GroupEntry entry = new GroupEntry();
					entry.id = cur.getInt(idColumnIndex);
					entry.name = cur.getString(nameColumnIndex);
					entry.position = cur.getInt(positionColumnIndex);
					groups.put(entry.id, entry);
				}
			} finally {
				cur.close();
			}
		}
		return groups;
	}
	
	private ContentValues groupToValues(GroupEntry group) {
		ContentValues values = new ContentValues();
		values.put("name", group.name);
		values.put("position", group.position);
		return values;
	}
	
	/**
	 * Runs after diffInstances on the same list, so isBatchFull counts channel and group
	 * operations together. Groups are matched by id, and their position is their index in the
	 * received array. groupToValues leaves id out, because inserts add it and updates carry it in
	 * the URI.
	 */
	private void diffGroups(ArrayList<ContentProviderOperation> ops, JSONArray rcvGroups) throws JSONException {
		HashMap<Integer, GroupEntry> storedGroups = loadStoredGroups();
		if (storedGroups != null) {
			for (int i = 0; i < rcvGroups.length(); ++i) {
				JSONObject jGroup = rcvGroups.getJSONObject(i);
				GroupEntry remoteGroup = new GroupEntry();
				remoteGroup.id = jGroup.getInt("id");
				remoteGroup.name = jGroup.getString("name");
				remoteGroup.position = i;					
				
				GroupEntry storedGroup = storedGroups.remove(remoteGroup.id);
				
				if (storedGroup == null) {
					Uri uri = GroupUris.groupsUri;
					ContentValues values = groupToValues(remoteGroup);
					values.put("id", remoteGroup.id);					
					ops.add(buildOperation(uri, values, true, isBatchFull(ops)));
				} else {					
					if (!storedGroup.equals(remoteGroup)) {
						Uri uri = ContentUris.withAppendedId(GroupUris.groupsUri, remoteGroup.id);
						ContentValues values = groupToValues(remoteGroup);
						ops.add(buildOperation(uri, values, false, isBatchFull(ops)));
					}
				}
			}
			
			for (GroupEntry entry : storedGroups.values()) {
				if (entry.id > 0) {   // only groups with positive ids are deleted
					Uri uri = ContentUris.withAppendedId(GroupUris.groupsUri, entry.id);
					ContentProviderOperation deleteOp = ContentProviderOperation.newDelete(uri).withYieldAllowed(isBatchFull(ops)).build();
					ops.add(deleteOp);
				}
			}
		}
	}
	
	/**
	 * Same fetch pattern as syncChannels but with the playlistsUrl key. On a failed or
	 * unsuccessful response the next download time is not moved, so tracks stay due.
	 */
	private void syncPlaylists(ArrayList<ContentProviderOperation> ops) {
		String url = configurator.getValue("playlistsUrl");
		Request.Builder httpRequest = httpClient.newRequest();
		httpRequest.url(url);
		TrackerResponse response = TrackerSender.readResponse(httpClient.execute(httpRequest));
		if (response.isReceived() && response.isSuccessful()) {
			String content = response.getBody();
			try {
				parseTracksJson(ops, content);
			} catch (JSONException e) {
				ErrorReporter.reportException(e);
			}
		}		
	}
	/**
	 * Keyed by track id alone, across all channels.
	 */
	private HashMap loadStoredTracks() {
		HashMap tracks = null;
		ContentResolver resolver = getContentResolver();
		Cursor cur = resolver.query(TrackUris.tracksUri, null, null, null, null);
		if (cur != null) {
			try {
				tracks = new HashMap(cur.getCount());
				
				int idColumnIndex = cur.getColumnIndexOrThrow("id");
				int channelIdColumnIndex = cur.getColumnIndexOrThrow("channel_id");
				int beginColumnIndex = cur.getColumnIndexOrThrow("begin");
				int endColumnIndex = cur.getColumnIndexOrThrow("end");
				int songTitleIndex = cur.getColumnIndexOrThrow("song_title");
				int songArtistIndex = cur.getColumnIndexOrThrow("song_artist");				
				int songAlbumYearIndex = cur.getColumnIndexOrThrow("song_album_year");
				int songAlbumTitleIndex = cur.getColumnIndexOrThrow("song_album_title");
				int songAlbumCoverUriIndex = cur.getColumnIndexOrThrow("song_album_cover_uri");
				
				while (cur.moveToNext()) {
					TrackEntry entry = new TrackEntry();
					entry.id = cur.getInt(idColumnIndex);
					entry.channelId = cur.getInt(channelIdColumnIndex);
					entry.begin = cur.getLong(beginColumnIndex);
					entry.end = cur.getLong(endColumnIndex);
					entry.songTitle = cur.getString(songTitleIndex);
					entry.songArtist = cur.getString(songArtistIndex);
					entry.albumYear = cur.getInt(songAlbumYearIndex);
					entry.songAlbumTitle = cur.getString(songAlbumTitleIndex);
					entry.songAlbumCoverUri = cur.getString(songAlbumCoverUriIndex);
					tracks.put(entry.id, entry);
				}
			} finally {
				cur.close();
			}
		}
		return tracks;
	}
	
	private ContentValues trackToValues(TrackEntry track) {
		ContentValues values = new ContentValues();
		values.put("channel_id", track.channelId);
		values.put("begin", track.begin);
		values.put("end", track.end);
		values.put("song_title", track.songTitle);
		values.put("song_artist", track.songArtist);
		values.put("song_album_year", track.albumYear);
		values.put("song_album_title", track.songAlbumTitle);
		values.put("song_album_cover_uri", track.songAlbumCoverUri);
		return values;
	}
	
	/**
	 * When the stored-tracks query gives no cursor, nothing is parsed or queued and the next
	 * download time is not set. Tracks from every channel are matched by id against the one stored
	 * map.
	 */
	private void parseTracksJson(ArrayList<ContentProviderOperation> ops, String content) throws JSONException {
		HashMap<Integer, TrackEntry> storedTracks = loadStoredTracks(); 
		if (storedTracks != null) {
			JSONObject rootObject = new JSONObject(content);
			JSONArray channels = rootObject.getJSONArray("channels");
			for (int i=0; i < channels.length(); ++i) {
				JSONObject channel = channels.getJSONObject(i);
				int channelId = channel.getInt("id");
				JSONArray playlist = channel.getJSONArray("tracks");
				for (int j=0; j < playlist.length(); ++j) {
					JSONObject track = playlist.getJSONObject(j);
					JSONObject song = track.getJSONObject("song");
					

					TrackEntry remoteTrack = new TrackEntry();
					remoteTrack.id = track.getInt("id");
					remoteTrack.channelId = channelId;
					// begin and end arrive as seconds, possibly fractional, and are stored as
					// milliseconds truncated toward zero: 12.3456 becomes 12345.
					remoteTrack.begin = (long) (track.getDouble("begin") * 1000);
					remoteTrack.end = (long) (track.getDouble("end") * 1000);
					remoteTrack.songTitle = song.getString("title");
					remoteTrack.songArtist = song.getString("artist");
					
					// The album is optional. Without it, albumYear stays 0 and the title and cover
					// fields stay null. When present, title and cover_uri are required, while year
					// defaults to 0.
					JSONObject album = song.optJSONObject("album");
					if (album != null) {
						remoteTrack.albumYear = album.optInt("year");
						remoteTrack.songAlbumTitle = album.getString("title");
						remoteTrack.songAlbumCoverUri = album.getString("cover_uri");
					}
					
					// Stored tracks that are never matched get no delete of their own; only the
					// end-time delete below removes rows.
					TrackEntry storedTrack = storedTracks.remove(remoteTrack.id);
					
					if (storedTrack == null) {
						Uri uri = TrackUris.tracksUri;
						ContentValues values = trackToValues(remoteTrack);
						values.put("id", remoteTrack.id);
						ops.add(buildOperation(uri, values, true, isBatchFull(ops)));
					} else {					
						if (!storedTrack.equals(remoteTrack)) {
							Uri uri = ContentUris.withAppendedId(TrackUris.tracksUri, remoteTrack.id);
							ops.add(buildOperation(uri, trackToValues(remoteTrack), false, isBatchFull(ops)));
						}
					}					
				}
			}
		
			// wywalamy ogony
			Uri uri = TrackUris.tracksUri;
			// Deletes track rows on every channel whose end is more than 30 s before the playback
			// clock. With getElapsedMillis() at 100000, rows with end below 70000 go. This
			// operation always allows a yield.
			int tailSecs = 30;
			String currentTimeMinusTail = String.valueOf(PlaybackController.getElapsedMillis() - 1000 * tailSecs);
			ops.add(ContentProviderOperation.newDelete(uri).withYieldAllowed(true).
					withSelection("end < ?", new String[]{String.valueOf(currentTimeMinusTail)}).build());			
				
			// refresh_point is read in seconds and added to wall-clock now, so 15.5 schedules the
			// next tracks download 15500 ms later. If the key is missing, the JSONException comes
			// after the track operations were queued, and they are still applied.
			long nextDownload = (long) (1000 * rootObject.getDouble("refresh_point"));
			DataServicePrefs.setTracksNextDownloadTime(this, System.currentTimeMillis() + nextDownload);
		}
	}
}
