/*
 * Runs ChannelListFragment's two channel searches, by name and by tag, through ChannelLoader, and
 * fills the matching sections. When results arrive, each list drops channels that the other
 * section's adapter already shows, so the same channel is not listed twice. Name results are also
 * reordered with favourites first before they are shown.
 */
package pl.pellefen.openfm.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import pl.pellefen.openfm.adapter.ChannelListAdapter;
import pl.pellefen.openfm.model.Channel;

class ChannelLoaderCallbacks implements LoaderCallbacks<List<?>> {

	/**
	 * Read for the section adapters and written through setSectionResults, so it must be the
	 * fragment that owns the sections.
	 */
	final ChannelListFragment fragment;

	ChannelLoaderCallbacks(ChannelListFragment fragment) {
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
			final Pattern pattern = fragment.createSearchPattern(searchPhrase);

			switch (id) {
				case ChannelListFragment.LOADER_ID_CHANNEL_SEARCH:
					loader = new ChannelLoader(fragment.getActivity(), SearchResultSectionType.CHANNELS, searchPhrase, pattern);
					break;
				case ChannelListFragment.LOADER_ID_CHANNEL_TAG_SEARCH:
					loader = new ChannelLoader(fragment.getActivity(), SearchResultSectionType.CHANNELS_FROM_TAG, searchPhrase, pattern);
					break;
				default:
					throw new IllegalArgumentException("Unsupported loader: " + id);
			}
		}
		return loader;
	}

	@SuppressWarnings("unchecked")
	public void dispatchResults(Loader<List<?>> loader, List<?> objects) {
		List<Channel> channels;

		// Each list is filtered against what the other section shows at that moment. Whichever
		// loader finishes second is filtered against the first one's results; the first is
		// filtered against what the other section held before.
		switch (loader.getId()) {
			case ChannelListFragment.LOADER_ID_CHANNEL_SEARCH:
				channels = (List<Channel>) objects;
				channels = excludeItems(channels, getAdapterItems(SearchResultSectionType.CHANNELS_FROM_TAG));
				// Only the name search is sorted favourites-first; tag results keep the repository
				// order.
				fragment.setSectionResults(SearchResultSectionType.CHANNELS, fragment.sortFavoritesFirst(channels));
				break;
			case ChannelListFragment.LOADER_ID_CHANNEL_TAG_SEARCH:
				channels = (List<Channel>) objects;
				channels = excludeItems(channels, getAdapterItems(SearchResultSectionType.CHANNELS));
				fragment.setSectionResults(SearchResultSectionType.CHANNELS_FROM_TAG, channels);
				break;
			default:
				throw new IllegalArgumentException("Unsupported loader: " + loader.getId());
		}

	}

	/**
	 * Assumes the fragment has a section for this type whose adapter is a ChannelListAdapter;
	 * otherwise this throws.
	 */
	private List<Channel> getAdapterItems(SearchResultSectionType type) {
		ListSection section = fragment.sectionsByType.get(type);
		return ((ChannelListAdapter) section.adapter).getChannels();
	}

	/**
	 * Gets an exclusive result in order to filter the duplicates out.
	 * 
	 * @param other List of channels to filter
	 * @param dest List of channels to compare with
	 * @return Channels of <code>other</code> not contained in <code>dest</code>,
	 *         or <code>other</code> itself if either list is empty
	 */
	private List<Channel> excludeItems(List<Channel> other, List<Channel> dest) {
		// Example: other [A, B, C] and dest [B] give [A, C]. With either list empty, other is
		// returned as it is, even when it is the same list object.
		boolean toFilter = !other.isEmpty() && !dest.isEmpty();
		if (toFilter) {
			List<Channel> filtered = new ArrayList<Channel>();

			for (Channel channel : other) {
				// contains compares by Channel.equals, so duplicates are found by equality and not
				// by identity.
				if (!dest.contains(channel)) {
					filtered.add(channel);
				}
			}

			other = filtered;
		}
		return other;
	}
}
