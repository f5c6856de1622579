/*
 * Searches the schedule on a background thread. The section type decides whether the pattern is
 * matched against artists or against titles in ScheduleCache, and loadInBackground returns that
 * list to the loader's callbacks.
 */
package pl.pellefen.openfm.ui.fragments;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;
import java.util.regex.Pattern;

import pl.pellefen.openfm.model.ScheduleCache;

class ArtistTrackLoader extends AsyncTaskLoader<List<?>> {

	private final SearchResultSectionType type;
	private final Pattern pattern;

	ArtistTrackLoader(Context context, SearchResultSectionType type, Pattern pattern) {
		super(context);
		this.type = type;
		this.pattern = pattern;
	}

	public List loadArtistTracks() {
		List result = null;
		ScheduleCache db = ScheduleCache.getInstance(getContext());

		switch (type) {
			case ARTISTS:
				result = db.findByArtist(pattern);
				break;
			case TRACKS:
				result = db.findByTitle(pattern);
				break;
			// Only ARTISTS and TRACKS are handled; any other type fails when the load runs, not
			// when the loader is built.
			default:
				throw new IllegalArgumentException("Unsupported type: " + type);
		}

		return result;
	}

	@Override
	public List<?> loadInBackground() {
		return loadArtistTracks();
	}
}
