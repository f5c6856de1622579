/*
 * Lists channel groups in a navigation drawer, one text row per group showing its name. setItems
 * copies the given list and notifies the view; the row, item and id lookups read that copy by
 * position, and ids come from the groups' getId.
 */
package pl.pellefen.openfm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.pellefen.openfm.R;
import pl.pellefen.openfm.model.ChannelGroup;

public class NavigationDrawerAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List items;

    public NavigationDrawerAdapter(Context context) {
        items = new ArrayList();
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List items) {
        // Because of the copy, later changes to the caller's list do not show until setItems is
        // called again.
        this.items = new ArrayList(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public ChannelGroup itemAt(int position) {
        return (ChannelGroup) items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        ChannelGroup group = itemAt(position);
        return group.getId();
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
        View result;
        TextView holder;
        if (convertView == null) {
            result = inflater.inflate(R.layout.navigation_drawer_item, parent, false);
        } else {
            result = convertView;
        }
        // The drawer item layout's root must itself be a TextView.
        holder = (TextView) result;

        ChannelGroup item = itemAt(position);
        // If the entry is null the text is not set, so a recycled row keeps its old label.
        if (item != null) {
            holder.setText(item.getName());
        }

        return result;
    }

}
