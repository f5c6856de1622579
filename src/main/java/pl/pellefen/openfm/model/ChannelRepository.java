/*
 * Process-wide singleton cache of channels read from the channels content URI, with a per-group
 * index and search helpers over the loaded items. load() builds a complete list and a fresh
 * per-group map before assigning either field, so the map is only published once it is finished.
 * When onLoaded sets the loaded flag, threads blocked in waitUntilLoaded wake up and a
 * ChannelsLoadedEvent is posted on the default EventBus. Favourite changes are written to the
 * provider on a background worker, and network searches go through SearchClient.
 */
package pl.pellefen.openfm.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;

import de.greenrobot.event.EventBus;

import pl.pellefen.commons.c.ObservableFutureTask;
import pl.pellefen.commons.c.ThreadPools;
import pl.pellefen.openfm.stubs.ChannelsLoadedEvent;
import pl.pellefen.openfm.provider.ChannelUris;
import pl.pellefen.openfm.search.SearchClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

public class ChannelRepository extends ContentCache<Channel> {

	/**
	 * Published by double-checked locking in getInstance; volatile makes the fully constructed
	 * object visible to other threads.
	 */
	private static volatile ChannelRepository instance;
	private static final String TAG = ChannelRepository.class.getSimpleName();

	/**
	 * Replaced as a whole by load(); keyed by group id, plus the pseudo keys -20 for favourites
	 * and -10 for recommended channels.
	 */
	private volatile LongSparseArray<List> channelsByGroup = new LongSparseArray<List>();

	private final ScheduleCache scheduleCache;
	/**
	 * Guarded by this object's monitor: it is set in onLoaded and read in waitUntilLoaded.
	 */
	private boolean loaded;

	/**
	 * Executor on which setFavourite runs its provider updates, away from the caller's thread.
	 */
	private final ExecutorService worker = ThreadPools.createPoolExecutor(this.getClass().getSimpleName() + " Worker");

	private ChannelRepository(Context context) {
		super(context);

		// Takes the application context, so the shared schedule cache is not tied to the caller's
		// activity.
		scheduleCache = ScheduleCache.getInstance(context.getApplicationContext());
	}

	@Override
	protected Uri getContentUri() {
		return ChannelUris.channelsUri;
	}

	/**
	 * Returns a read-only view; an unknown group, or one with no channels, yields an empty list
	 * rather than null. Later reloads are not reflected, because load() builds new lists.
	 */
	public List getChannelsForGroup(ChannelGroup gr) {
		List res = this.channelsByGroup.get(gr.getId());
		if (res == null) {
			res = Collections.unmodifiableList(new ArrayList(0));
		}
		else {
			res = Collections.unmodifiableList(res);
		}
		return res;
	}

	@Override
	protected void load() {
		final ArrayList<Channel> allItems = new ArrayList<Channel>();
		final LongSparseArray<List> channels = new LongSparseArray<List>();
		// pseudo-groups for favourite and recommended channels
		final List<Channel> favourites = new ArrayList<Channel>();
		// -20 is the favourites pseudo-group and -10 the recommended one; both keys are present
		// even when their lists are empty.
		channels.append(-20L, favourites);
		final List<Channel> recommended = new ArrayList<Channel>();
		channels.append(-10L, recommended);

		final Cursor cursor = resolver.query(getContentUri(), null,
				null, null, null);
		// With a null cursor the repository ends up empty, but the old items and map are still
		// replaced.
		if (cursor != null) {
			try {
				final int idColumn = cursor.getColumnIndexOrThrow("id");
				final int idServerColumn = cursor.getColumnIndexOrThrow("id");
				final int group_idColumn = cursor.getColumnIndexOrThrow("group_id");
				final int nameColumn = cursor.getColumnIndexOrThrow("name");
				final int logo_dateColumn = cursor.getColumnIndexOrThrow("logo_date");
				final int favouriteColumn = cursor.getColumnIndexOrThrow("favourite");
				final int recommendedPrioColumn = cursor.getColumnIndexOrThrow("recommended_prio");
				while (cursor.moveToNext()) {
					// Only a stored value of 1 counts as favourite; any other value means false.
					final boolean isFavourite = (cursor.getInt(favouriteColumn) == 1);
					final int recomPrio = cursor.getInt(recommendedPrioColumn);
					final int localId = cursor.getInt(idColumn);
					final Channel channel = new Channel(localId,
							cursor.getInt(idServerColumn),
							cursor.getInt(group_idColumn),
							cursor.getString(nameColumn),
							cursor.getLong(logo_dateColumn),
							isFavourite, recomPrio);
					// Every channel shares the one schedule cache, which its program lookups
					// depend on.
					channel.setStreamInfo(scheduleCache);
					allItems.add(channel);
					long groupId = channel.getGroupId();
					List channelsInGroup = channels.get(groupId);
					if (channelsInGroup == null) {
						channelsInGroup = new ArrayList();
						// A group's list is created when its first channel is seen, so groups with
						// no channels get no entry.
						channels.append(groupId, channelsInGroup);
					}
					channelsInGroup.add(channel);
					if (channel.isFavourite())
						favourites.add(channel);
					// A priority of 0 or below means the channel is not recommended.
					if (channel.getRecommendedPrio() > 0) {
						recommended.add(channel);
					}
				}
				// Puts the highest priority first; the favourites and the normal groups keep the
				// cursor's row order.
				Collections.sort(recommended, new RecommendedPrioComparator());
			}
			finally {
				cursor.close();
			}
		}
		// Both fields are assigned only after the cursor has been read completely.
		this.items = allItems;
		this.channelsByGroup = channels;
	}


	/**
	 * Blocks until onLoaded has run; an interrupt ends the wait early and returns even though
	 * loading may not be finished.
	 */
	public synchronized void waitUntilLoaded() {
		try {
			while (!loaded) {
				wait();
			}
		}
		catch (final InterruptedException e) {
		}
	}

	/**
	 * Returns at once; the provider row is updated later on the worker, and the in-memory
	 * Channel's favourite flag is not changed here.
	 */
	void setFavourite(Channel c, boolean value) {
		final Callable task = new FavouriteUpdater(this, c, value);
		final ObservableFutureTask ft = new ObservableFutureTask(task);
		worker.execute(ft);
	}

	/**
	 * Lazy singleton: only the context from the first call is kept, and contexts passed in later
	 * calls are ignored.
	 */
	public static ChannelRepository getInstance(final Context context) {
		if (instance == null) {
			synchronized (ChannelRepository.class) {
				if (instance == null) {
					final ChannelRepository rep = new ChannelRepository(context);
					instance = rep;
				}
			}
		}
		return instance;
	}

	@Override
	protected void onLoaded() {
		// notifyAll wakes every thread waiting in waitUntilLoaded; the event is posted after the
		// lock is released.
		synchronized (this) {
			loaded = true;
			notifyAll();
		}
		EventBus.getDefault().post(new ChannelsLoadedEvent());
	}

	/**
	 * Lower-cases each name with the default locale and requires a full match (matches, not find),
	 * so the pattern must cover the whole name in lower case.
	 */
	public List searchChannelsByName(Pattern p) {
		final List result = new ArrayList();
		for (final Channel ch : getItems()) {
			final String chname = ch.getName();
			if (p.matcher(chname.toLowerCase(Locale.getDefault())).matches()) {
				result.add(ch);
			}
		}
		return result;
	}

	/**
	 * Checks each channel's server id against ids, relying on autoboxing the int to Integer for
	 * contains; results keep repository order.
	 */
	public List filterByChannelIds(List ids) {
		final ArrayList result = new ArrayList();
		for (final Channel ch : getItems()) {
			if (ids.contains(ch.getServerId())) {
				result.add(ch);
			}
		}
		return result;
	}

	/**
	 * Makes a blocking network call through SearchClient, then maps the returned server ids to
	 * loaded channels; ids with no loaded channel are dropped.
	 */
	public List findChannelsByTag(Context c, String tag) {
		final SearchClient searchClient = new SearchClient(c);
		final ArrayList ids = searchClient.searchChannelsByTag(tag);

		return filterByChannelIds(ids);
	}

	public List findSongs(Context c, String prompt, int max_results) {
		final SearchClient searchClient = new SearchClient(c);
		final ArrayList songs = searchClient.searchSongs(prompt);
		// Caps the result at max_results; e.g. 12 songs with a maximum of 5 give a view of the
		// first 5, backed by the search result list.
		if (!songs.isEmpty() && songs.size() > max_results) {
			return songs.subList(0, max_results);
		}
		else {
			return songs;
		}
	}

	public List findArtists(Context c, String prompt, int max_results) {
		final SearchClient searchClient = new SearchClient(c);
		final ArrayList artists = searchClient.searchArtists(prompt);
		if (!artists.isEmpty() && artists.size() > max_results) {
			return artists.subList(0, max_results);
		}
		else {
			return artists;
		}
	}

}
