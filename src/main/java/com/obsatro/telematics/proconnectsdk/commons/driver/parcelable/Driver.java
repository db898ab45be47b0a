package com.obsatro.telematics.proconnectsdk.commons.driver.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * The required details for each driver to be managed by the Connect SDK.
 */
public final class Driver extends VersionableParcel {
    /**
     * Used for parcelling.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<Driver> CREATOR = new Parcelable.Creator<Driver>() {
        @Override
        public Driver createFromParcel(final Parcel source) {
            return new Driver(wrap(source));
        }

        @Override
        public Driver[] newArray(final int size) {
            return new Driver[size];
        }
    };
    /**
     * The ELD driver identifier for the driver.
     */
    public final long id;
    /**
     * An identifier for the driver.
     * Empty string is exchanged for null.
     */
    public final String uid;
    /**
     * The name of the driver.
     */
    public final String name;
    /**
     * ID of the driver obtained from an external system.
     * Empty string is exchanged for null.
     */
    public final String number;

    /**
     * Set-up a new driver structure containing the ELD identifier, UID and name of the driver.
     * Both uid and number can be null.
     *
     * @param version The version of the driver to create.
     * @param id     The ELD identifier of the driver to create.
     * @param uid    The UID of the driver to create.
     * @param name   The name of the driver to create.
     * @param number The ID of the driver obtained from an external system.
     */
    public Driver(final Version version, final long id, final String uid, final String name, final String number) {
        super(version);
        this.id = id;
        // Both empty and null uid become null, so "" gives null. Name gets no such mapping, so an
        // empty name stays "".
        this.uid = TextUtils.isEmpty(uid) ? null : uid;
        this.name = name;
        this.number = !TextUtils.isEmpty(number) ? number : null;
    }

    /**
     * Private constructor for parcelling.
     */
    private Driver(final ParcelTool p) {
        super(p.version);

        // Fields are read in exactly the order writeToParcel writes them (id, name, uid, number),
        // each with the same Version tag. The V_1_5 fields come last.
        id = p.readLong(Version.V_1_2);
        name = p.readString(Version.V_1_2);
        // No empty-to-null mapping runs here. The values are taken as they were written.
        uid = p.readString(Version.V_1_5);
        number = p.readString(Version.V_1_5);
    }

    @Override
    protected void writeToParcel(final ParcelTool p) {
        // Any new field must be appended here and read at the same position in the private
        // constructor.
        p.writeLong(Version.V_1_2, id);
        p.writeString(Version.V_1_2, name);
        p.writeString(Version.V_1_5, uid);
        p.writeString(Version.V_1_5, number);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (id = '" +
                id + "', uid = '" +
                uid + "', name = '" +
                name + "', number = '" +
                number + "')";
    }
}
