/*
 * Callable run on the channel cache's executor that writes one group's expanded flag as 1 or 0 to
 * its row URI (groups URI plus the group id) and returns the resolver's updated-row count.
 */
package pl.pellefen.openfm.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import java.util.concurrent.Callable;

class ExpandUpdateTask implements Callable {

	final ChannelCache cache;
	final ChannelGroup channel;
	final boolean expanded;


	ExpandUpdateTask(ChannelCache modCache, ChannelGroup modChannel, boolean modExpanded) {
		this.cache = modCache;
		this.channel = modChannel;
		this.expanded = modExpanded;
	}


	@Override
	public Object call() {
		return updateExpanded();
	}


	public Integer updateExpanded() {
		Uri uri = ContentUris.withAppendedId(cache.getContentUri(), channel.getId());
		ContentValues contentValues = new ContentValues();
		contentValues.put("expanded", expanded ? 1 : 0);
		return cache.resolver.update(uri, contentValues, null, null);
	}
}
