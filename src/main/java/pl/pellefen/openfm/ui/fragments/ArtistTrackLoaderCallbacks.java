/*
 * Links ChannelListFragment's artist and title searches to ArtistTrackLoader. onCreateLoader reads
 * the phrase from the loader arguments, turns it into a Pattern through the fragment, and picks
 * the section type from the loader id. onLoadFinished sends the list back to the matching section
 * by the same id.
 */
package pl.pellefen.openfm.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Handles the schedule searches: id 2 by artist and id 3 by title. Both go through
 * ArtistTrackLoader and both are filled in through setSectionResults.
 */
class ArtistTrackLoaderCallbacks implements LoaderCallbacks<List<?>> {

    final ChannelListFragment fragment;

    ArtistTrackLoaderCallbacks(ChannelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadFinished(Loader<List<?>> loader, List<?> result) {
        dispatchResults(loader, result);
    }

    /**
     * Nothing happens on reset, so the fragment keeps the last results it was given.
     */
    @Override
    public void onLoaderReset(Loader<List<?>> loader) {
    }

    @Override
    public Loader<List<?>> onCreateLoader(int id, Bundle args) {
        Loader<List<?>> loader = null;
        // With no arguments no loader is built and null is returned, so these searches must be
        // started with a Bundle that carries the phrase.
        if (args != null) {
            final String searchPhrase = args.getString(ChannelListFragment.KEY_SEARCH_PHRASE);
            final Pattern pattern = fragment.createSearchPattern(searchPhrase);

            switch (id) {
                case ChannelListFragment.LOADER_ID_ARTIST_SEARCH:
                    loader = new ArtistTrackLoader(fragment.getActivity(), SearchResultSectionType.ARTISTS, pattern);
                    break;
                case ChannelListFragment.LOADER_ID_TRACK_SEARCH:
                    loader = new ArtistTrackLoader(fragment.getActivity(), SearchResultSectionType.TRACKS, pattern);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported loader: " + id);
            }
        }
        return loader;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void dispatchResults(Loader<List<?>> loader, List<?> objects) {
        // Results are routed by the loader's id and not by the loader object, so a restarted
        // search under the same id refills the same section.
        switch (loader.getId()) {
            case ChannelListFragment.LOADER_ID_ARTIST_SEARCH:
                // The raw cast passes the list on unchecked; it holds whatever ScheduleCache
                // returned for this type.
                fragment.setSectionResults(SearchResultSectionType.ARTISTS, (List) objects);
                break;
            case ChannelListFragment.LOADER_ID_TRACK_SEARCH:
                fragment.setSectionResults(SearchResultSectionType.TRACKS, (List) objects);
                break;
            default:
                throw new IllegalArgumentException("Unsupported loader: " + loader.getId());
        }
    }
}
