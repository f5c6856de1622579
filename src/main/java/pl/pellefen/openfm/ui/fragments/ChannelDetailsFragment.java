/*
 * Shows one channel's current track, cover and next three tracks, with a play button and a
 * favourite toggle; the channel comes from the fragment arguments. onCreateView looks the channel
 * up and adds it to a SongScheduler. While the fragment is started, scheduler updates and
 * ScheduleLoadedEvent posts refresh the track labels, and playback broadcasts through
 * PlaybackReceiver refresh the play state. onStart and onStop register and release these listeners
 * in pairs. The host must be a ChannelDetailsActivity, which supplies the mini player, the track
 * update and the ad display.
 */
package pl.pellefen.openfm.ui.fragments;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import de.greenrobot.event.EventBus;
import pl.pellefen.commons.content.ReceiverUtils;
import pl.pellefen.openfm.R;
import pl.pellefen.openfm.stubs.ScheduleLoadedEvent;
import pl.pellefen.openfm.model.Channel;
import pl.pellefen.openfm.model.ChannelCache;
import pl.pellefen.openfm.model.ChannelPosition;
import pl.pellefen.openfm.model.ChannelRepository;
import pl.pellefen.openfm.model.SongEntry;
import pl.pellefen.openfm.model.SongScheduler;
import pl.pellefen.openfm.model.SpecialChannel;
import pl.pellefen.openfm.model.UpdateListener;
import pl.pellefen.openfm.ui.activities.ChannelDetailsActivity;
import pl.pellefen.openfm.ui.widgets.OnPlayClickListener;
import pl.pellefen.openfm.ui.widgets.PlayPauseButton;
import pl.pellefen.openfm.util.ImageUrls;
import pl.pellefen.openfm.util.PlaybackController;

/**
 * Fragment with channel details.
 */
public class ChannelDetailsFragment extends Fragment implements UpdateListener, OnPlayClickListener {

	/**
	 * Arguments key under which newInstance stores the ChannelPosition that getChannelPosition
	 * reads back.
	 */
	private static final String KeyChannelPosition = "CHANNEL_POSITION";

	private static final String TAG = ChannelDetailsFragment.class.getSimpleName();

	private ChannelRepository channelRepository;

	private ImageView albumCoverView;
	private TextView titleView, artistView;
	private TextView nextTrack1View, nextTrack2View, nextTrack3View;
	private PlayPauseButton playPauseButton;

	private ChannelCache channelCache;

	/**
	 * Root channel from ChannelCache, used to check, add and remove favourites.
	 */
	private SpecialChannel favouriteStore;
	/**
	 * Cached favourite state of currentChannel; it sets the menu icon and decides which way the
	 * toggle goes.
	 */
	private boolean isFavourite;

	private Channel currentChannel;
	/**
	 * Supplies upcoming songs for the channels added to it, and reports updates only between start
	 * in onStart and stop in onStop.
	 */
	private SongScheduler trackQueue;

	private PlaybackReceiver playbackReceiver;
	/**
	 * Cast in onAttach, so a host of any other type throws ClassCastException there.
	 */
	private ChannelDetailsActivity detailsActivity;

	public ChannelDetailsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_channel_details, container, false);
		final FragmentActivity activity = getActivity();

		titleView = (TextView) root.findViewById(R.id.title);
		artistView = (TextView) root.findViewById(R.id.artist);
		albumCoverView = (ImageView) root.findViewById(R.id.album_cover);
		nextTrack1View = (TextView) root.findViewById(R.id.next_track1);
		nextTrack2View = (TextView) root.findViewById(R.id.next_track2);
		nextTrack3View = (TextView) root.findViewById(R.id.next_track3);
		playPauseButton = (PlayPauseButton) root.findViewById(R.id.button_play);

		channelCache = ChannelCache.getInstance(activity);
		channelRepository = ChannelRepository.getInstance(activity);
		// A new scheduler is built each time the view is created, and this channel is added to it
		// in loadChannel.
		trackQueue = new SongScheduler(activity);

		// loadChannel uses channelCache, channelRepository, trackQueue and playPauseButton, so it
		// must run after they are all set above.
		loadChannel();

		// The receiver holds this fragment weakly. It is registered in onStart and unregistered in
		// onStop.
		playbackReceiver = new PlaybackReceiver(this);

		setHasOptionsMenu(true);
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();

		// registering receivers
		IntentFilter filter = new IntentFilter();
		filter.addAction("pl.pellefen.openfm.playstatechanged");
		filter.addAction("pl.pellefen.openfm.metachanged");
		getActivity().registerReceiver(playbackReceiver, filter);

		trackQueue.setListener(this);
		trackQueue.start();

		playPauseButton.setOnPlayClickListener(this);

		updateFavouriteButton();

		// Registering makes EventBus deliver ScheduleLoadedEvent to onEventMainThread until onStop
		// unregisters.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		trackQueue.setListener(null);
		trackQueue.stop();
		playPauseButton.setOnPlayClickListener(null);

		ReceiverUtils.unregister(getActivity(), playbackReceiver);
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		detailsActivity = (ChannelDetailsActivity) activity;
	}

	private void loadChannel() {
		final ChannelPosition cp = getChannelPosition();
		final long channelId = cp.getChannelId();

		// On a reload the previous channel is first removed from the scheduler, so the scheduler
		// stops tracking it.
		if (currentChannel != null) {
			trackQueue.removeChannel(currentChannel);
		}

		favouriteStore = channelCache.getRootChannel();
		currentChannel = channelRepository.findById(channelId);

		// For an unknown id the labels stay empty, isFavourite keeps its old value and the play
		// button gets no channel position.
		if (currentChannel == null) {
			return;
		}

		isFavourite = favouriteStore.isFavourite(currentChannel);

		trackQueue.addChannel(currentChannel);
		playPauseButton.setChannelPosition(cp);
		updateFavouriteButton();
		refreshTrackLabels();
	}

	private void refreshTrackLabels() {
		if (currentChannel != null) {
			// Four songs are asked for: index 0 fills the title, artist and cover, and indexes 1
			// to 3 fill the next-track lines.
			final List<SongEntry> tracks = trackQueue.getUpcomingSongs(currentChannel, 4);

			// With no songs the title, artist and cover keep what they showed, and all three
			// next-track lines are set to null.
			if (!tracks.isEmpty()) {
				final SongEntry head = tracks.get(0);
				titleView.setText(head.getTitle());
				artistView.setText(head.getArtist());
				loadAlbumCover(head.getCoverUri());
			}

			nextTrack1View.setText(formatTrackLabel(tracks, 1));
			nextTrack2View.setText(formatTrackLabel(tracks, 2));
			nextTrack3View.setText(formatTrackLabel(tracks, 3));
		}
	}

	private void loadAlbumCover(String coverUri) {
		if (coverUri != null) {
			final String uri = ImageUrls.albumCoverUrlDefaultSize(getActivity(), coverUri);
			Picasso.with(getActivity()).load(uri).placeholder(R.drawable.default_artwork).into(albumCoverView);
		}
	}

	/**
	 * Returns null when the list has no entry at that position. With two songs, position 1 gives
	 * "artist - title" and positions 2 and 3 give null.
	 */
	private String formatTrackLabel(List<SongEntry> tracks, int position) {
		String result = null;
		if (tracks.size() > position) {
			SongEntry entry = tracks.get(position);
			result = entry.getArtist() + " - " + entry.getTitle();
		}
		return result;
	}

	/**
	 * EventBus calls this on the main thread for each ScheduleLoadedEvent posted while the
	 * fragment is registered.
	 */
	public void onEventMainThread(ScheduleLoadedEvent event) {
		refreshTrackLabels();
	}

	/**
	 * Shows the play button as playing only when playback is on and the playing channel's id
	 * equals this page's channel; otherwise it shows as stopped.
	 */
	void updateFavouriteButton() {

		final boolean isPlayingCurrentChannel = currentChannel != null
				&& PlaybackController.isPlaying()
				&& currentChannel.getId() == PlaybackController.getCurrentChannelId();

		playPauseButton.setPlaying(isPlayingCurrentChannel);
	}

	/**
	 * Returns false when the store or the channel is missing, and then isFavourite and the icon
	 * stay as they were.
	 */
	private boolean setFavourite(boolean favourite) {
		boolean result = false;
		if (favouriteStore != null && currentChannel != null) {
			if (favourite) {
				favouriteStore.addFavourite(currentChannel);
			} else {
				favouriteStore.removeFavourite(currentChannel);
			}
			isFavourite = favourite;
			result = true;
		}
		return result;
	}

	public ChannelPosition getChannelPosition() {
		// The position is stored only by newInstance; a fragment built without arguments gets null
		// from getArguments and fails here.
		return getArguments().getParcelable(KeyChannelPosition);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu must hold an item with id favourite, or fav is null on the next line.
		final MenuItem fav = menu.findItem(R.id.favourite);
		fav.setIcon(isFavourite ? R.drawable.ic_favorite_selected : R.drawable.ic_favorite);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case R.id.favourite:
				// The icon changes only when setFavourite succeeded.
				if (isFavourite) {
					if (setFavourite(false)) {
						item.setIcon(R.drawable.ic_favorite);
					}
				} else {
					if (setFavourite(true)) {
						item.setIcon(R.drawable.ic_favorite_selected);
					}
				}

				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Runs on every visibility change, but the work below needs an attached activity.
		super.setUserVisibleHint(isVisibleToUser);
		// Only a fragment that becomes visible to the user updates the mini player. The pager makes
		// a new page primary before its transaction attaches it; such a page has no activity yet.
		if (isVisibleToUser && isAdded()) {
			updateMenuVisibility();
		}
	}

	/**
	 * Shows the mini player only when the playing channel is not this page's channel and the
	 * current id is not -1. Playing 5 on page 7 shows it; playing 7, or a current id of -1, hides
	 * it.
	 */
	final void updateMenuVisibility() {
		long currentChannelId = PlaybackController.getCurrentChannelId();
		long positionChannelId = getChannelPosition().getChannelId();
		detailsActivity.getMiniPlayer().setVisible(
				currentChannelId != positionChannelId && currentChannelId != -1);
	}

	@Override
	public void onUpdate() {
		refreshTrackLabels();
	}

	public void openPlayer() {
		detailsActivity.updateTrack();
	}

	/**
	 * Asks the host activity to show an ad for its current channel.
	 */
	private void openChannelSettings() {
		detailsActivity.showAdForCurrentChannel();
	}

	/**
	 * A play button click goes to the ad display and does not start playback here.
	 */
	@Override
	public void onPlayClick() {
		openChannelSettings();
	}

	/**
	 * Builds a page with its position in the arguments, which the framework keeps when it
	 * re-creates the fragment.
	 */
	public static ChannelDetailsFragment newInstance(ChannelPosition cp) {
		final ChannelDetailsFragment frag = new ChannelDetailsFragment();
		Bundle args = new Bundle();
		args.putParcelable(KeyChannelPosition, cp);
		frag.setArguments(args);
		return frag;
	}

}
