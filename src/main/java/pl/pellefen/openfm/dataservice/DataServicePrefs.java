/*
 * Stores the two sync timestamps in a shared preferences file and decides from them whether the
 * channel and track downloads are due. Channels are due 24 hours (86,400,000 ms) after the last
 * download; tracks are due once now passes the next download time that DataService stored. A
 * missing value reads as 0, so both are due on first run.
 */
package pl.pellefen.openfm.dataservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class DataServicePrefs {
	private static final String TAG = DataServicePrefs.class.getSimpleName();
	
	private static SharedPreferences getPrefs(Context ctx) {
		return ctx.getSharedPreferences("data_service", Context.MODE_MULTI_PROCESS);
	}
		
	static void setChannelsLastDownloadTime(Context ctx, long time) {
		SharedPreferences.Editor editor = getPrefs(ctx).edit();
		editor.putLong("channelsLastDownloadTime", time);
		editor.apply();
	}
	
	static void setTracksNextDownloadTime(Context ctx, long time) {
		SharedPreferences.Editor editor = getPrefs(ctx).edit();
		editor.putLong("tracksNextDownloadTime", time);
		editor.apply();
	}
	
	private static boolean channelsDownloadDue(SharedPreferences prefs) {
		long last = prefs.getLong("channelsLastDownloadTime", 0);
		long delta = 1000 * 60 * 60 * 24;
		long threshold = last + delta;
		return System.currentTimeMillis() > threshold;
	}

	static boolean isChannelsDownloadDue(Context ctx) {
		return channelsDownloadDue(getPrefs(ctx));
	}
	
	private static boolean tracksDownloadDue(SharedPreferences prefs) {
		long threshold = prefs.getLong("tracksNextDownloadTime", 0);
		return System.currentTimeMillis() > threshold;
	}
	
	static boolean isTracksDownloadDue(Context ctx) {
		return tracksDownloadDue(getPrefs(ctx));
	}
	
	/**
	 * Starts DataService when either download is due; the service then checks each one again and
	 * runs only those that are due.
	 */
	public static void startIfDue(Context ctx) {
		SharedPreferences prefs = getPrefs(ctx);
		if (channelsDownloadDue(prefs) || tracksDownloadDue(prefs)) {
			Intent intent = new Intent(ctx, DataService.class);
			ctx.startService(intent);
		}
	}
}
