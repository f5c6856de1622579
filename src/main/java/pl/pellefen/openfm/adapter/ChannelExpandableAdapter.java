/*
 * Backs an expandable list with channel groups as headers and their channels as children.
 * setGroups copies the groups, builds one child list per group at the same index, and notifies the
 * list; every other method reads those two parallel lists by position. A favourite group with no
 * channels gets the shared placeholder channel as its only child. The child type, view and
 * selectable methods all recognise it by reference, so that row gets its own layout and is not
 * selectable.
 */
package pl.pellefen.openfm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.pellefen.openfm.R;
import pl.pellefen.openfm.model.Channel;
import pl.pellefen.openfm.model.ChannelGroup;
import pl.pellefen.openfm.model.SpecialChannel;
import pl.pellefen.openfm.ui.views.ChannelItemView;

public class ChannelExpandableAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    /**
     * Compared by reference everywhere below, so only this exact object marks the placeholder row,
     * never a channel that merely equals it.
     */
    private final Channel placeholderChannel = Channel.PLACEHOLDER;
    /**
     * Null until setGroups runs; getGroupCount reports 0 then, so the list asks for no groups or
     * children before data arrives.
     */
    private List groups;
    /**
     * Holds one child list per group, at the same index as that group in groups.
     */
    private List childLists;


    public ChannelExpandableAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setGroups(List groups, SpecialChannel favouriteChannel) {
        this.groups = new ArrayList(groups);

        // The size is only a capacity hint; child lists are appended in group order, so index i
        // here always belongs to group i.
        this.childLists = new ArrayList(groups.size());
        for (Object o : this.groups) {
            ChannelGroup group = (ChannelGroup) o;
            List children = new ArrayList(group.getChannels());
            // The reference check means only the given favourite object qualifies; a favourite
            // with channels, or an empty ordinary group, gets no placeholder. Example: an empty
            // favourite yields a one-element list, so getChildrenCount returns 1 for it.
            if (children.isEmpty() && group == favouriteChannel) {
                children.add(placeholderChannel);
            }
            this.childLists.add(children);
        }

        notifyDataSetChanged();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View result;
        ChannelGroupViewHolder holder;

        // A new row gets a holder stored in its tag, so recycled rows skip the findViewById
        // lookups.
        if (convertView == null) {
            result = inflater.inflate(R.layout.group_item_view, parent, false);
            holder = new ChannelGroupViewHolder();
            holder.name = (TextView) result.findViewById(R.id.channel_group_name);
            holder.indicator = (ImageView) result.findViewById(R.id.channel_group_indicator);
            result.setTag(holder);
        } else {
            result = convertView;
            holder = (ChannelGroupViewHolder) convertView.getTag();
        }

        ChannelGroup item = getGroupAt(groupPosition);
        String group = item.getName();
        holder.name.setText(group);

        // Level 0 when expanded and 1 when collapsed; the indicator's image is switched by this
        // level.
        int indicatorLevel = isExpanded ? 0 : 1;
        holder.indicator.setImageLevel(indicatorLevel);

        return result;
    }

    /**
     * A recycled view is returned as is, since the placeholder row binds no per-item data.
     */
    private View getPlaceholderView(View cell, ViewGroup parent) {
        if (cell == null) {
            cell = inflater.inflate(R.layout.favourite_placeholder_view, parent, false);
        }
        return cell;
    }

    private View getChannelView(Channel channel, View cell, ViewGroup parent) {
        View result;
        if (cell == null) {
            result = inflater.inflate(R.layout.channel_item_view, parent, false);
        } else {
            result = cell;
        }

        // The channel layout's root must be a ChannelItemView, or this cast fails.
        ChannelItemView itemView = (ChannelItemView) result;
        itemView.setData(channel);

        return result;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Channel item = getChannelAt(groupPosition, childPosition);

        // The list only hands back a convertView of the same child type, so a placeholder view
        // never reaches getChannelView and a channel view never reaches getPlaceholderView.
        return item == placeholderChannel
                ? getPlaceholderView(convertView, parent)
                : getChannelView(item, convertView, parent);
    }

    public Channel getChannelAt(int groupPosition, int childPosition) {
        // Throws if either position is out of range, and fails with a NullPointerException if
        // setGroups has not run yet.
        return (Channel) ((List) childLists.get(groupPosition)).get(childPosition);
    }

    @Override
    public boolean hasStableIds() {
        // Group and child ids come from getId on the groups and channels; the placeholder row uses
        // Channel.PLACEHOLDER's own id.
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChannelAt(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChannelAt(groupPosition, childPosition).getId();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((List) childLists.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupAt(groupPosition);
    }

    public ChannelGroup getGroupAt(int groupPosition) {
        return (ChannelGroup) groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getGroupAt(groupPosition).getId();
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        Channel channel = getChannelAt(groupPosition, childPosition);
        // Type 1 is the placeholder and 0 a normal channel; getChildTypeCount must stay at 2 to
        // cover both.
        return channel == placeholderChannel ? 1 : 0;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Only the placeholder row is reported as not selectable.
        return getChannelAt(groupPosition, childPosition) != placeholderChannel;
    }

}
