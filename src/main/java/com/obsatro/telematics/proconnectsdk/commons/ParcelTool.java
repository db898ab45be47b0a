package com.obsatro.telematics.proconnectsdk.commons;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * Reads and writes the fields of a VersionableParcel. Each field is tagged with the version it
 * came in: it is written only if the parcel's version has it, and read only under the same
 * condition; otherwise the read gives the default (null, 0, false) and consumes nothing. Fields
 * must be read in the order they were written.
 */
public final class ParcelTool {

    /** The version the parcel was (or is being) written with. */
    public final Version version;
    private final Parcel parcel;

    public ParcelTool(final Parcel parcel, final Version version) {
        this.parcel = parcel;
        this.version = version;
    }

    private boolean has(final Version since) {
        return since.compareTo(version) <= 0;
    }

    private static ClassLoader classLoader() {
        return ParcelTool.class.getClassLoader();
    }

    public String readString(final Version since) {
        return has(since) ? parcel.readString() : null;
    }

    public void writeString(final Version since, final String value) {
        if (has(since)) {
            parcel.writeString(value);
        }
    }

    public int readInt(final Version since) {
        return has(since) ? parcel.readInt() : 0;
    }

    public void writeInt(final Version since, final int value) {
        if (has(since)) {
            parcel.writeInt(value);
        }
    }

    public long readLong(final Version since) {
        return has(since) ? parcel.readLong() : 0L;
    }

    public void writeLong(final Version since, final long value) {
        if (has(since)) {
            parcel.writeLong(value);
        }
    }

    public double readDouble(final Version since) {
        return has(since) ? parcel.readDouble() : 0d;
    }

    public void writeDouble(final Version since, final double value) {
        if (has(since)) {
            parcel.writeDouble(value);
        }
    }

    public boolean readBoolean(final Version since) {
        return has(since) && parcel.readInt() != 0;
    }

    public void writeBoolean(final Version since, final boolean value) {
        if (has(since)) {
            parcel.writeInt(value ? 1 : 0);
        }
    }

    /**
     * A value that may be null: a String, a boxed number, a byte array, a List, a Parcelable.
     */
    public Object readOptional(final Version since) {
        return has(since) ? parcel.readValue(classLoader()) : null;
    }

    public void writeOptional(final Version since, final Object value) {
        if (has(since)) {
            parcel.writeValue(value);
        }
    }

    public Serializable readSerializable(final Version since) {
        return has(since) ? parcel.readSerializable() : null;
    }

    public void writeSerializable(final Version since, final Serializable value) {
        if (has(since)) {
            parcel.writeSerializable(value);
        }
    }

    public Parcelable readParcelable(final Version since) {
        return has(since) ? parcel.<Parcelable>readParcelable(classLoader()) : null;
    }

    public void writeParcelable(final Version since, final Parcelable value) {
        if (has(since)) {
            parcel.writeParcelable(value, 0);
        }
    }

    /**
     * @return a mutable list, or null if null was written.
     */
    public <T extends Parcelable> List<T> readTypedList(final Version since, final Parcelable.Creator<T> creator) {
        return has(since) ? parcel.createTypedArrayList(creator) : null;
    }

    public void writeTypedList(final Version since, final List<? extends Parcelable> value) {
        if (has(since)) {
            parcel.writeTypedList(value);
        }
    }
}
