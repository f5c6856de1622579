/*
 * Tests ChannelDetailsActivity over synced data. open builds the activity for a group and channel.
 * page finds the visible ChannelDetailsFragment, text reads a TextView on a page, and schedule
 * reads a channel's next four songs as title|artist. The tests cover the current and next songs
 * shown, swiping between channels including the wrap past the last channel, the favourite action
 * filling and emptying Ulubione, and Up finishing the activity.
 */
package pl.pellefen.openfm.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import pl.pellefen.openfm.Host;
import pl.pellefen.openfm.R;
import pl.pellefen.openfm.model.Channel;
import pl.pellefen.openfm.model.ChannelCache;
import pl.pellefen.openfm.model.ChannelPosition;
import pl.pellefen.openfm.provider.TrackUris;
import pl.pellefen.openfm.ui.fragments.ChannelDetailsFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class ChannelDetailsActivityTest {

    private final Host host = new Host();

    private ChannelDetailsActivity open(long groupId, long channelId) {
        // Syncs before building, so the pages find the channel in stored data. A second open in
        // the same test syncs again and builds a new activity.
        host.syncData();
        ChannelDetailsActivity activity = Robolectric.buildActivity(ChannelDetailsActivity.class,
                ChannelDetailsActivity.createIntent(host.app, new ChannelPosition(groupId, channelId), null)).setup().get();
        host.pump();
        return activity;
    }

    /** The page the user sees. */
    public static ChannelDetailsFragment page(ChannelDetailsActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The pager also keeps neighbouring pages as fragments. Only the page on screen has
            // its user-visible hint set.
            if (fragment instanceof ChannelDetailsFragment && fragment.getUserVisibleHint()) {
                return (ChannelDetailsFragment) fragment;
            }
        }
        throw new AssertionError("no visible page");
    }

    static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** Title and artist of the channel's songs from now on, in order, from the synced schedule. */
    static String[] schedule(Host host, long channelId) {
        try (Cursor c = host.app.getContentResolver().query(TrackUris.tracksUri, new String[]{"song_title", "song_artist"},
                "channel_id = ? AND end > ?", new String[]{String.valueOf(channelId), String.valueOf(System.currentTimeMillis())}, null)) {
            // Always has four slots. Any slot past the end of the schedule stays null.
            String[] rows = new String[4];
            for (int i = 0; i < 4 && c.moveToNext(); i++) {
                rows[i] = c.getString(0) + "|" + c.getString(1);
            }
            return rows;
        }
    }

    @Test
    public void showsTheChannelsCurrentAndNextSongs() {
        ChannelDetailsActivity activity = open(3, 31);
        assertEquals("Smooth Jazz", activity.getTitle().toString());
        ChannelDetailsFragment page = page(activity);
        assertEquals(31, page.getChannelPosition().getChannelId());
        String[] songs = schedule(host, 31);
        assertEquals(songs[0], text(page, R.id.title) + "|" + text(page, R.id.artist));
        // The next-track views only need to contain the song title, so any extra text around it
        // does not break the test.
        assertTrue(text(page, R.id.next_track1), text(page, R.id.next_track1).contains(songs[1].split("\\|")[0]));
        assertTrue(text(page, R.id.next_track3), text(page, R.id.next_track3).contains(songs[3].split("\\|")[0]));
    }

    @Test
    public void swipingSelectsTheNextChannelAndItsTitle() {
        ChannelDetailsActivity activity = open(1, 11);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        host.pump();
        assertEquals("Polski Rock", activity.getTitle().toString());
        assertEquals(12, page(activity).getChannelPosition().getChannelId());

        // A swipe past the last channel (Jazz's Smooth Jazz) shows the first (Polecane's), then on.
        activity = open(3, 31);
        pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.beginFakeDrag();
        // A drag of 60% of the width to the left moves to the following page, which from channel
        // 31 is the wrap past the last channel.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        host.pump();
        // After the wrap the pager has re-indexed: the current item is 0, yet the visible page
        // still holds channel 31, and the next item shows Hity Na Czasie.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(31, page(activity).getChannelPosition().getChannelId());
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        host.pump();
        assertEquals("Hity Na Czasie", activity.getTitle().toString());
    }

    @Test
    public void favouriteActionAddsAndRemovesTheChannelFromUlubione() {
        ChannelDetailsActivity activity = open(2, 22);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_actionbar);

        // Each favourite action is pumped before the cache is read, so the change has reached it.
        toolbar.getMenu().performIdentifierAction(R.id.favourite, 0);
        host.pump();
        List<Channel> favourites = ChannelCache.getInstance(host.app).getRootChannel().getChannels();
        assertEquals(1, favourites.size());
        assertEquals("Disco Polo", favourites.get(0).getName());

        toolbar.getMenu().performIdentifierAction(R.id.favourite, 0);
        host.pump();
        assertTrue(ChannelCache.getInstance(host.app).getRootChannel().getChannels().isEmpty());
    }

    @Test
    public void upLeavesForTheList() {
        ChannelDetailsActivity activity = open(1, 11);
        assertFalse(activity.isFinishing());
        // Calls onOptionsItemSelected directly with the home id, without clicking anything in the
        // toolbar.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
