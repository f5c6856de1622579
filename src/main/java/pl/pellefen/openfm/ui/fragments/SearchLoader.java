/*
 * Loads most-played songs or artists on a background thread. The loader id picks which
 * ChannelRepository query runs, with the search phrase and limit passed unchanged.
 */
package pl.pellefen.openfm.ui.fragments;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import pl.pellefen.openfm.model.ChannelRepository;

class SearchLoader extends AsyncTaskLoader<List<?>> {

    private final String searchPhrase;
    private final int loaderId;
    /**
     * Passed to the repository as it is; SearchLoaderCallbacks reads it from the arguments, where
     * a missing value gives 0.
     */
    private final int limit;

    SearchLoader(Context context, int loaderId, String searchPhrase, int limit) {
        super(context);
        this.searchPhrase = searchPhrase;
        this.limit = limit;
        this.loaderId = loaderId;
    }

    public List loadChannelList() {
        List result = null;
        Context context = getContext();
        ChannelRepository db = ChannelRepository.getInstance(context);

        switch (loaderId) {
            case ChannelListFragment.LOADER_ID_MOST_PLAYED_SONGS:
                result = db.findSongs(context, searchPhrase, limit);
                break;
            case ChannelListFragment.LOADER_ID_MOST_PLAYED_ARTISTS:
                result = db.findArtists(context, searchPhrase, limit);
                break;
            default:
                // Only the two most-played ids are handled; any other id fails when the load runs.
                throw new IllegalArgumentException("Unsupported id: " + loaderId);
        }
        return result;
    }

    @Override
    public List<?> loadInBackground() {
        return loadChannelList();
    }
}
