/*
 * Shows the channel list as an expandable list and, while the search action is expanded, a merged
 * list of search result sections, switching between them through channelListSwitcher. Group
 * expansion is read from and written back to channelCache. After data events, expand, collapse,
 * the first full layout and each idle scroll, the visible child channels go to the SongScheduler
 * presenter, which runs between onStart and onStop. Query edits are debounced through a Handler
 * before loadSearchResults restarts the loaders. The package-private setters setSectionResults,
 * setMostPlayedSongs and setMostPlayedArtists take search results, and each section's header view
 * and row adapter are switched on or off in one merged adapter, so shared headings stay visible
 * while any section under them has items.
 */
package pl.pellefen.openfm.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.TextView;

import com.a.a.a.MergeAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import pl.pellefen.commons.DisplayUtils;
import pl.pellefen.commons.SearchDictionary;
import pl.pellefen.commons.widget.SafeSectionsAdapter;
import pl.pellefen.openfm.R;
import pl.pellefen.openfm.adapter.ChannelExpandableAdapter;
import pl.pellefen.openfm.adapter.ChannelListAdapter;
import pl.pellefen.openfm.adapter.TrackListAdapter;
import pl.pellefen.openfm.model.Channel;
import pl.pellefen.openfm.model.ChannelCache;
import pl.pellefen.openfm.model.ChannelPosition;
import pl.pellefen.openfm.model.ChannelRepository;
import pl.pellefen.openfm.model.SongEntry;
import pl.pellefen.openfm.model.SongScheduler;
import pl.pellefen.openfm.model.SpecialChannel;
import pl.pellefen.openfm.model.UpdateListener;
import pl.pellefen.openfm.search.SearchHit;
import pl.pellefen.openfm.stubs.ScheduleLoadedEvent;
import pl.pellefen.openfm.stubs.ChannelListShownEvent;
import pl.pellefen.openfm.stubs.GroupsLoadedEvent;
import pl.pellefen.openfm.stubs.ChannelsLoadedEvent;
import pl.pellefen.openfm.ui.activities.ChannelDetailsActivity;
import pl.pellefen.openfm.ui.views.ChannelListSwitcher;
import pl.pellefen.openfm.ui.views.ChannelListView;
import pl.pellefen.openfm.ui.views.OnScrollStateChangedListener;
import pl.pellefen.openfm.ui.views.SearchResultListView;
import pl.pellefen.openfm.ui.views.SearchResultMostPlayedHeaderView;

/**
 * Acts as its own listener for the handler, the search item and query text, layout changes, clicks
 * in both lists, group expand and collapse, presenter updates and scroll idle, so every callback
 * works on the same fields.
 */
public class ChannelListFragment extends Fragment implements
		Handler.Callback,
		MenuItemCompat.OnActionExpandListener,
		OnQueryTextListener,
		OnLayoutChangeListener,
		OnItemClickListener,
		ExpandableListView.OnChildClickListener,
		OnGroupCollapseListener,
		OnGroupExpandListener,
		UpdateListener,
		OnScrollStateChangedListener {

	private static final String TAG = ChannelListFragment.class.getSimpleName();

	/**
	 * Saved-state keys; KEY_SEARCH_PHRASE and KEY_SEARCH_LIMIT also key the loader argument
	 * bundles built in onActivityCreated and loadSearchResults.
	 */
	private static final String KEY_IN_SEARCH_MODE = "KeyInSearchMode";
	static final String KEY_SEARCH_PHRASE = "KeySearchPhrase";
	static final String KEY_SEARCH_LIMIT = "KeySearchLimit";
	/**
	 * Sent with every loader request, and equal to the five most-played sections of each kind.
	 */
	private static final int TRACK_SEARCH_LIMIT = 5;

	/**
	 * The channel and tag loaders share channelCallbacks, artist and track share
	 * artistTrackCallbacks, and both most-played loaders share mostPlayedCallbacks.
	 */
	static final int LOADER_ID_CHANNEL_SEARCH = 1;
	static final int LOADER_ID_ARTIST_SEARCH = 2;
	static final int LOADER_ID_TRACK_SEARCH = 3;
	static final int LOADER_ID_CHANNEL_TAG_SEARCH = 4;
	static final int LOADER_ID_MOST_PLAYED_SONGS = 5;
	static final int LOADER_ID_MOST_PLAYED_ARTISTS = 6;

	/**
	 * Handler message codes, not durations: DELAY_SEARCH starts the debounce, DELAYED_SEARCH runs
	 * the search and TIMEOUT_SEARCH refreshes results while searching.
	 */
	private static final int DELAY_SEARCH = 200;
	private static final int DELAYED_SEARCH = 201;
	private static final int TIMEOUT_SEARCH = 202;

	private ChannelListSwitcher channelListSwitcher;
	private ChannelExpandableAdapter channelListAdapter;
	private MergeAdapter searchResultsAdapter;
	private ChannelListView channelListView;
	private SongScheduler presenter;

	private MenuItem searchMenuItem;
	private SearchView searchView;
	boolean queryChanged;
	/**
	 * Loaded lazily on the first search expansion and read by createSearchPattern.
	 */
	private Map<Character, String> searchIndex;
	/**
	 * Phrase restored from saved state and applied to the search view once the menu is recreated.
	 */
	private String searchPhrase;
	/**
	 * True between the search item's expand and collapse; restored from saved state, and it gates
	 * the TIMEOUT_SEARCH refresh and the reload in updateGroups.
	 */
	private boolean inSearchMode;

	private Handler handler;
	private boolean active;

	/**
	 * One ListSection per type, filled by addSections; lookups by type in the setters and
	 * show/hide rules expect every type to be present.
	 */
	EnumMap<SearchResultSectionType, ListSection> sectionsByType;
	private ChannelCache channelCache;

	private final LoaderManager.LoaderCallbacks mostPlayedCallbacks = new SearchLoaderCallbacks(this);
	private final LoaderManager.LoaderCallbacks channelCallbacks = new ChannelLoaderCallbacks(this);
	private final LoaderManager.LoaderCallbacks artistTrackCallbacks = new ArtistTrackLoaderCallbacks(this);

	//---------------------------------------------------
	//Life cycle
	//---------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Builds both lists and all search sections, then restores the search flags; the search
		// view does not exist yet, so the restored phrase waits in searchPhrase until
		// onCreateOptionsMenu.
		View rootView = inflater.inflate(R.layout.fragment_channel_list, container, false);
		FragmentActivity activity = getActivity();

		channelCache = ChannelCache.getInstance(activity);
		channelListSwitcher = (ChannelListSwitcher) rootView.findViewById(R.id.channel_list_switcher);
		channelListAdapter = new ChannelExpandableAdapter(activity);
		searchResultsAdapter = new SafeSectionsAdapter();
		sectionsByType = new EnumMap<>(SearchResultSectionType.class);
		handler = new Handler(this);

		channelListView = (ChannelListView) rootView.findViewById(R.id.channel_list_view);
		channelListView.setAdapter(channelListAdapter);
		channelListView.setOnChildClickListener(this);
		channelListView.setOnScrollStateChangedListener(this);
		// Removed again in onLayoutChange once rows exist, so the first visible channels are
		// reported after the initial layout.
		channelListView.addOnLayoutChangeListener(this);

		SearchResultListView searchResultListView = (SearchResultListView) rootView.findViewById(R.id.search_result_list_view);
		// Needs searchResultsAdapter and sectionsByType created above; the container only serves
		// as layout parent when headers are inflated.
		addSections(container);
		searchResultListView.setAdapter(searchResultsAdapter);
		searchResultListView.setOnItemClickListener(this);
		searchResultListView.setEmptyView(rootView.findViewById(R.id.empty_view));

		if (savedInstanceState != null) {
			inSearchMode = savedInstanceState.getBoolean(KEY_IN_SEARCH_MODE);
			searchPhrase = savedInstanceState.getString(KEY_SEARCH_PHRASE);
		}

		presenter = new SongScheduler(activity);
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Every loader starts with the current query and the limit of 5; with no search view yet
		// the phrase is the empty string.
		Bundle args = new Bundle();
		args.putString(KEY_SEARCH_PHRASE, getSearchQuery());
		args.putInt(KEY_SEARCH_LIMIT, TRACK_SEARCH_LIMIT);

		LoaderManager lm = getActivity().getSupportLoaderManager();

		// initLoader reuses a loader already registered under the id, so after a configuration
		// change existing results are delivered again rather than loaded anew.
		lm.initLoader(LOADER_ID_CHANNEL_SEARCH, args, channelCallbacks);
		lm.initLoader(LOADER_ID_ARTIST_SEARCH, args, artistTrackCallbacks);
		lm.initLoader(LOADER_ID_TRACK_SEARCH, args, artistTrackCallbacks);
		lm.initLoader(LOADER_ID_CHANNEL_TAG_SEARCH, args, channelCallbacks);

		lm.initLoader(LOADER_ID_MOST_PLAYED_SONGS, args, mostPlayedCallbacks);
		lm.initLoader(LOADER_ID_MOST_PLAYED_ARTISTS, args, mostPlayedCallbacks);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.channel_list_options_menu, menu);

		searchMenuItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		searchView.setOnQueryTextListener(this);

		String hint = getResources().getString(R.string.search);
		searchView.setQueryHint(hint);

		// Restores the search UI after recreation; the expand listener is attached only at the
		// end, so this expansion does not run onMenuItemActionExpand.
		if (inSearchMode) {
			searchMenuItem.expandActionView();

			if (!TextUtils.isEmpty(searchPhrase)) {
				setSearchQuery(searchPhrase);
			}
		}

		MenuItemCompat.setOnActionExpandListener(searchMenuItem, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(KEY_IN_SEARCH_MODE, inSearchMode);
		// Stores the live query rather than searchPhrase, so edits made after a restore are kept.
		outState.putString(KEY_SEARCH_PHRASE, getSearchQuery());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// While set, the presenter calls back through onUpdate.
		presenter.setListener(this);
		presenter.start();

		// Registration lets the onEventMainThread methods receive load events; the groups are then
		// rebuilt from the cache, which may have changed while stopped.
		EventBus.getDefault().register(this);
		EventBus.getDefault().post(new ChannelListShownEvent());

		updateGroups();
		reportVisibleChannels();
	}

	@Override
	public void onStop() {
		super.onStop();
		presenter.setListener(null);
		presenter.stop();

		EventBus.getDefault().unregister(this);
		// Dropping every pending message cancels a waiting debounce and the TIMEOUT_SEARCH
		// refresh, so neither fires while the fragment is stopped.
		handler.removeCallbacksAndMessages(null);
	}

	//---------------------------------------------------
	//Expandable List
	//---------------------------------------------------

	private void updateGroups() {
		// The adapter takes the cached groups, then each group's stored expanded flag is applied
		// to the view.
		channelListAdapter.setGroups(channelCache.getItems(), channelCache.getRootChannel());

		// Listeners are detached while the stored state is applied; otherwise every expandGroup or
		// collapseGroup would run onGroupExpand or onGroupCollapse, write the same flag back to
		// the cache and report visible channels once per group.
		channelListView.setOnGroupCollapseListener(null);
		channelListView.setOnGroupExpandListener(null);

		final int groupCount = channelListAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			if (channelListAdapter.getGroupAt(i).isExpanded()) {
				channelListView.expandGroup(i);
			} else {
				channelListView.collapseGroup(i);
			}
		}

		channelListView.setOnGroupCollapseListener(this);
		channelListView.setOnGroupExpandListener(this);

		// A data change while searching refreshes only the channel, artist and track results, not
		// the tag or most-played ones.
		if (inSearchMode) {
			loadSearchResults(true);
		}
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	//---------------------------------------------------
	//Expandable List callbacks
	//---------------------------------------------------

	@Override
	public void onGroupExpand(int groupPosition) {
		// Persists the flag so the next updateGroups restores it, then reports because the rows on
		// screen changed.
		channelCache.setExpanded(channelListAdapter.getGroupAt(groupPosition), true);
		reportVisibleChannels();
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		channelCache.setExpanded(channelListAdapter.getGroupAt(groupPosition), false);
		reportVisibleChannels();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Returning true marks the click as handled.
		openChildChannel(groupPosition, childPosition);
		return true;
	}

	//---------------------------------------------------
	//List view callbacks
	//---------------------------------------------------

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows of the merged search list are Channel items from channel sections or SongEntry
		// items from track sections; a SongEntry carries only a channel id, so its channel is
		// looked up in ChannelRepository for the name and group.
		ChannelPosition channelPosition = null;
		Channel channel = null;
		Object item = parent.getItemAtPosition(position);

		if (item instanceof Channel) {
			channel = (Channel) item;
			channelPosition = new ChannelPosition(channel.getGroupId(), channel.getId());
		} else if (item instanceof SongEntry) {
			long channelId = ((SongEntry) item).getChannelId();
			channel = ChannelRepository.getInstance(getActivity()).findById(channelId);

			channelPosition = new ChannelPosition(channel.getGroupId(), channelId);
		}

		ChannelDetailsActivity.start(getActivity(), channelPosition, channel.getName());
	}

	public void openChildChannel(int groupPosition, int childPosition) {
		// Unlike onItemClick, the group id comes from the adapter group at groupPosition, not from
		// the channel itself.
		Channel channel = channelListAdapter.getChannelAt(groupPosition, childPosition);
		long groupId = channelListAdapter.getGroupAt(groupPosition).getId();
		ChannelPosition channelPosition = new ChannelPosition(groupId, channel.getId());

		ChannelDetailsActivity.start(getActivity(), channelPosition, channel.getName());
	}

	public void scrollToGroup(int groupPosition) {
		// Groups more than one screen span away are reached by jumping near them and handing the
		// target to scheduleScrollTo; closer ones are smooth-scrolled. Example: visible rows 10 to
		// 20 give a span of 10, so a group at flat 50 (40 away) jumps, while one at flat 15 is
		// smooth-scrolled to the top.
		int flatListPosition = getFlatPositionForGroup(groupPosition);
		int start = channelListView.getFirstVisiblePosition();
		int end = channelListView.getLastVisiblePosition();
		int numberOfChannelsVisible = end - start;

		if (Math.abs(start - flatListPosition) > numberOfChannelsVisible) {
			int position;
			// Lands one span short of the target on the side the list comes from: from row 10
			// toward flat 50 the jump goes to 40, and from row 30 toward flat 0 it goes to 10.
			if (start < flatListPosition) {
				position = flatListPosition - numberOfChannelsVisible;
			} else if (start > flatListPosition) {
				position = flatListPosition + numberOfChannelsVisible;
			} else {
				// if start == flatListPosition than we want to stay at this position
				position = -1;
			}
			channelListView.scheduleScrollTo(flatListPosition);
			channelListView.setSelection(position); // scroll to a position which is visible
			channelListView.expandGroup(groupPosition);
		} else {
			// smooth scroll to the specified group position
			channelListView.smoothScrollToPositionFromTop(flatListPosition, 0);
			channelListView.expandGroup(groupPosition);
		}
	}

	/**
	 * Flat positions count every visible row, children of expanded groups included, so the same
	 * group index maps to different flat positions as groups open and close.
	 */
	private int getFlatPositionForGroup(int groupPosition) {
		long packedPosition = ExpandableListView.getPackedPositionForGroup(groupPosition);
		return channelListView.getFlatListPosition(packedPosition);
	}

	//---------------------------------------------------
	//Data change callbacks (on main thread)
	//---------------------------------------------------

	public void onEventMainThread(ChannelsLoadedEvent event) {
		// Each loaded event rebuilds the groups from the cache and reports the visible rows again.
		updateGroups();
		reportVisibleChannels();
	}

	public void onEventMainThread(GroupsLoadedEvent event) {
		updateGroups();
		reportVisibleChannels();
	}

	public void onEventMainThread(ScheduleLoadedEvent event) {
		updateGroups();
		reportVisibleChannels();
	}

	//---------------------------------------------------
	//Search
	//---------------------------------------------------

	private void setSearchQuery(String query) {
		// Empty phrases are ignored; false makes setQuery fill the field without submitting it.
		if (!TextUtils.isEmpty(query)) {
			searchView.setQuery(query.trim(), false);
		}
	}

	private void clearSearchQuery() {
		if (searchView != null) {
			// Null-checked because the search view only exists after onCreateOptionsMenu.
			searchView.setQuery(null, false);
		}
	}

	private String getSearchQuery() {
		// Returns a trimmed phrase, or an empty string before the menu exists, so callers can test
		// the length without null checks.
		return searchView == null ? "" : searchView.getQuery().toString().trim();
	}

	Pattern createSearchPattern(String text) {
		// Wrapping in .* lets Matcher.matches accept the phrase anywhere in the text;
		// SearchDictionary builds the middle part from the phrase and searchIndex.
		return Pattern.compile(".*" + SearchDictionary.toSearchRegex(text, searchIndex) + ".*");
	}

	//---------------------------------------------------
	//Query callbacks
	//---------------------------------------------------

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Only hides the keyboard, since searching is driven by text changes; returning true tells
		// the view the submit is handled.
		DisplayUtils.hideKeyboard(getActivity());
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Goes through the handler instead of searching directly, so fast typing is debounced in
		// handleMessage.
		queryChanged = true;
		handler.sendEmptyMessage(DELAY_SEARCH);
		return true;
	}

	//---------------------------------------------------
	//Action item callbacks
	//---------------------------------------------------

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// Clearing the query and setting mode 0, the mode also used for an empty query, leaves the
		// search results; returning true lets the item collapse.
		inSearchMode = false;
		clearSearchQuery();
		channelListSwitcher.setMode(0);
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		// The dictionary is loaded once and kept for later expansions; returning true lets the
		// item expand.
		inSearchMode = true;
		if (searchIndex == null) {
			searchIndex = SearchDictionary.loadSearchDictionary(getActivity());
		}
		return true;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// DELAY_SEARCH clears all pending messages and schedules DELAYED_SEARCH 500 ms later, so
		// each keystroke restarts the wait: typing at 0 ms and 300 ms searches once, at 800 ms.
		// The clearing also cancels a pending TIMEOUT_SEARCH, which the next load schedules again.
		switch (msg.what) {
			case DELAY_SEARCH: {
				handler.removeCallbacksAndMessages(null);
				handler.sendEmptyMessageDelayed(DELAYED_SEARCH, 500);
				break;
			}
			case DELAYED_SEARCH: {
				handler.removeCallbacksAndMessages(null);
				// A non-empty query switches to mode 1 and runs a full load; an emptied field
				// returns to mode 0 without loading.
				if (!TextUtils.isEmpty(getSearchQuery())) {
					channelListSwitcher.setMode(1);
					loadSearchResults(false);
				} else {
					channelListSwitcher.setMode(0);
				}
				break;
			}
			case TIMEOUT_SEARCH: {
				// Arrives 10 s after a load; the partial reload schedules the next one, so results
				// refresh every 10 s while search mode lasts and the query is non-empty.
				handler.removeCallbacksAndMessages(null);
				if(inSearchMode) {
					loadSearchResults(true);
				}
				break;
			}
			default: {
				throw new IllegalArgumentException("Unsupported message type: " + msg.what);
			}
		}
		return true;
	}

	//---------------------------------------------------
	//Visible channels
	//---------------------------------------------------

	public void reportVisibleChannels() {
		// Walks only the rows on screen, turning each flat position into a packed one; packed type
		// 1 is a child row, so group headers are skipped.
		int first = channelListView.getFirstVisiblePosition();
		int last = channelListView.getLastVisiblePosition();

		List<Channel> channels = new ArrayList<>();
		Channel channel;

		for (int i = first; i <= last; i++) {
			long expandablePosition = channelListView.getExpandableListPosition(i);
			if (1 == ExpandableListView.getPackedPositionType(expandablePosition)) {
				int groupPosition = ExpandableListView.getPackedPositionGroup(expandablePosition);
				int childPosition = ExpandableListView.getPackedPositionChild(expandablePosition);

				channel = channelListAdapter.getChannelAt(groupPosition, childPosition);
				// Children of type 1 are left out, and the contains check keeps a channel that
				// appears in several visible rows from being sent more than once.
				int childType = channelListAdapter.getChildType(groupPosition, childPosition);

				if (1 != childType && !channels.contains(channel)) {
					channels.add(channel);
				}
			}
		}

		// The list is empty when no child rows are visible, for example while every group is
		// collapsed.
		presenter.setChannels(channels);
	}

	//---------------------------------------------------
	//Data update callback
	//---------------------------------------------------

	@Override
	public void onUpdate() {
		// Rebuilds the groups only; visible channels are not reported from here.
		updateGroups();
	}

	//---------------------------------------------------
	//On layout change
	//---------------------------------------------------

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Nothing is reported until a row after the first is laid out; the listener then removes
		// itself so later layouts do not report again, leaving that to scroll idle and group
		// changes.
		if (channelListView.getLastVisiblePosition() > 0) {
			channelListView.removeOnLayoutChangeListener(this);
			reportVisibleChannels();
		}
	}

	//---------------------------------------------------
	//On scroll idle
	//---------------------------------------------------

	@Override
	public void onScrollIdle() {
		// Reports once scrolling settles rather than on every row passed.
		reportVisibleChannels();
	}

	//---------------------------------------------------
	//Search result loading
	//---------------------------------------------------

	private void loadSearchResults(boolean partial) {
		// partial is true for the TIMEOUT_SEARCH refresh and updateGroups, and false for the
		// debounced search.
		String query = getSearchQuery();

		int phraseLength = query.length();

		if (phraseLength != 0) {
			Bundle args = new Bundle();
			args.putString(KEY_SEARCH_PHRASE, query);
			args.putInt(KEY_SEARCH_LIMIT, TRACK_SEARCH_LIMIT);

			android.support.v4.app.LoaderManager lm = getActivity().getSupportLoaderManager();

			// restartLoader drops any loader under the id together with its old arguments, and
			// forceLoad starts the new query at once.
			lm.restartLoader(LOADER_ID_CHANNEL_SEARCH, args, channelCallbacks).forceLoad();

			// With a one-character query only the channel loader is restarted, and the TRACKS and
			// ARTISTS sections are emptied. From two characters on, the artist and track loaders
			// run as well.
			if (phraseLength >= 2) {
				lm.restartLoader(LOADER_ID_ARTIST_SEARCH, args, artistTrackCallbacks).forceLoad();
				lm.restartLoader(LOADER_ID_TRACK_SEARCH, args, artistTrackCallbacks).forceLoad();
			} else {
				setSectionResults(SearchResultSectionType.TRACKS, null);
				setSectionResults(SearchResultSectionType.ARTISTS, null);
			}

			if (!partial) {
				// Tag and most-played searches need at least 3 characters and run only on a full
				// load. For example, "ab" restarts the channel, artist and track loaders and empties
				// CHANNELS_FROM_TAG and both most-played groups.
				if (phraseLength >= 3) {
					lm.restartLoader(LOADER_ID_CHANNEL_TAG_SEARCH, args, channelCallbacks).forceLoad();
					lm.restartLoader(LOADER_ID_MOST_PLAYED_SONGS, args, mostPlayedCallbacks).forceLoad();
					lm.restartLoader(LOADER_ID_MOST_PLAYED_ARTISTS, args, mostPlayedCallbacks).forceLoad();
				} else {
					setSectionResults(SearchResultSectionType.CHANNELS_FROM_TAG, null);
					setMostPlayedSongs(null);
					setMostPlayedArtists(null);
				}
			}
			// Replacing any pending timeout keeps a single refresh scheduled 10 s after the latest
			// load; an empty query schedules none.
			handler.removeMessages(TIMEOUT_SEARCH);
			handler.sendEmptyMessageDelayed(TIMEOUT_SEARCH, 10_000);
		}
	}

	//---------------------------------------------------
	//Search sections
	//---------------------------------------------------

	private void addSections(@NonNull ViewGroup root) {
		// The call order is the order in the merged list, each section's header followed by its
		// rows, so the ARTISTS and TRACKS headings come before the most-played sections they also
		// head.
		addSection(SearchResultSectionType.CHANNELS, root);
		addSection(SearchResultSectionType.CHANNELS_FROM_TAG, root);
		addSection(SearchResultSectionType.ARTISTS, root);
		addSection(SearchResultSectionType.MOST_PLAYED_ARTISTS_1, root);
		addSection(SearchResultSectionType.MOST_PLAYED_ARTISTS_2, root);
		addSection(SearchResultSectionType.MOST_PLAYED_ARTISTS_3, root);
		addSection(SearchResultSectionType.MOST_PLAYED_ARTISTS_4, root);
		addSection(SearchResultSectionType.MOST_PLAYED_ARTISTS_5, root);
		addSection(SearchResultSectionType.TRACKS, root);
		addSection(SearchResultSectionType.MOST_PLAYED_SONGS_1, root);
		addSection(SearchResultSectionType.MOST_PLAYED_SONGS_2, root);
		addSection(SearchResultSectionType.MOST_PLAYED_SONGS_3, root);
		addSection(SearchResultSectionType.MOST_PLAYED_SONGS_4, root);
		addSection(SearchResultSectionType.MOST_PLAYED_SONGS_5, root);
	}

	/**
	 * Channel-based sections get a ChannelListAdapter and the artist and track sections a
	 * TrackListAdapter; the header is added before the adapter, and both are hidden until results
	 * arrive.
	 */
	private void addSection(@NonNull SearchResultSectionType type, @NonNull ViewGroup root) {
		ListSection section = new ListSection(type);
		Activity context = getActivity();

		section.view = createSectionHeader(context.getLayoutInflater(), type, root);
		switch (type) {
			case CHANNELS:
			case CHANNELS_FROM_TAG:
			case MOST_PLAYED_SONGS_1:
			case MOST_PLAYED_SONGS_2:
			case MOST_PLAYED_SONGS_3:
			case MOST_PLAYED_SONGS_4:
			case MOST_PLAYED_SONGS_5:
			case MOST_PLAYED_ARTISTS_1:
			case MOST_PLAYED_ARTISTS_2:
			case MOST_PLAYED_ARTISTS_3:
			case MOST_PLAYED_ARTISTS_4:
			case MOST_PLAYED_ARTISTS_5:
				section.adapter = new ChannelListAdapter(context);
				break;
			case ARTISTS:
			case TRACKS:
				section.adapter = new TrackListAdapter(context);
				break;
		}

		sectionsByType.put(section.type, section);
		searchResultsAdapter.addView(section.view, false);
		searchResultsAdapter.addAdapter(section.adapter);
		// When ARTISTS or TRACKS is added, its first most-played section is not registered yet, so
		// the heading stays active here; it is hidden a moment later when MOST_PLAYED_ARTISTS_1 or
		// MOST_PLAYED_SONGS_1 is added and finds that heading's adapter empty.
		hideSectionHeader(section);
	}

	/**
	 * Most-played sections use their own header layout, whose text is set per result in
	 * setMostPlayedSongs and setMostPlayedArtists; CHANNELS_FROM_TAG reuses the channels label.
	 */
	@Nullable
	private View createSectionHeader(LayoutInflater inflater, @NonNull SearchResultSectionType type, @NonNull ViewGroup root) {
		View header;
		switch (type) {
			case CHANNELS:
			case CHANNELS_FROM_TAG: {
				header = inflater.inflate(R.layout.search_result_section_header_view, root, false);
				TextView label = (TextView) header.findViewById(R.id.line_one);
				label.setText(getResources().getString(R.string.section_channels));
				break;
			}
			case ARTISTS: {
				header = inflater.inflate(R.layout.search_result_section_header_view, root, false);
				TextView label = (TextView) header.findViewById(R.id.line_one);
				label.setText(getResources().getString(R.string.section_artists));
				break;
			}
			case TRACKS: {
				header = inflater.inflate(R.layout.search_result_section_header_view, root, false);
				TextView label = (TextView) header.findViewById(R.id.line_one);
				label.setText(getResources().getString(R.string.section_tracks));
				break;
			}
			case MOST_PLAYED_SONGS_1:
			case MOST_PLAYED_SONGS_2:
			case MOST_PLAYED_SONGS_3:
			case MOST_PLAYED_SONGS_4:
			case MOST_PLAYED_SONGS_5:
			case MOST_PLAYED_ARTISTS_1:
			case MOST_PLAYED_ARTISTS_2:
			case MOST_PLAYED_ARTISTS_3:
			case MOST_PLAYED_ARTISTS_4:
			case MOST_PLAYED_ARTISTS_5: {
				header = inflater.inflate(R.layout.search_result_most_played_header_view, root, false);
				break;
			}
			default: {
				throw new IllegalArgumentException("Unsupported type type: " + type);
			}
		}
		return header;
	}

	//---------------------------------------------------
	//Set search result data
	//---------------------------------------------------

	void setMostPlayedSongs(List results) {
		// Result i fills the i-th most-played song section with its channels under an "artist -
		// song" heading, and sections left without a result are emptied. Example: two hits fill
		// SONGS_1 and SONGS_2 and hide SONGS_3 to SONGS_5; null or an empty list hides all five.
		List types = getSongSectionTypes();

		if (results == null || results.isEmpty()) {
			for (Object type : types) {
				setSectionResults((SearchResultSectionType) type, null);
			}
		} else {
			int numberOfSections = types.size();
			int i = 0;
			ListSection section;
			SearchHit result;
			SearchResultSectionType type;

			FragmentActivity context = getActivity();

			for (; i < results.size(); i++) {
				type = (SearchResultSectionType) types.get(i);
				section = (ListSection) sectionsByType.get(type);
				result = (SearchHit) results.get(i);

				SearchResultMostPlayedHeaderView headerView = (SearchResultMostPlayedHeaderView) section.view;
				// The header text is set before setSectionResults decides whether the section is
				// shown.
				headerView.setTextLineOne(result.getArtistName() + " - " + result.getSongName());
				setSectionResults(type, result.getChannels(context));
			}

			for (; i < numberOfSections; i++) {
				type = (SearchResultSectionType) types.get(i);
				setSectionResults(type, null);
			}
		}
	}

	/**
	 * Same mapping as setMostPlayedSongs, with only the artist name as heading.
	 */
	void setMostPlayedArtists(List results) {
		List types = getArtistSectionTypes();

		if (results == null || results.isEmpty()) {
			for (Object type : types) {
				setSectionResults((SearchResultSectionType) type, null);
			}
		} else {
			int numberOfSections = types.size();
			int i = 0;
			ListSection section;
			SearchHit result;
			SearchResultSectionType type;

			FragmentActivity context = getActivity();

			for (; i < results.size(); i++) {
				type = (SearchResultSectionType) types.get(i);
				section = (ListSection) sectionsByType.get(type);
				result = (SearchHit) results.get(i);

				SearchResultMostPlayedHeaderView headerView = (SearchResultMostPlayedHeaderView) section.view;
				headerView.setTextLineOne(result.getArtistName());

				setSectionResults(type, result.getChannels(context));
			}

			for (; i < numberOfSections; i++) {
				type = (SearchResultSectionType) types.get(i);
				setSectionResults(type, null);
			}
		}
	}

	/**
	 * Fixed order: result index i maps to the section at index i.
	 */
	@NonNull
	private List getSongSectionTypes() {
		List result = new ArrayList();
		result.add(SearchResultSectionType.MOST_PLAYED_SONGS_1);
		result.add(SearchResultSectionType.MOST_PLAYED_SONGS_2);
		result.add(SearchResultSectionType.MOST_PLAYED_SONGS_3);
		result.add(SearchResultSectionType.MOST_PLAYED_SONGS_4);
		result.add(SearchResultSectionType.MOST_PLAYED_SONGS_5);
		return result;
	}

	@NonNull
	private List getArtistSectionTypes() {
		List result = new ArrayList();
		result.add(SearchResultSectionType.MOST_PLAYED_ARTISTS_1);
		result.add(SearchResultSectionType.MOST_PLAYED_ARTISTS_2);
		result.add(SearchResultSectionType.MOST_PLAYED_ARTISTS_3);
		result.add(SearchResultSectionType.MOST_PLAYED_ARTISTS_4);
		result.add(SearchResultSectionType.MOST_PLAYED_ARTISTS_5);
		return result;
	}

	/**
	 * Null and empty results are treated alike, with an empty item list and a hidden section;
	 * loadSearchResults clears sections by passing null.
	 */
	void setSectionResults(@NonNull SearchResultSectionType type, @Nullable List results) {
		if (type == null) {
			// The annotation is not enforced at runtime, so the null check is made here
			// explicitly.
			throw new NullPointerException("SearchResultSectionType cannot be null!");
		}

		ListSection section = (ListSection) sectionsByType.get(type);

		if (results == null || results.isEmpty()) {
			section.setItems(Collections.emptyList());
			hideSectionHeader(section);
		} else {
			section.setItems(results);
			showSectionHeader(section);
		}
	}

	//---------------------------------------------------
	//Show/hide section headers
	//---------------------------------------------------

	private void hideSectionHeader(@NonNull ListSection section) {
		// Rows are always deactivated; whether the header goes depends on the type, because the
		// TRACKS and ARTISTS headings also head the first most-played song and artist sections.
		searchResultsAdapter.setActive(section.adapter, false);

		switch (section.type) {
			// The first most-played section takes the shared heading with it when that heading's
			// own section has no items.
			case MOST_PLAYED_SONGS_1:
			case MOST_PLAYED_ARTISTS_1: {
				searchResultsAdapter.setActive(section.view, false);
				ListSection heading = sectionsByType.get(section.type == SearchResultSectionType.MOST_PLAYED_SONGS_1
						? SearchResultSectionType.TRACKS : SearchResultSectionType.ARTISTS);

				if (heading.adapter.isEmpty()) {
					searchResultsAdapter.setActive(heading.view, false);
				}
				break;
			}
			case CHANNELS:
			case CHANNELS_FROM_TAG:
			case MOST_PLAYED_SONGS_2:
			case MOST_PLAYED_SONGS_3:
			case MOST_PLAYED_SONGS_4:
			case MOST_PLAYED_SONGS_5:
			case MOST_PLAYED_ARTISTS_2:
			case MOST_PLAYED_ARTISTS_3:
			case MOST_PLAYED_ARTISTS_4:
			case MOST_PLAYED_ARTISTS_5: {
				searchResultsAdapter.setActive(section.view, false);
				break;
			}
			// The ARTISTS heading stays while MOST_PLAYED_ARTISTS_1 has items: with no artist
			// matches but one most-played artist, the heading remains above that section.
			case ARTISTS: {
				ListSection mostPlayedArtists = (ListSection) sectionsByType.get(SearchResultSectionType.MOST_PLAYED_ARTISTS_1);

				// The null check covers the moment during addSections when MOST_PLAYED_ARTISTS_1
				// is not yet registered.
				if (mostPlayedArtists != null && mostPlayedArtists.adapter.isEmpty()) {
					searchResultsAdapter.setActive(section.view, false);
				}
				break;
			}
			case TRACKS: {
				ListSection mostPlayedTracks = (ListSection) sectionsByType.get(SearchResultSectionType.MOST_PLAYED_SONGS_1);

				if (mostPlayedTracks != null && mostPlayedTracks.adapter.isEmpty()) {
					searchResultsAdapter.setActive(section.view, false);
				}
				break;
			}
		}
	}

	/**
	 * Rows are always activated; headers follow rules that mirror hideSectionHeader.
	 */
	private void showSectionHeader(@NonNull ListSection section) {
		searchResultsAdapter.setActive(section.adapter, true);

		switch (section.type) {
			case CHANNELS: {
				searchResultsAdapter.setActive(section.view, true);
				break;
			}
			case MOST_PLAYED_SONGS_2:
			case MOST_PLAYED_SONGS_3:
			case MOST_PLAYED_SONGS_4:
			case MOST_PLAYED_SONGS_5:
			case MOST_PLAYED_ARTISTS_2:
			case MOST_PLAYED_ARTISTS_3:
			case MOST_PLAYED_ARTISTS_4:
			case MOST_PLAYED_ARTISTS_5: {
				searchResultsAdapter.setActive(section.view, true);
				break;
			}
			case ARTISTS:
			case TRACKS: {
				searchResultsAdapter.setActive(section.view, true);
				break;
			}
			// Both channel sections carry the same label, so the tag heading appears only when
			// CHANNELS has no items to head the list.
			case CHANNELS_FROM_TAG: {
				if (((ListSection) sectionsByType.get(SearchResultSectionType.CHANNELS)).adapter.isEmpty()) {
					searchResultsAdapter.setActive(section.view, true);
				}
				break;
			}
			// Also shows the TRACKS heading when TRACKS itself is empty, so the most-played songs
			// still appear under it.
			case MOST_PLAYED_SONGS_1: {
				searchResultsAdapter.setActive(section.view, true);
				ListSection tracks = (ListSection) sectionsByType.get(SearchResultSectionType.TRACKS);

				if (tracks.adapter.isEmpty()) {
					searchResultsAdapter.setActive(tracks.view, true);
				}
				break;
			}
			case MOST_PLAYED_ARTISTS_1: {
				searchResultsAdapter.setActive(section.view, true);
				ListSection artists = (ListSection) sectionsByType.get(SearchResultSectionType.ARTISTS);

				if (artists.adapter.isEmpty()) {
					searchResultsAdapter.setActive(artists.view, true);
				}
				break;
			}
		}
	}

	//---------------------------------------------------
	//Misc
	//---------------------------------------------------

	final List sortFavoritesFirst(List channels) {
		// Stable split: channels that the root channel marks as favourite keep their order and
		// move ahead of the rest. Example: A, B, C, D with B and D favourite gives B, D, A, C.
		SpecialChannel rootChannel = channelCache.getRootChannel();
		List initialChannels = new ArrayList();
		List otherChannels = new ArrayList();

		for (Object channel : channels) {
			if (rootChannel.isFavourite((Channel) channel)) {
				initialChannels.add(channel);
			} else {
				otherChannels.add(channel);
			}
		}

		initialChannels.addAll(otherChannels);
		return initialChannels;
	}
}
