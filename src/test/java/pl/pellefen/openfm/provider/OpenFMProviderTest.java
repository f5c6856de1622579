package pl.pellefen.openfm.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenFMProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void seededGroupsComeInPositionOrder() {
        try (Cursor c = resolver.query(GroupUris.groupsUri, new String[]{"id", "name"}, null, null, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(-20, c.getInt(0));
            assertEquals("Ulubione", c.getString(1));
            c.moveToNext();
            assertEquals("Polecane", c.getString(1));
        }
    }

    @Test
    public void channelInsertUpdateDeleteShowOnQuery() {
        ContentValues values = new ContentValues();
        values.put("instance_id", 501);
        values.put("id", 5);
        values.put("name", "Rock");
        values.put("group_id", 1);
        values.put("position", 0);
        resolver.insert(ChannelUris.channelsUri, values);
        Uri byInstance = ContentUris.withAppendedId(ChannelUris.instanceUri, 501);
        assertEquals("Rock", nameOf(byInstance));

        ContentValues update = new ContentValues();
        update.put("name", "Classic Rock");
        assertEquals(1, resolver.update(ContentUris.withAppendedId(ChannelUris.channelsUri, 5), update, null, null));
        assertEquals("Classic Rock", nameOf(byInstance));

        assertEquals(1, resolver.delete(byInstance, null, null));
        try (Cursor c = resolver.query(byInstance, null, null, null, null)) {
            assertFalse(c.moveToFirst());
        }
    }

    private String nameOf(Uri uri) {
        try (Cursor c = resolver.query(uri, new String[]{"name"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }
}
