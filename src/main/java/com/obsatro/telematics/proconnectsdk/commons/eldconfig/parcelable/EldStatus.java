package com.obsatro.telematics.proconnectsdk.commons.eldconfig.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Describes the current status of the ELD. E.g. enable/disabled and if it is supported by the
 * hardware.
 */
public final class EldStatus extends VersionableParcel {
    public static final Parcelable.Creator<EldStatus> CREATOR = new Parcelable.Creator<EldStatus>() {
        @Override
        public EldStatus createFromParcel(final Parcel source) {
            return new EldStatus(wrap(source));
        }

        @Override
        public EldStatus[] newArray(final int size) {
            return new EldStatus[size];
        }
    };

    /**
     * This is null until set. writeToParcel and toString both call methods on it, so set it before
     * either is used.
     */
    public EldState eldState;

    /**
     * Creates a status with no state set yet.
     */
    public EldStatus(Version version) {
        super(version);
    }

    /**
     * Private constructor for parcelling.
     */
    @SuppressWarnings("ConstantConditions")
    private EldStatus(final ParcelTool p) {
        super(p.version);
        // The state travels as its ordinal: UNKNOWN 0, DISABLED 1, ENABLED 2. Inserting a constant
        // shifts these values.
        eldState = EldState.values()[p.readInt(Version.V_1_4)];
    }

    @Override
    public void writeToParcel(final ParcelTool p) {
        p.writeInt(Version.V_1_4, eldState.ordinal());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (EldState = '" + eldState.toString() + "')";
    }

    /**
     * State of ELD
     */
    public enum EldState {
        /**
         * State of the ELD cannot be determined
         */
        UNKNOWN,

        /**
         * ELD is inactive
         */
        DISABLED,

        /**
         * ELD is active
         */
        ENABLED
    }
}
