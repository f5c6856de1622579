/*
 * Value pair of group id and channel id that PlaybackNavigator produces and PlaybackController
 * passes to the playback service. It is a Parcelable, so it can be written to a Parcel and rebuilt
 * from one.
 */
package pl.pellefen.openfm.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Position of a channel within a group.
 */
public final class ChannelPosition implements Parcelable {

    private final long channelId;
    private final long groupId;

    /**
     * The argument order is group first, then channel, which is the reverse of the field order.
     */
    public ChannelPosition(long group_id, long id) {
        this.channelId = id;
        this.groupId = group_id;
    }

    public long getChannelId() {
        return channelId;
    }

    public long getGroupId() {
        return groupId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The channel id is written first and the group id second; the parcel constructor must
        // read them in the same order or the two values swap.
        dest.writeLong(channelId);
        dest.writeLong(groupId);
    }

    /**
     * Android finds this static field by name to rebuild instances from a parcel; it delegates to
     * ChannelPositionCreator.
     */
    public static final Parcelable.Creator<ChannelPosition> CREATOR = new ChannelPositionCreator();

    /** Constructor from parcel */
    ChannelPosition(Parcel in) {
        this.channelId = in.readLong();
        this.groupId = in.readLong();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Both ids are hashed and compared, so the same channel in two different groups gives two
        // different positions.
        result = prime * result + (int)(channelId ^ (channelId >>> 32));
        result = prime * result + (int)(groupId ^ (groupId >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        ChannelPosition other = (ChannelPosition)obj;
        if (channelId != other.channelId) return false;
        if (groupId != other.groupId) return false;
        return true;
    }

    @Override
    public String toString() {
        return super.toString();
    }


}
