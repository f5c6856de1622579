/*
 * Shows a flat list of channels, one ChannelItemView per row, from a list the adapter owns.
 * setChannels replaces that list's contents and notifies the list view; the row, item and id
 * methods all read it by position.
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
import pl.pellefen.openfm.model.Channel;
import pl.pellefen.openfm.ui.views.ChannelItemView;

public class ChannelListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List channels;

    public ChannelListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        channels = new ArrayList();
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
     */
    public Channel channelAt(int position) {
        return (Channel) channels.get(position);
    }

    @Override
    public Object getItem(int position) {
        return channelAt(position);
    }

    /**
     * Row ids are the channel ids, which hasStableIds promises stay with the same channel across
     * updates.
     */
    @Override
    public long getItemId(int position) {
        Channel item = channelAt(position);
        return item.getId();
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
        Channel item = channelAt(position);

        View result;
        if (convertView == null) {
            // Inflates only when nothing is recycled; the layout's root must be a ChannelItemView
            // for the cast below.
            result = inflater.inflate(
                    R.layout.channel_item_view,
                    parent, false);
        } else {
            result = convertView;
        }

        ChannelItemView channelItemView = (ChannelItemView) result;
        channelItemView.setData(item);

        return result;
    }

    public void setChannels(List channels) {
        // Copies the contents, so changes to the caller's list later do not affect the rows. The
        // copy is taken before clearing, as the list may be the one getChannels returned.
        final List copy = new ArrayList(channels);
        this.channels.clear();
        this.channels.addAll(copy);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy; changing it directly skips notifyDataSetChanged,
     * so the list view is not told.
     */
    public List getChannels() {
        return channels;
    }
}
