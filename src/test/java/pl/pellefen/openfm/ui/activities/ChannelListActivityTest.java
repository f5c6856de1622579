/*
 * Robolectric tests of the channel list screen: its grouped list and what a channel click opens, a
 * collapsed group carried over to a new screen, the drawer's scroll to a group, and the sectioned
 * search results. Every test builds the screen through start(), which pumps the test's own Host
 * after setup so queued loading runs before any check. The describe helpers flatten an adapter
 * into one string so whole contents compare in one assertion, and startedPosition reads which
 * channel a click opened.
 */
package pl.pellefen.openfm.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.pellefen.openfm.Host;
import pl.pellefen.openfm.R;
import pl.pellefen.openfm.model.Channel;
import pl.pellefen.openfm.model.ChannelGroup;
import pl.pellefen.openfm.model.ChannelPosition;
import pl.pellefen.openfm.model.ScheduleCache;
import pl.pellefen.openfm.model.SongEntry;
import pl.pellefen.openfm.provider.TrackUris;
import pl.pellefen.openfm.ui.views.ChannelListView;
import pl.pellefen.openfm.util.PlaybackController;

/**
 * The fixed screen size and density keep the set of rows on screen, and so the visible-position
 * checks, the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class ChannelListActivityTest {

    /**
     * JUnit builds a new test object for each test, so each test gets its own Host; the collapse
     * test's two screens share this one.
     */
    private final Host host = new Host();

    private ChannelListActivity start() {
        // setup() takes the activity through create, start, resume and becoming visible before
        // host.pump() is called.
        ChannelListActivity activity = Robolectric.buildActivity(ChannelListActivity.class).setup().get();
        host.pump();
        return activity;
    }

    private static ChannelListView list(ChannelListActivity activity) {
        return (ChannelListView) activity.findViewById(R.id.channel_list_view);
    }

    /**
     * Gives "Group:child,child, " per group, in adapter order; a child that is not a Channel
     * prints "-", and a Channel whose name is null prints "null", as in the Ulubione entry the
     * first test expects.
     */
    private static String describe(ExpandableListAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            sb.append(((ChannelGroup) adapter.getGroup(g)).getName()).append(':');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                Object child = adapter.getChild(g, c);
                sb.append(child instanceof Channel ? ((Channel) child).getName() : "-").append(',');
            }
            sb.append(' ');
        }
        return sb.toString();
    }

    private static ChannelPosition startedPosition(ChannelListActivity activity) {
        // Takes the next intent the activity started off Robolectric's queue; it is null when
        // nothing was started, and getComponent then throws.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelDetailsActivity.class.getName(), started.getComponent().getClassName());
        return started.getParcelableExtra("CHANNEL_POSITION");
    }

    @Test
    public void showsGroupsWithTheirChannelsAndAChannelOpensItsDetails() {
        ChannelListActivity activity = start();
        ChannelListView list = list(activity);
        assertEquals("Ulubione:null, Polecane:Smooth Jazz,Hity Na Czasie,Classic Rock, Rock:Classic Rock,Polski Rock, "
                + "Pop:Hity Na Czasie,Disco Polo, Jazz:Smooth Jazz, ", describe(list.getExpandableListAdapter()));

        // In the expected layout, group 3 child 1 is Pop's Disco Polo; the flat position counts
        // the group headers and expanded children before it, and getChildAt takes an index among
        // the rows on screen, hence the subtraction.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 1));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        ChannelPosition position = startedPosition(activity);
        // The started position carries ids, not adapter positions: group position 3 and child 1
        // arrive as group id 2 and channel id 22.
        assertEquals(2, position.getGroupId());
        assertEquals(22, position.getChannelId());
    }

    @Test
    public void collapsedGroupStaysCollapsedOnANewScreen() {
        ChannelListView list = list(start());
        assertTrue(list.isGroupExpanded(2));
        list.collapseGroup(2);
        // Pumped before the second screen is built, so any work the collapse started has run by
        // then.
        host.pump();

        ChannelListView again = list(start());
        // Only the collapsed group comes back collapsed; group 3, left alone, is still expanded.
        assertFalse(again.isGroupExpanded(2));
        assertTrue(again.isGroupExpanded(3));
    }

    @Test
    public void drawerListsGroupsAndAClickScrollsToTheGroup() {
        ChannelListActivity activity = start();
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        // One drawer row per group, five in all, with Jazz last at index 4.
        assertEquals(5, drawer.getAdapter().getCount());
        assertEquals("Jazz", ((ChannelGroup) drawer.getAdapter().getItem(4)).getName());

        // No row view is passed, so the click rests on position 4 alone.
        drawer.performItemClick(null, 4, 0);
        host.pump();
        ChannelListView list = list(activity);
        int jazz = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(4));
        // The list must have scrolled away from the top and now show Jazz's header row.
        assertTrue(list.getFirstVisiblePosition() > 0);
        assertTrue(list.getFirstVisiblePosition() <= jazz && jazz <= list.getLastVisiblePosition());
    }

    /**
     * Section headings arrive as the heading View itself and print as "[label]" with no comma; the
     * label comes from line_one, or from most_played_line_one for most-played rows. Channels print
     * their name, and any other row is cast to SongEntry and prints its title.
     */
    private static String describe(ListAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            if (row instanceof View) {
                TextView label = (TextView) ((View) row).findViewById(R.id.line_one);
                if (label == null) {
                    label = (TextView) ((View) row).findViewById(R.id.most_played_line_one);
                }
                sb.append('[').append(label.getText()).append(']');
            } else if (row instanceof Channel) {
                sb.append(((Channel) row).getName()).append(',');
            } else {
                sb.append(((SongEntry) row).getTitle()).append(',');
            }
        }
        return sb.toString();
    }

    /** The provider's tracks (id, artist, title, end) in the order that the schedule cache reads them. */
    private List<String[]> tracks() {
        // Each array holds 0 id, 1 artist, 2 title, 3 end; with no projection, selection or sort
        // order, rows come in the order the provider returns them, and try-with-resources closes
        // the cursor even if reading throws.
        List<String[]> tracks = new ArrayList<>();
        try (Cursor c = host.app.getContentResolver().query(TrackUris.tracksUri, null, null, null, null)) {
            while (c.moveToNext()) {
                tracks.add(new String[]{c.getString(c.getColumnIndexOrThrow("id")), c.getString(c.getColumnIndexOrThrow("song_artist")),
                        c.getString(c.getColumnIndexOrThrow("song_title")), c.getString(c.getColumnIndexOrThrow("end"))});
            }
        }
        return tracks;
    }

    /** The artist section for "queen": the stored Queen songs that have not ended at the given time. */
    private static String artistHits(List<String[]> tracks, long time) {
        StringBuilder hits = new StringBuilder("[Wykonawcy]");
        for (String[] track : tracks) {
            // The artist match is exact and case-sensitive, and the end must be strictly later: a
            // track whose end equals time is left out.
            if (track[1].equals("Queen") && Long.parseLong(track[3]) > time) {
                hits.append(track[2]).append(',');
            }
        }
        return hits.toString();
    }

    @Test
    public void searchShowsSectionsAndAResultOpensItsChannel() {
        ChannelListActivity activity = start();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_actionbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        // The action view is expanded before its SearchView is fetched and typed into.
        item.expandActionView();
        SearchView search = (SearchView) MenuItemCompat.getActionView(item);
        ListView results = (ListView) activity.findViewById(R.id.search_result_list_view);
        // Passing false leaves the query unsubmitted, so results come from typing alone; each
        // query is pumped before the list is read.
        search.setQuery("z", false);
        host.pump();
        // One character searches channel names only.
        assertEquals("[Kanały]Hity Na Czasie,Smooth Jazz,", describe(results.getAdapter()));

        search.setQuery("polsk", false);
        host.pump();
        // Channels by name, then by tag.
        assertEquals("[Kanały]Polski Rock,Disco Polo,", describe(results.getAdapter()));
        // Position 0 is the "[Kanały]" heading, so position 1 is Polski Rock, which opens channel
        // id 12.
        results.performItemClick(null, 1, 0);
        assertEquals(12, startedPosition(activity).getChannelId());

        // The schedule cache reloads what the sync stored on its own thread.
        ScheduleCache schedule = ScheduleCache.getInstance(host.app);
        // Each check idles 100 ms, then compares the cache's song ids with the stored ids as
        // lists, so order counts as well as content; until they match, the artist section could be
        // built from older data.
        Host.await(() -> {
            Host.idle(100);
            List<String> cached = new ArrayList<>();
            for (Object song : schedule.getItems()) {
                cached.add(String.valueOf(((SongEntry) song).getId()));
            }
            List<String> stored = new ArrayList<>();
            for (String[] track : tracks()) {
                stored.add(track[0]);
            }
            return cached.equals(stored);
        });
        // Track end values are compared against this clock, so the expected artist section is
        // built for the moment before the query and the moment after, and either is accepted.
        long before = PlaybackController.getElapsedMillis();
        search.setQuery("queen", false);
        host.pump();
        String shown = describe(results.getAdapter());
        List<String[]> stored = tracks();
        String rest = "[Queen]Classic Rock,Smooth Jazz,[Utwory][Queen - Bohemian Rhapsody]Classic Rock,"
                + "[Queen - Love Of My Life]Smooth Jazz,";
        // Artist hits from the schedule (in time order), then the search server's most-played. The
        // artist section drops songs that have ended when it fills, at a moment during the search.
        assertTrue(shown, shown.equals(artistHits(stored, before) + rest)
                || shown.equals(artistHits(stored, PlaybackController.getElapsedMillis()) + rest));

        // A changed search, then one with no match, leave no empty headings behind.
        search.setQuery("z", false);
        host.pump();
        assertEquals("[Kanały]Hity Na Czasie,Smooth Jazz,", describe(results.getAdapter()));
        search.setQuery("xyzzy", false);
        host.pump();
        // With no match the adapter has no rows at all, headings included, and the empty view
        // shows instead.
        assertEquals("", describe(results.getAdapter()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }
}
