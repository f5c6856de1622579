/*
 * Drawer click handler that scrolls the channel list to the clicked group when the list fragment
 * is attached, then closes the drawer.
 */
package pl.pellefen.openfm.ui.activities;

import android.view.View;
import android.widget.AdapterView;

class ChannelItemClickListener implements AdapterView.OnItemClickListener {
    final ChannelListActivity activity;

    ChannelItemClickListener(ChannelListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (activity.channelListFragment != null) {
            // The drawer row position is used directly as the group index.
            activity.channelListFragment.scrollToGroup(position);
        }
        activity.drawerLayout.closeDrawer(activity.drawerList);
    }
}
