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

    public ChangeDriverStatus(Version hidden, boolean isDriverActive) {
        super(hidden);
    }

    /**
     * Private constructor for parcelling.
     */
    @SuppressWarnings("ConstantConditions")
    private ChangeDriverStatus(final ParcelTool p) {
        // Nothing beyond the version is read, matching writeToParcel, which writes no fields. A
        // field added to one side must be added to the other at the same position.
        super(p.version);
    }

    @Override
    protected void writeToParcel(final ParcelTool p) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " ()";
    }
}
