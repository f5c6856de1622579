/*
 * Holds one tracking hit (identifier, type and optional serialized extra) and carries it between
 * components as a Parcelable. Equality and hashing cover all three fields, with nulls allowed for
 * identifier and extra.
 */
package pl.pellefen.commons.gemius;

import android.os.Parcel;
import android.os.Parcelable;

public class GemiusHit implements Parcelable {

    private final String identifier;
    private final HitType type;
    private final String extra;

    /**
     * Reads the fields in the order writeToParcel writes them: identifier, type name, extra. The
     * type is restored through valueOf, so a name that matches no HitType constant throws
     * IllegalArgumentException.
     */
    GemiusHit(final Parcel in) {
        identifier = in.readString();
        type = HitType.valueOf(in.readString());
        extra = in.readString();
    }

    GemiusHit(final String identifier, final HitType type, final String extra) {
        this.identifier = identifier;
        this.type = type;
        this.extra = extra;
    }

    public String getIdentifier() {
        return identifier;
    }

    public HitType getType() {
        return type;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null field contributes 0, which keeps this hash consistent with equals treating two
        // nulls as equal.
        result = prime * result + ((extra == null) ? 0 : extra.hashCode());
        result = prime * result + ((identifier == null) ? 0 : identifier.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        GemiusHit other = (GemiusHit) obj;
        if (extra == null) {
            if (other.extra != null) {
                return false;
            }
        } else if (!extra.equals(other.extra)) {
            return false;
        }
        if (identifier == null) {
            if (other.identifier != null) {
                return false;
            }
        } else if (!identifier.equals(other.identifier)) {
            return false;
        }
        if (type != other.type) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(identifier);
        // The type is stored by its constant name, so a hit built with a null type fails here with
        // NullPointerException; HitBuilder never passes a null type.
        dest.writeString(type.name());
        dest.writeString(extra);
    }

    /**
     * Android finds this static field by name when unparceling a GemiusHit.
     */
    public static final Parcelable.Creator<GemiusHit> CREATOR = new HitCreator();

}
