package pl.pellefen.openfm.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import pl.pellefen.openfm.util.PlaybackController;

/**
 * Notifies a listener whenever the current song of one of the watched channels changes.
 */
public class SongScheduler implements Handler.Callback {
	private static final String logTag = SongScheduler.class.getSimpleName();

	private static final int MSG_ID_UPDATE = 1;

	private final List<Channel> channelNodes = new ArrayList<Channel>();

	private final Context context;
	private final Handler handler;
	private final BroadcastReceiver metaReceiver = new MetaChangeReceiver(this);
	private UpdateListener listener;
	private final ScheduleCache scheduleCache;


	/** Creates a scheduler bound to the given context. */
	public SongScheduler(Context context) {
		this.context = context;
		// Handler(Callback) binds to the creating thread's looper, so updates and listener calls
		// run on that thread.
		this.handler = new Handler(this);
		this.scheduleCache = ScheduleCache.getInstance(context);
	}


	/** Sets schedule observer. */
	public void setListener(UpdateListener listener) {
		this.listener = listener;
	}


	/** Updates timer to expire when the earliest current song ends. */
	private void scheduleNext() {
		// Clears any pending expiry first, so at most one update message is queued however often
		// this runs.
		cancelPending();

		final long now = currentTime();
		SongEntry endingSong = null;
		Channel channel = null;
		// Picks the channel whose current song ends soonest. Channels with no current song are
		// skipped, and on a tie the earlier channel in the list wins.
		for (Channel candidate : channelNodes) {
			final SongEntry currentSong = candidate.getCurrentProgram(now);
			if (currentSong != null) {
				if (endingSong == null || currentSong.getEndTime() < endingSong.getEndTime()) {
					endingSong = currentSong;
					channel = candidate;
				}
			}
		}

		// No timer is set if no channel has a current song or the chosen channel has no next song.
		// Only a meta change or a channel change restarts scheduling then.
		if (channel != null) {
			final SongEntry nextProgram = channel.getNextProgram(now);
			if (nextProgram != null) {
				scheduleDelayed(nextProgram, endingSong);
			}
		}
	}


	/** Returns the time reference used for scheduling, in milliseconds. */
	private long currentTime() {
		// Song begin and end times are compared against this clock, so they must use the same base
		// and unit.
		return PlaybackController.getElapsedMillis();
	}


	/** Removes pending timer expiry messages. */
	private void cancelPending() {
		handler.removeMessages(MSG_ID_UPDATE);
	}


	/** Schedules an update for the later of the upcoming song's begin and the current song's end. */
	private void scheduleDelayed(SongEntry upcoming, SongEntry current) {
		long delay;
		// Example: now 4000, current ends 5000, upcoming begins 7000, so the delay is 3000. If the
		// upcoming song begins by 5000, the delay is 1000. A negative delay makes the message due
		// at once.
		if (upcoming.getBeginTime() > current.getEndTime()) {
			delay = upcoming.getBeginTime() - currentTime();
		} else {
			delay = current.getEndTime() - currentTime();
		}
		handler.sendEmptyMessageDelayed(MSG_ID_UPDATE, delay);
	}


	/** Starts the scheduler. */
	public void start() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction("pl.pellefen.openfm.metachanged");
		context.registerReceiver(metaReceiver, filter);
		scheduleNext();
	}


	/** Stops the scheduler. */
	public void stop() {
		// Drops every message of this handler, not only MSG_ID_UPDATE. Must follow start(), since
		// unregistering a receiver that was never registered throws.
		handler.removeCallbacksAndMessages(null);
		context.unregisterReceiver(metaReceiver);
	}


	/** Meta change hook. */
	final void onMetaChanged() {
		notifyListener();
		scheduleNext();
	}


	/** Adds a channel to the song list for scheduling. */
	public void addChannel(Channel channel) {
		channelNodes.add(channel);
		scheduleNext();
	}


	/** Removes a channel from the scheduling. */
	public void removeChannel(Channel channel) {
		channelNodes.remove(channel);
		scheduleNext();
	}


	/**
	 * Replaces all watched channels. Elements must be Channel, or the scan in scheduleNext fails
	 * with ClassCastException.
	 */
	public void setChannels(List channels) {
		channelNodes.clear();
		channelNodes.addAll(channels);
		scheduleNext();
	}


	/** Signals schedule change. */
	private void notifyListener() {
		if (listener != null) {
			listener.onUpdate();
		}
	}


	/**
	 * Returns the upcoming songs of a channel from the schedule cache.
	 *
	 * @param channel channel to look up
	 * @param count   max no. of upcoming songs
	 * @return cached list of upcoming songs
	 */
	public List getUpcomingSongs(Channel channel, int count) {
		// Uses the scheduling clock, so only songs ending after now are returned.
		return scheduleCache.findUpcoming(channel, currentTime(), count);
	}


	/**
	 * Only MSG_ID_UPDATE is ever sent, so any other code throws.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_ID_UPDATE:
				notifyListener();
				scheduleNext();
				return true;
			default:
				throw new IllegalArgumentException("Unsupported message type: " + msg.what);
		}
	}

}
