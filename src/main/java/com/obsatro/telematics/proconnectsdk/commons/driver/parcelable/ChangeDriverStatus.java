package com.obsatro.telematics.proconnectsdk.commons.driver.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Required interface to change the current state of a driver
 */
public final class ChangeDriverStatus extends VersionableParcel {

    public static final Parcelable.Creator<ChangeDriverStatus> CREATOR = new Parcelable.Creator<ChangeDriverStatus>() {
        @Override
        public ChangeDriverStatus createFromParcel(final Parcel source) {
            return new ChangeDriverStatus(wrap(source));
        }

        @Override
        public ChangeDriverStatus[] newArray(final int size) {
            return new ChangeDriverStatus[size];
        }
    };
    /**
     * Whether the driver is to be active or inactive.
     */
    public final boolean isDriverActive;

    public ChangeDriverStatus(Version version, boolean isDriverActive) {
        super(version);
        this.isDriverActive = isDriverActive;
    }

    /**
     * Private constructor for parcelling.
     */
    @SuppressWarnings("ConstantConditions")
    private ChangeDriverStatus(final ParcelTool p) {
        // The flag is read as writeToParcel writes it. A field added to one side must be added
        // to the other at the same position.
        super(p.version);
        isDriverActive = p.readBoolean(Version.V_1_2);
    }

    @Override
    protected void writeToParcel(final ParcelTool p) {
        p.writeBoolean(Version.V_1_2, isDriverActive);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " ()";
    }
}
