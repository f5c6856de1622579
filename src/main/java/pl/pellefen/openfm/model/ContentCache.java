/*
 * Base for caches that mirror a content provider URI in memory. The constructor starts a
 * background HandlerThread with a TimedTaskQueue, registers a CacheObserver on the subclass's URI
 * including descendants, and enqueues the first reload. Each reload runs load and then onLoaded on
 * that thread. Subclasses publish results by replacing the volatile items list, which getItems and
 * findById read from any thread.
 */
package pl.pellefen.openfm.model;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Process;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.pellefen.commons.c.TimedTaskQueue;

public abstract class ContentCache<T extends Identifiable> {

	private static final String cacheTag = ContentCache.class.getSimpleName();

	protected volatile List<T> items = new ArrayList<T>(0);

	protected final Runnable reloadTask = new ReloadTask(this);

	protected final ExecutorService executor;
	final TimedTaskQueue loader;

	protected final ContentResolver resolver;


	ContentCache(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be null");
		}
		executor = Executors.newSingleThreadExecutor();
		final HandlerThread ht = new HandlerThread(cacheTag, Process.THREAD_PRIORITY_BACKGROUND);
		ht.start();
		loader = new TimedTaskQueue(ht.getLooper(), 300, 10000);

		CacheObserver observer = new CacheObserver(this, null);
		final Context applicationContext = context.getApplicationContext();
		resolver = applicationContext.getContentResolver();
		// getContentUri is called here, before the subclass constructor body runs, so it must not
		// depend on subclass fields.
		resolver.registerContentObserver(getContentUri(), true, observer);

		loader.enqueue(reloadTask);
	}


	/**
	 * Returns cached collection.
	 *
	 * @return cached, unmodifiable list of items
	 */
	public List<T> getItems() {
		if (items == null) {
			return Collections.unmodifiableList(new ArrayList<T>(0));
		}
		return Collections.unmodifiableList(items);
	}


	/**
	 * Finds an item with the given ID.
	 */
	public T findById(long id) {
		for (T channel : items) {
			if (channel.getId() == id) {
				return channel;
			}
		}
		return null;
	}


	protected abstract Uri getContentUri();


	protected abstract void load();


	protected abstract void onLoaded();
}
