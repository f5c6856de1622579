/*
 * In-memory copy of the song rows returned for the tracks content URI, kept both as one flat list
 * and grouped per channel id. Reloads run on the base class's loader thread; load fills fresh
 * structures and swaps both volatile fields at the end, then onLoaded posts ScheduleLoadedEvent.
 * Channel-and-time queries use the per-channel lists, while the title and artist searches scan the
 * flat list.
 */
package pl.pellefen.openfm.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;
import pl.pellefen.openfm.provider.TrackUris;
import pl.pellefen.openfm.stubs.ScheduleLoadedEvent;

public class ScheduleCache extends ContentCache<SongEntry> {

	private static volatile ScheduleCache instance;

	/** Songs grouped by channel id. */
	private volatile LongSparseArray<List> byChannel = new LongSparseArray<List>();


	public ScheduleCache(Context context) {
		super(context);
	}


	@Override
	protected Uri getContentUri() {
		return TrackUris.tracksUri;
	}


	/**
	 * Scans the cached songs of a channel in order and returns those ending after the given time.
	 *
	 * @param channel channel to look up
	 * @param begin   matching programs start point
	 * @param max     maximum number of programs to return
	 * @return list of upcoming programs
	 */
	public List findUpcoming(Channel channel, long begin, int max) {
		ArrayList result = new ArrayList();
		// An unknown channel id yields null and so an empty result.
		List cacheScan = byChannel.get(channel.getId());
		if (cacheScan != null) {
			int cacheEnd = cacheScan.size();
			// Stops once max songs are collected, so a max of zero or less returns an empty list.
			// Example: end times 100, 200, 300 with begin 150 and max 1 return only the song
			// ending at 200.
			for (int i = 0; max > 0 && i < cacheEnd; i++) {
				SongEntry cacheCurrent = (SongEntry) cacheScan.get(i);
				if (cacheCurrent.getEndTime() > begin) {
					result.add(cacheCurrent);
					max--;
				}
			}
		}
		return result;
	}


	/**
	 * Loads all songs and maps them to separate channel schedules.
	 */
	@Override
	protected void load() {

		ArrayList list = new ArrayList();
		LongSparseArray<List> tempMap = new LongSparseArray<List>();

		int fidBegin;
		int fidEnd;
		int fidSongArtist;
		int fidSongTitle;
		int fidSongAlbumCoverUri;
		int fidSongAlbumTitle;
		int fidSongAlbumYear;
		int fidId;
		int fidChannelId;

		Cursor cursor = resolver.query(getContentUri(), null, null, null, null);
		if (cursor != null) {
			try {
				fidId = cursor.getColumnIndexOrThrow("id");
				fidChannelId = cursor.getColumnIndexOrThrow("channel_id");
				fidBegin = cursor.getColumnIndexOrThrow("begin");
				fidEnd = cursor.getColumnIndexOrThrow("end");
				fidSongTitle = cursor.getColumnIndexOrThrow("song_title");
				fidSongArtist = cursor.getColumnIndexOrThrow("song_artist");
				fidSongAlbumYear = cursor.getColumnIndexOrThrow("song_album_year");
				fidSongAlbumTitle = cursor.getColumnIndexOrThrow("song_album_title");
				fidSongAlbumCoverUri =
						cursor.getColumnIndexOrThrow("song_album_cover_uri");

				while (cursor.moveToNext()) {
					SongEntry songEntry = new SongEntry(cursor.getInt(fidId),
							cursor.getInt(fidChannelId), cursor.getLong(fidBegin),
							cursor.getLong(fidEnd), cursor.getInt(fidSongAlbumYear),
							cursor.getString(fidSongTitle),
							cursor.getString(fidSongArtist),
							cursor.getString(fidSongAlbumCoverUri),
							cursor.getString(fidSongAlbumTitle));
					list.add(songEntry);
					long trackChannelId = songEntry.getChannelId();
					List tracks = tempMap.get(trackChannelId);
					if (tracks == null) {
						tracks = new ArrayList();
						// append is cheapest when ids arrive in increasing order and falls back to
						// a normal insert otherwise.
						tempMap.append(trackChannelId, tracks);
					}
					tracks.add(songEntry);
				}
			} finally {
				cursor.close();
			}
		}

		// Replaced only after the whole cursor is read, so readers never see half-built lists;
		// items is written before byChannel.
		this.items = list;
		this.byChannel = tempMap;
	}


	public static ScheduleCache getInstance(Context context) {
		// Double-checked locking; the constructor is also public, and calling it directly creates
		// a separate cache with its own thread and observer.
		if (instance == null) {
			synchronized (ScheduleCache.class) {
				if (instance == null) {
					instance = new ScheduleCache(context);
				}
			}
		}
		return instance;
	}


	@Override
	protected void onLoaded() {
		EventBus.getDefault().post(new ScheduleLoadedEvent());
	}


	public List findByTitle(Pattern compile) {
		List result = new ArrayList();
		for (SongEntry candidate : getItems()) {
			// Lower-cased with the default locale and tested with matches, so the pattern must fit
			// the whole lowercase title.
			String title = candidate.getTitle().toLowerCase(Locale.getDefault());
			if (compile.matcher(title).matches()) {
				result.add(candidate);
			}
		}
		return result;
	}


	public List findByArtist(Pattern compile) {
		List result = new ArrayList();
		for (SongEntry candidate : getItems()) {
			// Same whole-string match on the lower-cased artist.
			String artist = candidate.getArtist().toLowerCase(Locale.getDefault());
			if (compile.matcher(artist).matches()) {
				result.add(candidate);
			}
		}
		return result;
	}
}
