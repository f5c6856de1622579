/*
 * Runs ChannelListFragment's most-played song and artist searches through SearchLoader and hands
 * each result to the fragment's setter for it. After a query change, the first result that comes
 * back also posts a SearchEvent on the default EventBus.
 */
package pl.pellefen.openfm.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;

import java.util.List;

import de.greenrobot.event.EventBus;
import pl.pellefen.openfm.stubs.SearchEvent;

class SearchLoaderCallbacks implements LoaderCallbacks<List<?>> {

    final ChannelListFragment fragment;

    SearchLoaderCallbacks(ChannelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadFinished(Loader<List<?>> loader, List<?> result) {
        dispatchResults(loader, result);
    }

    @Override
    public void onLoaderReset(Loader<List<?>> loader) {
    }

    @Override
    public Loader<List<?>> onCreateLoader(int id, Bundle args) {
        Loader<List<?>> loader = null;
        // Without arguments no loader is built and null is returned.
        if (args != null) {
            final String searchPhrase = args.getString(ChannelListFragment.KEY_SEARCH_PHRASE);
            // Bundle.getInt returns 0 when the key is missing, so a search started without a limit
            // passes 0 to the repository.
            final int limit = args.getInt(ChannelListFragment.KEY_SEARCH_LIMIT);
            final FragmentActivity activity = fragment.getActivity();

            // Both ids build the same loader class; the id passed in decides the query it runs.
            switch (id) {
                case ChannelListFragment.LOADER_ID_MOST_PLAYED_SONGS:
                    loader = new SearchLoader(activity, id, searchPhrase, limit);
                    break;
                case ChannelListFragment.LOADER_ID_MOST_PLAYED_ARTISTS:
                    loader = new SearchLoader(activity, id, searchPhrase, limit);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported loader: " + id);
            }
        }
        return loader;
    }

    /**
     * Results are routed by loader id, and an id this object did not start throws before the event
     * check below.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void dispatchResults(Loader<List<?>> loader, List<?> objects) {
        switch (loader.getId()) {
            case ChannelListFragment.LOADER_ID_MOST_PLAYED_SONGS:
                fragment.setMostPlayedSongs((List) objects);
                break;
            case ChannelListFragment.LOADER_ID_MOST_PLAYED_ARTISTS:
                fragment.setMostPlayedArtists((List) objects);
                break;
            default:
                throw new IllegalArgumentException("Unsupported loader: " + loader.getId());
        }

        // The flag is cleared before posting, so only the first result after a query change posts
        // a SearchEvent, even though two loaders report back.
        if (fragment.queryChanged) {
            fragment.queryChanged = false;
            EventBus.getDefault().post(new SearchEvent());
        }
    }
}
