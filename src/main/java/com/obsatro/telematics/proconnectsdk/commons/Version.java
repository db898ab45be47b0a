package com.obsatro.telematics.proconnectsdk.commons;

import java.io.Serializable;

/**
 * A version of the SDK's interfaces, ordered by major, then minor. Parcel fields are tagged with
 * the version they came in; from(1, -1) tags the fields every version has.
 */
public final class Version implements Comparable<Version>, Serializable {

    private static final long serialVersionUID = 1L;

    public static final Version V_1_2 = from(1, 2);
    public static final Version V_1_4 = from(1, 4);
    public static final Version V_1_5 = from(1, 5);

    /** The version this SDK is built for. */
    public static final Version CURRENT = V_1_5;

    public final int major;
    public final int minor;

    private Version(final int major, final int minor) {
        this.major = major;
        this.minor = minor;
    }

    public static Version from(final int major, final int minor) {
        return new Version(major, minor);
    }

    @Override
    public int compareTo(final Version other) {
        return major != other.major ? (major < other.major ? -1 : 1)
                : (minor < other.minor ? -1 : (minor == other.minor ? 0 : 1));
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Version other = (Version) obj;
        return major == other.major && minor == other.minor;
    }

    @Override
    public int hashCode() {
        return 31 * major + minor;
    }

    @Override
    public String toString() {
        return major + "." + minor;
    }
}
