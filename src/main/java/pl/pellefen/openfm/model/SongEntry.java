/*
 * Immutable song schedule entry holding ids, begin and end times, album year and text metadata;
 * ScheduleCache uses the end time to decide which songs are still upcoming.
 */
package pl.pellefen.openfm.model;

/**
 * Represents a single song on the channel schedule.
 */
public class SongEntry implements Identifiable {

	private final long id;
	private final long channelId;
	private final long beginTime;
	private final long endTime;
	private final int year;
	private final String artist;
	private final String title;
	private final String coverUri;
	private final String albumTitle;


	/**
	 * Parameter order puts title before artist, the reverse of the field declarations.
	 */
	public SongEntry(long id, long channelId, long beginTime, long endTime, int year,
					 String title, String artist, String coverUri, String albumTitle) {
		this.id = id;
		this.channelId = channelId;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.year = year;
		this.title = title;
		this.artist = artist;
		this.coverUri = coverUri;
		this.albumTitle = albumTitle;
	}


	@Override
	public long getId() {
		return id;
	}


	public long getBeginTime() {
		return beginTime;
	}


	public long getEndTime() {
		return endTime;
	}


	public String getTitle() {
		return title;
	}


	public String getArtist() {
		return artist;
	}


	public String getCoverUri() {
		return coverUri;
	}


	public String getAlbumTitle() {
		return albumTitle;
	}


	public long getChannelId() {
		return channelId;
	}


	@Override
	public String toString() {
		// Delegates to Object, so the output is the class name and hash code, not song details.
		return super.toString();
	}
}
