/*
 * Shows a list of tracks, keeping only those whose end time is later than the playback
 * controller's elapsed time and whose channel the repository finds. setTracks runs the two filters
 * in turn, each building a new list so the caller's list is left as it was, then swaps the result
 * in and notifies the view. Each row is a TrackItemView bound to one track.
 */
package pl.pellefen.openfm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.pellefen.openfm.R;
import pl.pellefen.openfm.model.ChannelRepository;
import pl.pellefen.openfm.model.SongEntry;
import pl.pellefen.openfm.util.PlaybackController;
import pl.pellefen.openfm.ui.views.TrackItemView;

public class TrackListAdapter extends BaseAdapter {

    private final ChannelRepository repository;
    private final LayoutInflater inflater;
    private List tracks;

    public TrackListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        repository = ChannelRepository.getInstance(context);
        tracks = new ArrayList();
    }

    public void setTracks(List tracks) {
        // The time filter runs first, so the repository lookup is done only for tracks that
        // survive it.
        tracks = this.filterNotEnded(tracks);
        tracks = this.filterKnownChannels(tracks);
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    private List filterNotEnded(List tracksToFilter) {
        List result = new ArrayList();
        // Read once per call, so every track is compared against the same moment. Example: with
        // 1000 elapsed, a track ending at 1000 is dropped and one ending at 1001 is kept.
        long elapsedMillis = PlaybackController.getElapsedMillis();
        for (Object o : tracksToFilter) {
            SongEntry track = (SongEntry) o;
            if (track.getEndTime() > elapsedMillis)
                result.add(track);
        }
        return result;
    }

    private List filterKnownChannels(List tracksToFilter) {
        List result = new ArrayList();
        for (Object o : tracksToFilter) {
            SongEntry track = (SongEntry) o;
            // A track whose channel id finds no channel is dropped, so no row shows a track for an
            // unknown channel.
            if (repository.findById(track.getChannelId()) != null) {
                result.add(track);
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    public SongEntry trackAt(int position) {
        return (SongEntry) tracks.get(position);
    }

    @Override
    public Object getItem(int position) {
        return trackAt(position);
    }

    @Override
    public long getItemId(int position) {
        return trackAt(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongEntry track = trackAt(position);

        View result;
        if (convertView == null) {
            // The layout's root must be a TrackItemView for the cast below.
            result = inflater.inflate(
                    R.layout.track_item_view,
                    parent, false);
        } else {
            result = convertView;
        }
        TrackItemView trackItemView = (TrackItemView) result;
        trackItemView.setData(track);

        return result;
    }
}
