/*
 * Parcelable factory for ChannelPosition: createFromParcel reads through the package-private
 * parcel constructor, and newArray allocates a typed array of the given size with all elements
 * null.
 */
package pl.pellefen.openfm.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ChannelPositionCreator implements Parcelable.Creator<ChannelPosition> {

    @Override
    public ChannelPosition createFromParcel(Parcel in) {
        return createChannelPosition(in);
    }

    @Override
    public ChannelPosition[] newArray(int size) {
        return newChannelPositionArray(size);
    }

    public ChannelPosition createChannelPosition(Parcel in) {
        return new ChannelPosition(in);
    }

    public ChannelPosition[] newChannelPositionArray(int size) {
        return new ChannelPosition[size];
    }
}
