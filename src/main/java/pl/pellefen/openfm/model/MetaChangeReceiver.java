/*
 * Broadcast receiver that forwards only the metachanged action to its SongScheduler's
 * onMetaChanged; any other action is ignored.
 */
package pl.pellefen.openfm.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MetaChangeReceiver extends BroadcastReceiver {
	final SongScheduler owner;


	MetaChangeReceiver(SongScheduler songScheduler) {
		super();
		this.owner = songScheduler;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		if ("pl.pellefen.openfm.metachanged".equals(intent.getAction())) {
			owner.onMetaChanged();
		}
	}
}
