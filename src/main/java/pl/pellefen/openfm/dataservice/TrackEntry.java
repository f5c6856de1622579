/*
 * Holds one track, either loaded from the provider or built from the playlist JSON, with begin and
 * end in milliseconds. DataService uses equals to decide whether a stored track needs an update.
 */
package pl.pellefen.openfm.dataservice;

class TrackEntry {
	int id;
	int channelId;
	long begin;
	long end;
	String songTitle;
	String songArtist;
	int albumYear;
	String songAlbumTitle;
	String songAlbumCoverUri;
	
	/**
	 * Mixes all nine fields with the multiply-by-31 scheme and reduces each long by XOR of its
	 * 32-bit halves, so the hash agrees with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (begin ^ (begin >>> 32));
		result = prime * result + channelId;
		result = prime * result + (int) (end ^ (end >>> 32));
		result = prime * result + id;
		result = prime
				* result
				+ ((songAlbumCoverUri == null) ? 0 : songAlbumCoverUri
						.hashCode());
		result = prime * result
				+ ((songAlbumTitle == null) ? 0 : songAlbumTitle.hashCode());
		result = prime * result + albumYear;
		result = prime * result
				+ ((songArtist == null) ? 0 : songArtist.hashCode());
		result = prime * result
				+ ((songTitle == null) ? 0 : songTitle.hashCode());
		return result;
	}
	
	/**
	 * All nine fields take part, channelId and albumYear included. Each string may be null on
	 * either side, and null equals only null; this matters because tracks received without an
	 * album keep null album fields.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TrackEntry other = (TrackEntry) obj;
		if (begin != other.begin)
			return false;
		if (channelId != other.channelId)
			return false;
		if (end != other.end)
			return false;
		if (id != other.id)
			return false;
		if (songAlbumCoverUri == null) {
			if (other.songAlbumCoverUri != null)
				return false;
		} else if (!songAlbumCoverUri.equals(other.songAlbumCoverUri))
			return false;
		if (songAlbumTitle == null) {
			if (other.songAlbumTitle != null)
				return false;
		} else if (!songAlbumTitle.equals(other.songAlbumTitle))
			return false;
		if (albumYear != other.albumYear)
			return false;
		if (songArtist == null) {
			if (other.songArtist != null)
				return false;
		} else if (!songArtist.equals(other.songArtist))
			return false;
		if (songTitle == null) {
			if (other.songTitle != null)
				return false;
		} else if (!songTitle.equals(other.songTitle))
			return false;
		return true;
	}	
}
