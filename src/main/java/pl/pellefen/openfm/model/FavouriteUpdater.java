/*
 * Background task that writes one channel's favourite flag, as 1 or 0, to the provider row at the
 * channels URI with the channel id appended. call() returns the number of rows the content
 * resolver updated; ChannelRepository.setFavourite wraps the task in an ObservableFutureTask and
 * runs it on its worker.
 */
package pl.pellefen.openfm.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import java.util.concurrent.Callable;

class FavouriteUpdater implements Callable {

	final ChannelRepository repository;
	final Channel channel;
	final boolean favourite;

	FavouriteUpdater(ChannelRepository repository, Channel channel, boolean favourite) {
		this.repository = repository;
		this.channel = channel;
		this.favourite = favourite;
	}

	public Object call() {
		return this.updateFavourite();
	}

	public Integer updateFavourite() {
		final Uri uri = ContentUris.withAppendedId(repository.getContentUri(), channel.getId());
		final ContentValues cv = new ContentValues();
		cv.put("favourite", this.favourite ? 1 : 0);
		final int updated = repository.resolver.update(uri, cv, null, null);
		return updated;
	}
}
