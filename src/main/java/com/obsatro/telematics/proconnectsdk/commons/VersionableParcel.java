package com.obsatro.telematics.proconnectsdk.commons;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of every parcelable of the SDK. On the wire it starts with a header (the writer's version
 * and the length of the fields); the fields follow, written by the subclass through a ParcelTool.
 * A reader that knows fewer fields than the writer skips the rest by the length.
 */
public abstract class VersionableParcel implements Parcelable {

    /** The version the fields are written with. */
    public final Version version;

    protected VersionableParcel() {
        this(Version.CURRENT);
    }

    protected VersionableParcel(final Version version) {
        this.version = version;
    }

    /**
     * Reads the header and gives a ParcelTool over the fields. The fields are copied out, and the
     * source is set past them, so the subclass reads what it knows and nothing is left over.
     */
    protected static ParcelTool wrap(final Parcel source) {
        Version version = Version.from(source.readInt(), source.readInt());
        int length = source.readInt();
        int start = source.dataPosition();
        Parcel fields = Parcel.obtain();
        fields.appendFrom(source, start, length);
        fields.setDataPosition(0);
        source.setDataPosition(start + length);
        return new ParcelTool(fields, version);
    }

    protected abstract void writeToParcel(ParcelTool parcelTool);

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(version.major);
        dest.writeInt(version.minor);
        int lengthPosition = dest.dataPosition();
        dest.writeInt(0);
        int start = dest.dataPosition();
        writeToParcel(new ParcelTool(dest, version));
        int end = dest.dataPosition();
        dest.setDataPosition(lengthPosition);
        dest.writeInt(end - start);
        dest.setDataPosition(end);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
