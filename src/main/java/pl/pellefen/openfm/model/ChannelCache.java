/*
 * Singleton cache of channel groups read from the groups content URI. Loading runs on the base
 * class's loader thread: load builds a new list from the cursor, then onLoaded sets the loaded
 * flag, wakes threads blocked in awaitLoaded and posts GroupsLoadedEvent on the default EventBus.
 * Expansion changes are written through the content resolver on the single-thread executor.
 * ChannelGroup's expanded flag is final, so a cached group keeps its old value until a reload
 * replaces the list.
 */
package pl.pellefen.openfm.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import pl.pellefen.commons.c.ObservableFutureTask;
import pl.pellefen.openfm.provider.GroupUris;
import pl.pellefen.openfm.stubs.GroupsLoadedEvent;

public class ChannelCache extends ContentCache<ChannelGroup> {

	private static volatile ChannelCache instance;

	private final ChannelRepository store;
	/**
	 * Set by onLoaded and read in awaitLoaded, both under this object's monitor; the shown code
	 * never resets it to false.
	 */
	private boolean loaded;


	private ChannelCache(Context context) {
		super(context);
		this.store = ChannelRepository.getInstance(context.getApplicationContext());
	}


	@Override
	protected Uri getContentUri() {
		return GroupUris.groupsUri;
	}


	public void setExpanded(ChannelGroup channel, boolean expanded) {
		// Skips the write when the cached state already matches.
		if (channel.isExpanded() != expanded) {
			Callable task = new ExpandUpdateTask(this, channel, expanded);
			Runnable runnable = new ObservableFutureTask(task);
			executor.execute(runnable);
		}
	}


	@Override
	protected void load() {
		ArrayList result = new ArrayList();
		Cursor cursor = resolver.query(getContentUri(), null, null, null, null);

		if (cursor != null) {
			try {
				final int idIndex = cursor.getColumnIndexOrThrow("id");
				final int nameIndex = cursor.getColumnIndexOrThrow("name");
				final int expandedIndex = cursor.getColumnIndexOrThrow("expanded");

				while (cursor.moveToNext()) {
					long channelId = cursor.getLong(idIndex);
					boolean isExpanded = cursor.getInt(expandedIndex) != 0;
					ChannelGroup channel;
					// -20 marks the special group
					if (channelId == -20L) {
						channel = new SpecialChannel(channelId, cursor.getString(nameIndex),
								isExpanded);
					} else {
						channel = new ChannelGroup(channelId, cursor.getString(nameIndex), isExpanded);
					}
					channel.setStore(store);
					result.add(channel);
				}
			} finally {
				cursor.close();
			}
		}

		// One volatile write swaps in the whole list, so readers see either the old list or the
		// new one, never a partial one.
		this.items = result;
	}


	/**
	 * Blocks the caller until the first load has finished; on interrupt it returns early, possibly
	 * before loading.
	 */
	public synchronized void awaitLoaded() {
		try {
			while (!loaded) {
				wait();
			}
		} catch (InterruptedException exception) {
			// interrupted: stop waiting
		}
	}


	public SpecialChannel getRootChannel() {
		// Returns null if no group with id -20 is loaded; the cast holds because load creates only
		// SpecialChannel for that id.
		return (SpecialChannel) findById(-20L);
	}


	public static ChannelCache getInstance(Context context) {
		// Double-checked locking on the volatile field creates one instance; the context passed to
		// later calls is ignored.
		if (instance == null) {
			synchronized (ChannelCache.class) {
				if (instance == null) {
					instance = new ChannelCache(context);
				}
			}
		}
		return instance;
	}


	@Override
	protected void onLoaded() {
		synchronized (ChannelCache.this) {
			loaded = true;
			notifyAll();
		}

		EventBus.getDefault().post(new GroupsLoadedEvent());
	}

}
