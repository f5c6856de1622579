/*
 * Rebuilds GemiusHit objects from parcels for GemiusHit.CREATOR by delegating to the
 * package-private parcel constructor.
 */
package pl.pellefen.commons.gemius;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * newArray gives a GemiusHit array of nulls.
 */
final class HitCreator implements Parcelable.Creator<GemiusHit> {

    @Override
    public GemiusHit createFromParcel(final Parcel source) {
        return createHit(source);
    }

    @Override
    public GemiusHit[] newArray(final int size) {
        return createHitArray(size);
    }

    public GemiusHit createHit(final Parcel source) {
        return new GemiusHit(source);
    }

    public GemiusHit[] createHitArray(final int size) {
        return new GemiusHit[size];
    }
}
