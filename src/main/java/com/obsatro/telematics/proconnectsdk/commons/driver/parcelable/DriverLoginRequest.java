package com.obsatro.telematics.proconnectsdk.commons.driver.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Required interface to log in an existing driver.
 */
public final class DriverLoginRequest extends VersionableParcel {
    /**
     * Used for parcelling.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<DriverLoginRequest> CREATOR = new Parcelable.Creator<DriverLoginRequest>() {
        @Override
        public DriverLoginRequest createFromParcel(final Parcel source) {
            return new DriverLoginRequest(wrap(source));
        }

        @Override
        public DriverLoginRequest[] newArray(final int size) {
            return new DriverLoginRequest[size];
        }
    };
    /**
     * The unique ELD driver ID of the driver.
     */
    public final long driverId;
    /**
     * The password of the driver.
     */
    public final String driverPassword;

    /**
     * Private constructor for parcelling.
     */
    @SuppressWarnings("ConstantConditions")
    private DriverLoginRequest(final ParcelTool p) {
        // No checks run on this path, unlike the public constructor. The values are taken as
        // written.
        super(p.version);
        // Order matches writeToParcel: the id first, then the password.
        driverId = p.readLong(Version.V_1_2);
        driverPassword = p.readString(Version.V_1_2);
    }

    /**
     * Set-up a driver login request with the ELD identifier and password of the driver.
     *
     * @param driverId The ELD driver ID of the driver who requests to log in.
     * @param driverPassword The password of the driver that requests to log in.
     */
    public DriverLoginRequest(final long driverId, final String driverPassword) {
        // driverId must be above zero and the password non-null. For example, driverId 0 fails the
        // check.
        this.driverId = AssertTool.greaterThanZero(driverId);
        this.driverPassword = AssertTool.notNull(driverPassword);
    }

    @Override
    public void writeToParcel(final ParcelTool p) {
        p.writeLong(Version.V_1_2, driverId);
        p.writeString(Version.V_1_2, driverPassword);
    }

    @Override
    public String toString() {
        // The password is always printed as "<hidden>", so log output never carries it.
        return getClass().getSimpleName() + " (driverId = '" +
            driverId + "', driverPassword = '" +
            "<hidden>" + "')";
    }
}
