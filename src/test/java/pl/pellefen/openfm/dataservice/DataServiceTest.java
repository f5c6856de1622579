/*
 * Tests the data sync through the app's content providers. A first sync fills the groups, the
 * channels and the track schedule. A later sync over seeded rows renames the matching channel in
 * place, and removes the channel, group and track that the feeds no longer list. column reads one
 * column of a query as strings. sync starts the service through DataServicePrefs.startIfDue and
 * then pumps the host before the tables are read.
 */
package pl.pellefen.openfm.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.pellefen.openfm.Host;
import pl.pellefen.openfm.provider.ChannelUris;
import pl.pellefen.openfm.provider.GroupUris;
import pl.pellefen.openfm.provider.TrackUris;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

    private final Host host = new Host();
    private final ContentResolver resolver = host.app.getContentResolver();

    private List<String> column(Uri uri, String column, String selection, String... selectionArgs) {
        List<String> values = new ArrayList<>();
        // The cursor is closed after reading. getString returns numeric columns as text too, which
        // is why instance ids are compared as strings.
        try (Cursor c = resolver.query(uri, new String[]{column}, selection, selectionArgs, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    private void sync() {
        DataServicePrefs.startIfDue(host.app);
        host.pump();
    }

    @Test
    public void firstSyncFillsGroupsChannelsAndTracks() {
        sync();
        assertEquals(List.of("Ulubione", "Polecane", "Rock", "Pop", "Jazz"), column(GroupUris.groupsUri, "name", null));
        assertEquals(List.of("Classic Rock", "Polski Rock", "Hity Na Czasie", "Disco Polo", "Smooth Jazz"),
                column(ChannelUris.channelsUri, "name", null));
        // No stored track may have ended more than 30 seconds before this check, so a sync keeps
        // only the current and later schedule.
        String cutoff = String.valueOf(System.currentTimeMillis() - 30_000);
        assertTrue(column(TrackUris.tracksUri, "id", "end < ?", cutoff).isEmpty());
        assertTrue(column(TrackUris.tracksUri, "id", "channel_id = 31").size() >= 6);
        String now = String.valueOf(System.currentTimeMillis());
        // Exactly one track per channel is on air: five channels give five rows where begin <= now
        // < end.
        assertTrue(column(TrackUris.tracksUri, "id", "begin <= ? AND end > ?", now, now).size() == 5);
    }

    @Test
    public void laterSyncInsertsUpdatesAndDeletesTheDifference() {
        // One ContentValues is reused for both inserts, so channel 11 also gets group_id 9 and
        // position 0. Group 9 and channel 99 appear in no feed.
        ContentValues stale = new ContentValues();
        stale.put("instance_id", 9901);
        stale.put("id", 99);
        stale.put("name", "Gone");
        stale.put("group_id", 9);
        stale.put("position", 0);
        resolver.insert(ChannelUris.channelsUri, stale);
        stale.put("instance_id", 1101);
        stale.put("id", 11);
        stale.put("name", "Old Name");
        resolver.insert(ChannelUris.channelsUri, stale);
        ContentValues group = new ContentValues();
        group.put("id", 9);
        group.put("name", "Gone");
        group.put("position", 7);
        resolver.insert(GroupUris.groupsUri, group);
        // A track on channel 11 that ended long ago and that the new schedule does not list.
        ContentValues track = new ContentValues();
        track.put("id", 5);
        track.put("channel_id", 11);
        track.put("begin", 1000);
        track.put("end", 2000);
        resolver.insert(TrackUris.tracksUri, track);

        sync();

        assertEquals(List.of("Classic Rock", "Polski Rock", "Hity Na Czasie", "Disco Polo", "Smooth Jazz"),
                column(ChannelUris.channelsUri, "name", null));
        // Channel 11 keeps its seeded instance_id 1101 under its new name, so the sync updated
        // that row rather than deleting and re-inserting it.
        assertEquals(List.of("1101"), column(ChannelUris.channelsUri, "instance_id", "name = 'Classic Rock'"));
        assertEquals(List.of("Ulubione", "Polecane", "Rock", "Pop", "Jazz"), column(GroupUris.groupsUri, "name", null));
        assertTrue(column(TrackUris.tracksUri, "id", "id = 5").isEmpty());
        // Both feeds are done: nothing is due any more.
        assertTrue(!DataServicePrefs.isChannelsDownloadDue(host.app) && !DataServicePrefs.isTracksDownloadDue(host.app));
    }
}
